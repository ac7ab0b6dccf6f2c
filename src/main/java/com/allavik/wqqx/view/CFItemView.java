/*
 * Fills one day's cell of a forecast strip from a ForecastItem. The child views are looked up
 * once, after inflation. onBindView then copies the item's weekday, formatted date, icons,
 * temperature range and wind into them. Calling onBindView before inflation finishes fails,
 * because the view fields are still null.
 */
package com.allavik.wqqx.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavik.wqqx.R;
import com.allavik.wqqx.server.bean.ForecastItem;
import com.allavik.wqqx.utils.WeatherUtils;

public class CFItemView extends RelativeLayout {
	
	private TextView mWeek;
	private TextView mDate;
	private ImageView mDayIcon;
	private ImageView mNightIcon;
	private TextView mTemp;
	private TextView mWind;

	public CFItemView(Context context) {
		this(context, null);
	}

	public CFItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mWeek = (TextView) findViewById(R.id.day_week_textview);
		mDate = (TextView) findViewById(R.id.day_date_textview);
		mDayIcon = (ImageView) findViewById(R.id.forecast_day_icon);
		mNightIcon = (ImageView) findViewById(R.id.forecast_night_icon);
		mTemp = (TextView) findViewById(R.id.day_temperature_textview);
		mWind = (TextView) findViewById(R.id.day_wind_textview);
	}
	public void onBindView(ForecastItem item){
		mWeek.setText(item.getDayTime());
		mDate.setText(WeatherUtils.formartCFDate(item.getDate()));
		// An empty day image name hides the day icon. Otherwise the icon is made visible again,
		// because a cell bound earlier may have been hidden. The night icon has no such check.
		if(TextUtils.isEmpty(item.getDayImg())){
			mDayIcon.setVisibility(View.GONE);
		}else{
			mDayIcon.setVisibility(View.VISIBLE);
			mDayIcon.setImageResource(WeatherUtils.loadWeatherImage(item.getDayImg(), true));
		}
		
		mNightIcon.setImageResource(WeatherUtils.loadWeatherImage(item.getNightImg(), true));
		// Shows max before min with one degree sign, e.g. max 30 and min 22 give "30/22°".
		mTemp.setText(item.getMaxTemp() + "/" +item.getMinTemp() +"°");
		mWind.setText(item.getWind());
	}
}
