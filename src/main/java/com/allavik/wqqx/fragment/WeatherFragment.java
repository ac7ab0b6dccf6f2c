/*
 * Shows current conditions and a three-day forecast for one city, plus a live clock. getWeather,
 * run from onActivityCreated and the refresh button, takes the saved city code and name or else
 * resolves them by a GeoIP task and a city search, then hands them to initCity, whose weather task
 * fills the views in onPostExecute. getWeather shows the shared mLoadingDialog and whichever step
 * ends that chain closes it. A thread started in onCreateView posts the time to a main-thread
 * handler each second until onDestroyView interrupts it. A city picked in WeatherSelCityActivity
 * comes back through onActivityResult into initCity.
 */
package com.allavik.wqqx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dallanor.api.CitySearchAsyncTask2;
import cn.com.dallanor.api.GeoIPAsyncTask;
import cn.com.dallanor.api.Weather;
import cn.com.dallanor.api.WeatherAsyncTask;
import cn.com.dallanor.api.WeatherParseUtil;
import cn.com.dallanor.constants.Constants;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.allavik.wqqx.R;
import com.allavik.wqqx.WeatherSelCityActivity;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.ImageUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.utils.WeatherUtils;
import com.allavik.wqqx.widget.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends BaseIndexFragment implements Runnable{
    /**
     * Forecast row one. It is filled from getWeatherForecastInfo(2) and getTimeInfo(2), rows two
     * and three from indexes 3 and 4. TH views take the "fc" field and TL views the "fd" field.
     */
    private TextView mDay1Tv;
    private ImageView mDay1Img;
    private ImageView mNight1Img;
    private TextView mWind1Tv;
    private TextView mTH1Tv;
    private TextView mTL1Tv;

    private TextView mDay2Tv;
    private ImageView mDay2Img;
    private ImageView mNight2Img;
    private TextView mWind2Tv;
    private TextView mTH2Tv;
    private TextView mTL2Tv;

    private TextView mDay3Tv;
    private ImageView mDay3Img;
    private ImageView mNight3Img;
    private TextView mWind3Tv;
    private TextView mTH3Tv;
    private TextView mTL3Tv;

    /**
     * Holds the "fd~fc" range built from getWeatherForecastInfo(1), the only use of that index.
     */
    private TextView mMinMaxTv;

    private TextView mTempTv;
    private TextView mAqiTv;
    private TextView mWarnTv;

    private ImageView mWeatherImg;

    private TextView mTimeTv;

    private ImageButton leftBtn,rightBtn;
    private ImageView arrowImg;

    private TextView mTitleTv;
    /**
     * Off-screen ImageView, never added to the layout. It only turns a resource or a loaded bitmap
     * into a Drawable that is then set as the root layout's background.
     */
    private ImageView mBgView;
    private Bitmap mBgBitmap;

    /**
     * Created in onCreateView with no Looper argument, so it binds to the main thread's looper and
     * handleMessage may touch mTimeTv even though run posts from a worker thread.
     */
    private Handler handler;
    private Thread mTimeThread;

    /**
     * Root of the inflated view. It is returned from onCreateView and is also the view whose
     * background is replaced.
     */
    private View layout;

    private ImageLoadingListener backgroundDisplayListener = new BackgroundDisplayListener();
    /**
     * Callback for the background image load. The bitmap goes into mBgView first, so getDrawable
     * yields a drawable wrapping it, and that drawable then becomes the layout background.
     */
    private class BackgroundDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.d("BackgroundDisplayListener", "onLoadingComplete");
            mBgView.setImageBitmap(loadedImage);
            layout.setBackgroundDrawable(mBgView.getDrawable());
        }
    }

    public static WeatherFragment newInstance() {
        return new WeatherFragment();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them from
     * saved state; newInstance simply calls it.
     */
    public WeatherFragment() {

    }

    /**
     * Filled either from preferences or by the GeoIP and city-search callbacks, then passed to
     * initCity. initCity receives them as arguments and does not read these fields.
     */
    private String mCurCityCode, mCurCityName;
    /**
     * A single dialog for the whole fragment. getWeather shows it, and the GeoIP failure, the
     * city-search failure or the weather task's onPostExecute dismisses it.
     */
    private LoadingDialog mLoadingDialog;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v("WeatherFragment", "onCreateView");

        layout = inflater.inflate(R.layout.fragment_tianqi, null);

        mTitleTv = (TextView)layout.findViewById(R.id.header_title);
        // The title and the arrow both open the city picker through onClick, so the current city
        // name works as the picker's button.
        mTitleTv.setOnClickListener(this);

        leftBtn = (ImageButton)layout.findViewById(R.id.left_btn);
        leftBtn.setImageResource(R.drawable.title_drawer2);
        leftBtn.setOnClickListener(this);

        rightBtn = (ImageButton)layout.findViewById(R.id.right_btn);
        rightBtn.setImageResource(R.drawable.refresh);
        rightBtn.setOnClickListener(this);

        arrowImg = (ImageView)layout.findViewById(R.id.arrow_img);
        arrowImg.setImageResource(R.drawable.weather_xiala);
        arrowImg.setOnClickListener(this);

        // Built before the layout is finished because both the initial background below and every
        // later background load go through it.
        mBgView = new ImageView(getActivity());

        mTimeTv = (TextView)layout.findViewById(R.id.time);

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                mTimeTv.setText((String) msg.obj);
            }
        };

        // init time; onDestroyView interrupts it
        mTimeThread = new Thread(this);
        mTimeThread.start();

        mAqiTv = (TextView)layout.findViewById(R.id.textAQI);
        mTempTv = (TextView)layout.findViewById(R.id.textTemp);

        mWeatherImg = (ImageView)layout.findViewById(R.id.img_weather);
        mWarnTv = (TextView)layout.findViewById(R.id.textWarn);

        mDay1Tv = (TextView)layout.findViewById(R.id.textDay1);
        mDay2Tv = (TextView)layout.findViewById(R.id.textDay2);
        mDay3Tv = (TextView)layout.findViewById(R.id.textDay3);

        mWind1Tv = (TextView)layout.findViewById(R.id.textWind1);
        mWind2Tv = (TextView)layout.findViewById(R.id.textWind2);
        mWind3Tv = (TextView)layout.findViewById(R.id.textWind3);

        mTH1Tv = (TextView)layout.findViewById(R.id.textTH1);
        mTH2Tv = (TextView)layout.findViewById(R.id.textTH2);
        mTH3Tv = (TextView)layout.findViewById(R.id.textTH3);

        mTL1Tv = (TextView)layout.findViewById(R.id.textTL1);
        mTL2Tv = (TextView)layout.findViewById(R.id.textTL2);
        mTL3Tv = (TextView)layout.findViewById(R.id.textTL3);

        mDay1Img = (ImageView)layout.findViewById(R.id.imgDay1);
        mDay2Img = (ImageView)layout.findViewById(R.id.imgDay2);
        mDay3Img = (ImageView)layout.findViewById(R.id.imgDay3);
        mNight1Img = (ImageView)layout.findViewById(R.id.imgNight1);
        mNight2Img = (ImageView)layout.findViewById(R.id.imgNight2);
        mNight3Img = (ImageView)layout.findViewById(R.id.imgNight3);
        mMinMaxTv = (TextView)layout.findViewById(R.id.textMinMax);

        mLoadingDialog = new LoadingDialog(getActivity(), R.string.loading);

        // Sets the default background at once. updateBackground passes the same wbg_01 resource to
        // the image loader when it later loads the remote background.
        mBgView.setImageResource(R.drawable.wbg_01);
        layout.setBackgroundDrawable(mBgView.getDrawable());
        return layout;
    }

    /**
     * Runs on mTimeThread. It formats the current time once a second and hands the string to the
     * main-thread handler, which writes it into mTimeTv.
     */
    @Override
    public void run() {
        while (true) {
            try {
                // hh is the 12-hour clock hour and aa the AM/PM marker. Locale.ENGLISH keeps that
                // marker and the digits in English whatever the device language is.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  hh:mm aa",
                        Locale.ENGLISH);
                String str = sdf.format(new Date());
                // The what value 100 is not read by handleMessage, which uses only msg.obj as the
                // text.
                handler.sendMessage(handler.obtainMessage(100, str));
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The loop ends only through InterruptedException. An interrupt that arrives while
                // formatting leaves the flag set, so the next sleep throws at once and the thread
                // still stops.
                return;
            }
        }
    }

    private void getWeather() {
        // Shown here and closed when the WeatherAsyncTask started by initCity finishes, or when
        // no city is found for it.
        mLoadingDialog.show();
        // Both preference values must be non-empty to skip location. If only one of them is
        // stored, the code falls back to GeoIP lookup.
        mCurCityCode = SharedPreferencesHelper.getInstance(getActivity())
                .getString("weathercitycode_pref", "");
        mCurCityName = SharedPreferencesHelper.getInstance(getActivity())
                .getString("weathercityname_pref", "");
        if (!mCurCityCode.equals("") && !mCurCityName.equals("")) {
            // 如果获取到了cityId之前存储的城市条码，则直接用之
            initCity(mCurCityCode, mCurCityName);
        } else {
            new GeoIPAsyncTask(getActivity()) {
                protected void onPostExecute(String result){
                    Log.i("GeoIPAsyncTask", result);
                    try {
                        // getString throws if "cityId" is missing. That JSONException closes the
                        // dialog, and no city search or weather fetch follows.
                        JSONObject jsonObj = new JSONObject(result);
                        mCurCityCode = jsonObj.getString("cityId");
                        // The cityId found by GeoIP is searched again only to obtain its Chinese
                        // name, which initCity needs along with the code.
                        new CitySearchAsyncTask2(getActivity()) {
                            protected void onPostExecute(String result){
                                Log.v("CitySearchAsyncTask2", result);
                                String msg = "无法定位城市，请手动搜索";
                                try {
                                    JSONArray jsonObjs = new JSONObject(result).getJSONObject("data").getJSONArray("records");
                                    Log.v("CitySearchAsyncTask2", "records: " + jsonObjs.length());
                                    // Exactly one record is accepted. Zero or several matches
                                    // dismiss the dialog and show the "cannot locate, please
                                    // search manually" toast instead of guessing a city.
                                    if (jsonObjs.length() == 1) {
                                        JSONObject jsonObj = (JSONObject)jsonObjs.opt(0);
                                        mCurCityName = jsonObj.getString("nameZh");
                                        initCity(mCurCityCode, mCurCityName);
                                    } else {
                                        mLoadingDialog.dismiss();
                                        Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mLoadingDialog.dismiss();
                                    Toast.makeText(AppSetting.context, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute("", "", mCurCityCode, "", "", "", 0, 1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLoadingDialog.dismiss();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        Log.v("WeatherFragment", "onActivityCreated");

        getWeather();
    }

    /**
     * Sets the title to the given name and starts a WeatherAsyncTask for the area id in Chinese.
     * onPostExecute then fills the current, air-quality, warning and forecast views in that fixed
     * order.
     */
    public void initCity(String areaId, String nameZh) {
        Log.v("initCity", "areaId:" + areaId + " nameZh:" + nameZh);
        // An invalid pair returns before the title changes or a fetch starts, so the screen keeps
        // showing the previous city.
        if (areaId == null || nameZh == null || areaId.length() == 0 || nameZh.length() == 0) {
            AppUtils.loge("initCity", "invalid parameter");
            return;
        }
        // The title is set before the fetch, so it shows the new city even when the weather
        // request later fails.
        mTitleTv.setText(nameZh);

        new WeatherAsyncTask(getActivity()) {
            protected void onPostExecute(Weather result) {
                // Dismissed before the null check so the dialog closes on every result.
                mLoadingDialog.dismiss();
                if (result == null) {
                    Toast.makeText(AppSetting.context, R.string.weather_failed, Toast.LENGTH_SHORT).show();
                    Log.e("WeatherAsyncTask", "result = null");
                    return;
                }

                // All sections share this one try, so a JSONException or a short split array in
                // any section skips every section after it, and a toast tells of the failure.
                // Sections whose result is null are skipped without clearing their views.
                try {
                    JSONObject jsonObj = result.getWeatherFactInfo();
                    if (jsonObj != null) {
                        Log.i("getWeatherFactInfo", "result:" + jsonObj.toString());

                        // split takes a regular expression, so the pipe must be escaped. An
                        // unescaped "|" would split between every character.
                        String[] strArray = jsonObj.getString("l1").split("\\|");
                        // Index 24 of the pipe-separated "l1" field is taken as the temperature.
                        // Fewer than 25 fields raise ArrayIndexOutOfBoundsException, and the
                        // generic catch below handles it.
                        String temperature = strArray[24];
                        Log.i("getWeatherFactInfo", "temperature:" + temperature);
                        mTempTv.setText(temperature + "°");

                        strArray = jsonObj.getString("l5").split("\\|");
                        String phenomena = strArray[24];
                        Log.i("getWeatherFactInfo", "phenomena:" + phenomena);
                        loadWeatherImage(phenomena, mWeatherImg, true);

                        // The "l8" field is used as an image URL and loaded asynchronously. The
                        // layout background changes only once BackgroundDisplayListener receives
                        // the bitmap.
                        updateBackground(jsonObj.getString("l8"));
                    } else {
                        Toast.makeText(AppSetting.context, "加载天气信息失败", Toast.LENGTH_SHORT).show();
                    }

                    // Unlike the fact section, a null air-quality result clears the AQI text
                    // instead of showing a toast.
                    jsonObj = result.getAirQualityInfo();
                    if (jsonObj != null) {
                        AppUtils.log("getAirQualityInfo", "result:" + jsonObj.toString());

                        String[] strArray = jsonObj.getString("k3").split("\\|");
                        String airQuality = strArray[24];
                        AppUtils.log("getAirQualityInfo", "AQI:" + airQuality);
                        mAqiTv.setText("AQI : " + airQuality);
                    } else {
                        mAqiTv.setText("");
                    }

                    JSONArray jsonObjs = result.getWarningInfo();
                    if (jsonObjs != null) {
                        Log.i("getWarningInfo", "result:" + jsonObjs.toString());
                        if (jsonObjs.length() == 0) {
                            mWarnTv.setText("");
                        } else {
                            // Only the first warning in the array is shown: the "w7" text, a line
                            // break, then "w5".
                            JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(0);
                            String warnInfo = "预警： " + jsonObj1.getString("w7") + "\n"
                                    +jsonObj1.getString("w5");
                            mWarnTv.setText(warnInfo);
                        }
                    }
                    jsonObjs = result.getWeatherForecastInfo(1);
                    if (jsonObjs != null) {
                        Log.i("getWeatherForecastInfo", "result:"+ jsonObjs.toString());
                        JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(0);
                        // For example, with fd "3" and fc "12" the text is "3°~12°". With an empty
                        // fc it stays "3°~", which leaves the high end open.
                        String temperature = jsonObj1.getString("fd") + "°"
                                + "~";
                        String strHighTemp = jsonObj1.getString("fc");
                        if (strHighTemp!=null && strHighTemp.length()>0){
                            temperature += strHighTemp;
                            temperature += "°";
                        }
                        Log.i("temperature",temperature);
                        mMinMaxTv.setText(temperature);
                    }

                    jsonObjs = result.getWeatherForecastInfo(2);
                    if (jsonObjs != null) {
                        Log.i("getWeatherForecastInfo", "result:" + jsonObjs.toString());
                        JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(0);
                        // "fa" picks the daytime icon and "fb" the night icon. The boolean selects
                        // which of dayPic and nightPic loadWeatherImage indexes.
                        loadWeatherImage(jsonObj1.getString("fa"), mDay1Img, true);
                        loadWeatherImage(jsonObj1.getString("fb"), mNight1Img, false);

                        mTH1Tv.setText(jsonObj1.getString("fc")+"°");
                        mTL1Tv.setText(jsonObj1.getString("fd")+"°");

                        String strWindForce = jsonObj1.getString("fg");

                        // The raw "fg" code is turned into Chinese wind-force text before display,
                        // using the same language constant that initCity passes to the weather
                        // task.
                        strWindForce = WeatherParseUtil.parseWindForce(strWindForce, Constants.Language.ZH_CN);
                        Log.i("wind force", strWindForce);
                        mWind1Tv.setText(strWindForce);

                        // jsonObjs is reused here for the time info of the same index. The day
                        // label comes from the "t4" field of its first element.
                        jsonObjs = result.getTimeInfo(2);
                        if (jsonObjs != null) {
                            Log.i("getTimeInfo", "result:" + jsonObjs.toString());
                            String day1 = ((JSONObject)jsonObjs.opt(0)).getString("t4");
                            mDay1Tv.setText(day1);
                        }
                    }

                    jsonObjs = result.getWeatherForecastInfo(3);
                    if (jsonObjs != null) {
                        Log.i("getWeatherForecastInfo", "result:" + jsonObjs.toString());
                        JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(0);
                        loadWeatherImage(jsonObj1.getString("fa"), mDay2Img, true);
                        loadWeatherImage(jsonObj1.getString("fb"), mNight2Img, false);

                        mTH2Tv.setText(jsonObj1.getString("fc")+"°");
                        mTL2Tv.setText(jsonObj1.getString("fd")+"°");

                        String strWindForce = jsonObj1.getString("fg");

                        strWindForce = WeatherParseUtil.parseWindForce(strWindForce, Constants.Language.ZH_CN);
                        Log.i("wind force", strWindForce);
                        mWind2Tv.setText(strWindForce);

                        jsonObjs = result.getTimeInfo(3);
                        if (jsonObjs != null) {
                            Log.i("getTimeInfo", "result:" + jsonObjs.toString());
                            String day2 = ((JSONObject)jsonObjs.opt(0)).getString("t4");
                            mDay2Tv.setText(day2);
                        }
                    }

                    jsonObjs = result.getWeatherForecastInfo(4);
                    if (jsonObjs != null) {
                        Log.i("getWeatherForecastInfo", "result:" + jsonObjs.toString());
                        JSONObject jsonObj1 = (JSONObject)jsonObjs.opt(0);
                        loadWeatherImage(jsonObj1.getString("fa"), mDay3Img, true);
                        loadWeatherImage(jsonObj1.getString("fb"), mNight3Img, false);

                        mTH3Tv.setText(jsonObj1.getString("fc")+"°");
                        mTL3Tv.setText(jsonObj1.getString("fd")+"°");

                        String strWindForce = jsonObj1.getString("fg");

                        strWindForce = WeatherParseUtil.parseWindForce(strWindForce, Constants.Language.ZH_CN);
                        Log.i("wind force", strWindForce);
                        mWind3Tv.setText(strWindForce);

                        jsonObjs = result.getTimeInfo(4);
                        if (jsonObjs != null) {
                            Log.i("getTimeInfo", "result:" + jsonObjs.toString());
                            String day3 = ((JSONObject)jsonObjs.opt(0)).getString("t4");
                            mDay3Tv.setText(day3);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AppSetting.context, R.string.weather_failed, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AppSetting.context, R.string.weather_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(areaId, Constants.Language.ZH_CN);
    }

    /**
     * Dispatches by view id. The left button forwards to the inherited mListener, the right button
     * refreshes, and the title or arrow opens the city picker.
     */
    @Override
    public void onClick(View v) {
        Log.v("test here", "onClick");
        if (v.getId() == R.id.left_btn) {
            if (null != mListener) {
                mListener.onLeftBtnClick();
            }
        } else if (v.getId() == R.id.right_btn) {
            // Refresh天气
            getWeather();
        } else if (v.getId() == R.id.header_title || v.getId() == R.id.arrow_img) {
            Log.v("onClick", "view id:" + v.getId());
            // The picker opens only when mListener is set, although mListener itself is not used
            // in this branch.
            if (null != mListener) {
                Intent in = new Intent(getActivity(), WeatherSelCityActivity.class);
                in.putExtra("city_name", mTitleTv.getText().toString());
                // Request code 3 must match the check in onActivityResult, or the picked city is
                // ignored.
                startActivityForResult(in,3);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("onActivityResult", "requestCode: " + requestCode + " resultCode: " + resultCode);
        // A result is handled only for request code 3 with RESULT_CANCELED and non-null data.
        // Missing extras come through as null, and initCity then rejects them as invalid.
        if (3 == requestCode && resultCode == Activity.RESULT_CANCELED && data != null) {
            Bundle bundle = data.getExtras();
            String areaId = bundle.getString("areaId");
            String nameZh = bundle.getString("nameZh");
            Log.v("onActivityResult", "areaId: " + areaId + " nameZh: " + nameZh);
            initCity(areaId, nameZh);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Daytime icons indexed directly by weather code 0 to 31. The array must keep 32 entries in
     * code order because loadWeatherImage indexes it without a further bounds check.
     */
    private int[] dayPic = {R.drawable.w_00, R.drawable.w_01, R.drawable.w_02, R.drawable.w_03,
            R.drawable.w_04, R.drawable.w_05, R.drawable.w_06, R.drawable.w_07,
            R.drawable.w_08, R.drawable.w_09, R.drawable.w_10, R.drawable.w_11,
            R.drawable.w_12, R.drawable.w_13, R.drawable.w_14, R.drawable.w_15,
            R.drawable.w_16, R.drawable.w_17, R.drawable.w_18, R.drawable.w_19,
            R.drawable.w_20, R.drawable.w_21, R.drawable.w_22, R.drawable.w_23,
            R.drawable.w_24, R.drawable.w_25, R.drawable.w_26, R.drawable.w_27,
            R.drawable.w_28, R.drawable.w_29, R.drawable.w_30, R.drawable.w_31};
    /**
     * Night icons for the same codes. Only codes 0, 1, 3 and 13 have a separate night image
     * (w_00_n, w_01_n, w_03_n, w_13_n). For example, 13 shows w_13_n at night, while 14 shows the
     * same w_14 as by day.
     */
    private int[] nightPic = {R.drawable.w_00_n, R.drawable.w_01_n, R.drawable.w_02, R.drawable.w_03_n,
            R.drawable.w_04, R.drawable.w_05, R.drawable.w_06, R.drawable.w_07,
            R.drawable.w_08, R.drawable.w_09, R.drawable.w_10, R.drawable.w_11,
            R.drawable.w_12, R.drawable.w_13_n, R.drawable.w_14, R.drawable.w_15,
            R.drawable.w_16, R.drawable.w_17, R.drawable.w_18, R.drawable.w_19,
            R.drawable.w_20, R.drawable.w_21, R.drawable.w_22, R.drawable.w_23,
            R.drawable.w_24, R.drawable.w_25, R.drawable.w_26, R.drawable.w_27,
            R.drawable.w_28, R.drawable.w_29, R.drawable.w_30, R.drawable.w_31};
    /**
     * Maps a weather code string to an icon. Codes 0 to 31 index dayPic or nightPic, code 53 has
     * its own image for both day and night, and any other value falls back to entry 0 of the
     * chosen array.
     */
    private void loadWeatherImage(String imageCode, ImageView imageView, boolean day) {
        if (imageCode == "" || imageCode == null || imageCode.length() == 0) {
            Log.e("loadWeatherImage", "invalid code");
            return;
        }

        // Text that is no number gives -1 and takes the default image like any unknown code.
        int code = WeatherUtils.s2Short(imageCode);
        try {
            if (day) {
                if (code >= 0 && code <= 31) {
                    imageView.setImageResource(dayPic[code]);
                } else if (code == 53) {
                    // mai
                    imageView.setImageResource(R.drawable.w_53);
                } else {
                    AppUtils.loge("loadWeatherImage", "invalid code, use default");
                    imageView.setImageResource(dayPic[0]);
                }
            } else {
                if (code >= 0 && code <= 31) {
                    imageView.setImageResource(nightPic[code]);
                } else if (code == 53) {
                    // mai
                    imageView.setImageResource(R.drawable.w_53);
                } else {
                    AppUtils.loge("loadWeatherImage", "invalid code, use default");
                    imageView.setImageResource(nightPic[0]);
                }
            }
        } catch (Exception e) {
            // setImageResource failures are only logged, so one bad icon never stops the rest of
            // onPostExecute from filling views.
            e.printStackTrace();
        }
    }

    /**
     * Blocking download and decode of a single image. On Android it must run off the main thread,
     * where network calls throw NetworkOnMainThreadException. It returns null on IOException, and
     * BitmapFactory also returns null when the stream cannot be decoded.
     */
    public Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Delegates to the shared ImageUtils loader. The result arrives later through
     * backgroundDisplayListener, not as a return value.
     */
    private void updateBackground(String urlStr) {
        Log.v("updateBackground", urlStr);

        ImageUtils.getInstance(getActivity()).loadImage(urlStr, R.drawable.wbg_01, backgroundDisplayListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the clock thread together with the views it writes to. onCreateView starts a new
        // thread each time the view is created again.
        mTimeThread.interrupt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page-view tracking under the label "天气". onPause ends it with the same label, so
        // the two calls must stay paired.
        AppSetting.mStat.pageviewStart(this, "天气");
    }

    @Override
    public void onPause() {
        super.onPause();
        AppSetting.mStat.pageviewEnd(this, "天气");
    }
}
