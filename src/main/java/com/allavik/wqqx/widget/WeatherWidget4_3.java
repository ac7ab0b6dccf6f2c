/*
 * Drives a home-screen widget showing the clock, the chosen city's current weather icon and
 * forecast from data saved on the device, and the two newest stored articles. Each redraw builds a
 * fresh RemoteViews through getWidgetViews and pushes it to every widget instance. Article rows
 * come from the static mNewsList, which only initView refreshes, by querying the article provider
 * on a worker thread. onUpdate starts TimeService, whose tick broadcasts reach onReceive and
 * trigger a redraw with the new time; news and weather broadcasts run initView again.
 */
package com.allavik.wqqx.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import cn.com.dallanor.api.WeatherParseUtil;
import cn.com.dallanor.constants.Constants;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.allavik.wqqx.MainActivity;
import com.allavik.wqqx.R;
import com.allavik.wqqx.provider.SQLUtils;
import com.allavik.wqqx.server.bean.ArticleDetail;
import com.allavik.wqqx.server.bean.ForecastItem;
import com.allavik.wqqx.server.bean.WeatherFact;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeatherWidget4_3 extends AppWidgetProvider {

	/**
	 * Articles from the latest query, shared by all instances and kept across redraws; null until
	 * the first query completes.
	 */
	private static List<ArticleDetail> mNewsList;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		/*
		 * 启动时间服务
		 */
		Intent mIntent = new Intent(context, TimeService.class);
		// If the service already runs, this only calls its onStartCommand again, which sends
		// another tick.
		context.startService(mIntent);

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// 初始化数据
		initView(context, appWidgetManager, appWidgetIds);

	}

	/**
	 * 更新时间
	 * 
	 * @param views
	 */
	private static void setTime(Context context, RemoteViews views) {

		// The hour is not padded but the minute is, so 9:05 shows as "9:05"; in 12-hour mode
		// Calendar.HOUR gives 0 for midnight and noon, and that is shown as 12.
		long time = System.currentTimeMillis();
		StringBuffer mBuffer = new StringBuffer();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.clear();
		mCalendar.setTimeInMillis(time);

		int hour = 0;
		boolean is24HourFormat = DateFormat.is24HourFormat(context);
		int minute = mCalendar.get(Calendar.MINUTE);
		if (is24HourFormat) {
			hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		} else {
			hour = mCalendar.get(Calendar.HOUR);
			if (hour == 0) {
				hour = 12;
			}
		}
		String date_week = DateFormat.format("MM月dd日 E", time).toString();

		views.setTextViewText(R.id.widget_date, mBuffer.append(date_week)
				.append(" ").append(String.valueOf(hour)).append(":")
				.append(minute < 10 ? "0" : "").append(String.valueOf(minute)).toString());

	}

	private static void initView(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		
		// onPreExecute and onPostExecute run on the calling thread, and the query runs on a worker
		// thread. So the widget is drawn immediately with the articles read last time, and again
		// after the articles are read.
		new AsyncTask<Object, Object, Object>(){
			@Override
			protected void onPreExecute() {
				updataWidget(context, appWidgetManager, appWidgetIds);
			}

			@Override
			protected Object doInBackground(Object... params) {
				// Returns an empty list rather than null when the query yields no cursor, so
				// onPostExecute always stores a list, and an empty one skips the article block in
				// getWidgetViews.
				List<ArticleDetail> list = new ArrayList<ArticleDetail>();
				// A null projection returns every column, and sorting by contentid descending with
				// limit 2 keeps at most the two newest articles; the getters below read fixed
				// column positions, so they depend on the table's column order.
				Cursor mCursor = SQLUtils.query(context,
						AppConstants.ARTICLE_LIST.ARTICLE_LIST_URI, null, null,
						null, "contentid desc limit 2 ");
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						ArticleDetail mDetail = new ArticleDetail();
						mDetail.setContentid(mCursor.getLong(0));
						mDetail.setTitle(mCursor.getString(1));
						mDetail.setAuthor(mCursor.getString(2));
						mDetail.setImage(mCursor.getString(3));
						mDetail.setImage_thumb(mCursor.getString(4));
						mDetail.setCtime(mCursor.getString(5));
						mDetail.setSubtitle(mCursor.getString(7));
						mDetail.setCollect(mCursor.getInt(8));
						mDetail.setFavorite(mCursor.getInt(9));
						mDetail.setCategory(mCursor.getInt(12));
						list.add(mDetail);
					}
					mCursor.close();
				}
				return list;
			}
			@Override
			protected void onPostExecute(Object result) {
				mNewsList = (List<ArticleDetail>) result;
				updataWidget(context, appWidgetManager, appWidgetIds);
			}
			
		}.execute();
		
		
	}

	/**
	 * Renders once from the current cached data and applies it to all ids; used for time ticks and
	 * on both sides of the article query.
	 */
	private static void updataWidget(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		RemoteViews updateViews = getWidgetViews(context, appWidgetManager, appWidgetIds);
		update(context, appWidgetManager, appWidgetIds, updateViews);
	}

	/**
	 * Synchronized on the class, so redraws from the AsyncTask callbacks and from broadcasts build
	 * one RemoteViews at a time. Every call rebuilds everything from scratch: the clock, click
	 * intents, city, weather and articles.
	 */
	private static synchronized RemoteViews getWidgetViews(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

		
			final RemoteViews remoteViews = new RemoteViews(
					context.getPackageName(), R.layout.weather_widget_4_3);
			setTime(context, remoteViews);
			Intent intent = new Intent(context, MainActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT gives one PendingIntent, shared by both
			// containers, that opens MainActivity.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.zixun_parents, pendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.forecast_parents, pendingIntent);

			final String cityNameAndId = SharedPreferencesHelper.getInstance(context).getString(
					"weathercityname_pref", "");
			

			// The preference holds "id,name"; with fewer than two parts, as with the empty
			// default, cityid and the city text stay null.
			String[] city = cityNameAndId.split(",");
			String cityid = null, widget_city = null;
			if (city.length > 1) {
				cityid = city[0];
				widget_city = city[1];
			}
			remoteViews.setTextViewText(R.id.widget_city, widget_city);

			// Cached weather is read under keys built from the city id, "fact" for current
			// conditions and "cf" for the forecast list; a missing entry leaves the layout's
			// default content in place.
			WeatherFact l_fact = (WeatherFact) DataUtils.readData(context, "fact" + cityid);
			if (l_fact != null) {
				remoteViews.setImageViewResource(R.id.widget_fact_img, WeatherUtils.loadWeatherImage(l_fact.getIcon(), true));
			}

			ArrayList<ForecastItem> mForecastItems = (ArrayList<ForecastItem>) DataUtils.readData(context, "cf" + cityid);
			if (mForecastItems != null && mForecastItems.size() != 0 && !mForecastItems.isEmpty()) {
				remoteViews.removeAllViews(R.id.forecast_parents);
				ForecastItem todayItem = new ForecastItem();
				if (mForecastItems.size() > 0) {
					todayItem = mForecastItems.get(0);

					// With no maximum temperature, only " ~ min°" is shown.
					remoteViews
							.setTextViewText(
									R.id.today_forecast,
									TextUtils.isEmpty(todayItem.getMaxTemp()) ? (" ~ " + todayItem
											.getMinTemp() + "°")
											: (todayItem.getMaxTemp() + "° ~ "
													+ todayItem.getMinTemp() + "°"));
					// Equal day and night codes give one description, two different non-empty
					// codes give "day转night", and otherwise whichever code is present is used.
					StringBuffer today_weather = new StringBuffer();
					if (TextUtils.equals(todayItem.getDayImg(),
							todayItem.getNightImg())) {
						today_weather
								.append(WeatherParseUtil.parseWeather(
										todayItem.getNightImg(),
										Constants.Language.ZH_CN));
					} else if (!TextUtils.isEmpty(todayItem.getDayImg())) {
						today_weather.append(WeatherParseUtil.parseWeather(
								todayItem.getDayImg(), Constants.Language.ZH_CN));

						if (!TextUtils.isEmpty(todayItem.getNightImg())) {
							today_weather.append("转");
							today_weather.append(WeatherParseUtil
									.parseWeather(todayItem.getNightImg(),
											Constants.Language.ZH_CN));
						}
					} else if (!TextUtils.isEmpty(todayItem.getNightImg())) {
						today_weather.append(WeatherParseUtil.parseWeather(
								todayItem.getNightImg(), Constants.Language.ZH_CN));
					}
					remoteViews.setTextViewText(R.id.today_weather,
							today_weather.toString());
				}

				// Adds one row per forecast entry, today included, to the container cleared above.
				for (int i = 0; i < mForecastItems.size(); i++) {
					ForecastItem item = mForecastItems.get(i);

					RemoteViews remoteViews_fore = new RemoteViews(
							context.getPackageName(),
							R.layout.widget_forcast_item);
					remoteViews_fore.setTextViewText(R.id.forecast_daytime,
							item.getDayTime());
					// The day icon is hidden when there is no day code; the night icon is always
					// set.
					if (TextUtils.isEmpty(item.getDayImg())) {
						remoteViews_fore.setViewVisibility(
								R.id.forecast_day_icon, View.GONE);
					} else {
						remoteViews_fore.setViewVisibility(
								R.id.forecast_day_icon, View.VISIBLE);
						remoteViews_fore.setImageViewResource(
								R.id.forecast_day_icon,
								WeatherUtils.loadWeatherImage(item.getDayImg(),
										true));
					}
					remoteViews_fore.setImageViewResource(R.id.forecast_night_icon,
							WeatherUtils.loadWeatherImage(item.getNightImg(),
									true));
					remoteViews_fore.setTextViewText(R.id.forecast_temps,
							item.getMaxTemp() + "°" + "~" + item.getMinTemp()
									+ "°");
					remoteViews.addView(R.id.forecast_parents, remoteViews_fore);
				}

			}
			
			// A missing or empty article list keeps whatever the layout shows, since this
			// container is cleared only here.
			if (mNewsList != null && mNewsList.size() != 0 && !mNewsList.isEmpty()) {
				
				remoteViews.removeAllViews(R.id.zixun_parents);
				for (ArticleDetail detail : mNewsList) {
					final RemoteViews view_item = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
					if(TextUtils.isEmpty(detail.getImage_thumb())){
						view_item.setViewVisibility(R.id.item_img, View.GONE);
					}else{
						view_item.setViewVisibility(R.id.item_img, View.VISIBLE);
						// ImageLoader is set up on first use with memory and disc caching, a 50 MB
						// disc cache and a 300 ms fade-in.
						if (!ImageLoader.getInstance().isInited()) {
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.displayer(new FadeInBitmapDisplayer(300)).cacheInMemory(true)
									.cacheOnDisc(true).build();
							ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
									.discCacheSize(50 * 1024 * 1024).defaultDisplayImageOptions(options).build();
							ImageLoader.getInstance().init(config);
						}
						// Thumbnails load asynchronously; when one finishes, its bitmap is set on
						// this row and the outer RemoteViews holding the row is sent again to
						// every widget id.
						ImageLoader.getInstance().loadImage(detail.getImage_thumb(), new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								view_item.setImageViewBitmap(R.id.item_img, loadedImage);
								appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
							}
						});
						
					}
					view_item.setTextViewText(R.id.item_title, detail.getTitle());
					// The subtitle is parsed as HTML, so its markup shows as styled text.
					view_item.setTextViewText(R.id.item_text, Html.fromHtml(detail.getSubtitle()));
					remoteViews.addView(R.id.zixun_parents, view_item);
				}
			}
			
		return remoteViews;
		
	}

	
	private static void update(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds,
			RemoteViews updateViews) {

		// A null id array updates nothing; every id gets the same RemoteViews.
		if (appWidgetIds != null) {
			final int N = appWidgetIds.length;
			// Perform the operation on all weather widgets
			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];
				appWidgetManager.updateAppWidget(appWidgetId, updateViews);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The superclass dispatches the standard widget broadcasts, such as the update that
		// reaches onUpdate.
		super.onReceive(context, intent);
		String action = intent.getAction();
		AppWidgetManager appWidgetMger = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetMger
				.getAppWidgetIds(new ComponentName(context,
						WeatherWidget4_3.class));
		// Nothing is redrawn when no instance of this widget is placed.
		if (appWidgetIds.length > 0) {
			// News and weather broadcasts read the articles again and rebuild the whole widget. Time
			// ticks rebuild it with the new time from what was read last.
			if (TextUtils.equals(action, "com.allavik.wqqx.UPDATE_NEWS")
					|| TextUtils
							.equals(action, "com.allavik.wqqx.UPDATE_WEATHER")) {
				initView(context, appWidgetMger, appWidgetIds);
			}
			if (TextUtils
					.equals(action, "com.allavik.wqqx.WIDGET_TIME_TICK")) {
				updataWidget(context, appWidgetMger, appWidgetIds);
			}
		}

	}


}
