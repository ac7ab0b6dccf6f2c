/*
 * Shows the current weather panel. Once inflation finishes it looks up its child views, and
 * callers then fill them through three independent bind calls: one for the live observation, one
 * for the cached warnings of a city and one for today's forecast. Every bind method writes into
 * the fields set in onFinishInflate, so it can only be called after the layout holding this view
 * has been inflated. A click on the warning text is passed to the DialogListener given through
 * setmDialogListener.
 */
package com.allavik.wqqx.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dallanor.api.WeatherParseUtil;
import cn.com.dallanor.constants.Constants;

import com.allavik.wqqx.R;
import com.allavik.wqqx.server.bean.ForecastItem;
import com.allavik.wqqx.server.bean.WarnItem;
import com.allavik.wqqx.server.bean.WeatherFact;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.WeatherUtils;

import java.util.ArrayList;

public class SKview extends RelativeLayout {

    private Context mContext;

    private ImageView mWeatherIcon;
    private TextView mSystemDate;
    private TextView mForecast;
    private TextView mLowTemp;
    private TextView mHighTemp;
    private TextView mWindDir;
    private TextView mWindPower;
    private TextView mWet;
    private TextView mAqi;
    private TextView mSkTemp;
    private TextView mWarnTv;

    /**
     * Receives the warning-text click and is used only from the click handler set up in
     * onFinishInflate.
     */
    private DialogListener mDialogListener;

    public void setmDialogListener(DialogListener dialogListener) {
        this.mDialogListener = dialogListener;
    }

    public SKview(Context context) {
        this(context, null);
    }

    public SKview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWeatherIcon = (ImageView) findViewById(R.id.weather_icon);
        mSystemDate = (TextView) findViewById(R.id.system_date);
        mForecast = (TextView) findViewById(R.id.today_forcast);
        mLowTemp = (TextView) findViewById(R.id.low_temp);
        mHighTemp = (TextView) findViewById(R.id.high_temp);
        mWindDir = (TextView) findViewById(R.id.wind_dir);
        mWindPower = (TextView) findViewById(R.id.wind_power);
        mWet = (TextView) findViewById(R.id.sk_wet);
        mAqi = (TextView) findViewById(R.id.sk_aqi);
        mSkTemp = (TextView) findViewById(R.id.sk_temp);
        mWarnTv = (TextView) findViewById(R.id.textWarn);
        mWarnTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogListener.showWarnList();
            }
        });
    }

    public void bindView(final WeatherFact wf) {
        mWeatherIcon.setImageResource(WeatherUtils.loadWeatherImage(wf.getIcon(), true));
        // A blank value shows as empty text instead of a bare unit. For example, temp "23" gives
        // "23°" and temp "" gives "". The same pattern is used for the publish time, humidity and
        // AQI below.
        mSkTemp.setText(TextUtils.isEmpty(wf.getTemp()) ? "" : (wf.getTemp()+"°"));
        mSystemDate.setText(TextUtils.isEmpty(wf.getPublicTime()) ? "" : (wf.getPublicTime()+" 发布"));
        short windDir = WeatherUtils.s2Short(wf.getWindDir());
        mWindDir.setText(WeatherUtils.getWindDir(windDir));
        // Unlike the fields around it, the power has no empty check, so the 级 unit is always
        // appended to whatever s2Short returns.
        mWindPower.setText(WeatherUtils.s2Short(wf.getWindPower())+"级");
        mWet.setText(TextUtils.isEmpty(wf.getHumidity()) ? "" : (wf.getHumidity()+"%"));
        mAqi.setText(TextUtils.isEmpty(wf.getAqi()) ? "" : wf.getAqi());

    }

    @SuppressWarnings("unchecked")
    public void bindWarn(String cityID) {
        // Warnings are read from local storage under a per-city key, so city 101010100 reads
        // "warning101010100". Only the type of the first item is shown.
        String key = "warning" + cityID;
        ArrayList<WarnItem> list = (ArrayList<WarnItem>) DataUtils.readData(mContext, key);
        if (list != null && list.size() > 0) {
            String title = "预警： " + list.get(0).getType();
            mWarnTv.setText(title);
            mWarnTv.setVisibility(RelativeLayout.VISIBLE);
        } else {
            // INVISIBLE keeps the space the warning text takes in the layout, unlike GONE.
            mWarnTv.setVisibility(RelativeLayout.INVISIBLE);
        }
    }

    public void bindTodayCF(ForecastItem item) {
        StringBuffer today_weather = new StringBuffer();
        // Builds today's description from the day and night codes. Equal codes give one
        // description from the night code. Two different non-empty codes give "<day>转<night>". If
        // only one of them is non-empty, only that one is used.
        if (TextUtils.equals(item.getDayImg(), item.getNightImg())) {
            today_weather.append(WeatherParseUtil.parseWeather(item.getNightImg(), Constants.Language.ZH_CN));
        } else {
            if (!TextUtils.isEmpty(item.getDayImg())) {
                today_weather.append(WeatherParseUtil.parseWeather(item.getDayImg(), Constants.Language.ZH_CN));
                if (!TextUtils.isEmpty(item.getNightImg())) {
                    today_weather.append("转");
                    today_weather.append(WeatherParseUtil.parseWeather(item.getNightImg(), Constants.Language.ZH_CN));
                }
            } else {
                if (!TextUtils.isEmpty(item.getNightImg())) {
                    today_weather.append(WeatherParseUtil.parseWeather(item.getNightImg(), Constants.Language.ZH_CN));
                }
            }
        }
        mForecast.setText(today_weather.toString());
        // Temperatures follow the same blank-means-empty rule, so a max of "30" shows "30°".
        mHighTemp.setText(TextUtils.isEmpty(item.getMaxTemp()) ? "" : (item.getMaxTemp()+"°"));
        mLowTemp.setText(TextUtils.isEmpty(item.getMinTemp()) ? "" : (item.getMinTemp()+"°"));
    }


}
