/*
 * Wraps every network call the app makes and turns each reply into bean objects handed to an
 * OnAppRequestFinished callback. Weather for an area comes through a WeatherAsyncTask. Its result
 * is split into current conditions, warnings, a seven-day forecast and life indices, each saved
 * through DataUtils under a key built from the area id. A second weather route fetches a forecast
 * feed over HTTP GET on an AsyncTask worker. Most other calls go through postRequest, which stamps
 * app, class and sign fields onto a Bundle, posts it via JsonServer and unwraps the status, msg
 * and data envelope; the upload calls build the same envelope by hand for a multipart post. The
 * singleton keeps the LoginInfo from the last successful login, and many requests read it to add a
 * userid, sending 0 when nobody is logged in.
 */
package com.allavik.wqqx.server;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.dallanor.api.Weather;
import cn.com.dallanor.api.WeatherAsyncTask;
import cn.com.dallanor.api.WeatherParseUtil;
import cn.com.dallanor.constants.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allavik.wqqx.R;
import com.allavik.wqqx.server.bean.ArticleDetail;
import com.allavik.wqqx.server.bean.DataList;
import com.allavik.wqqx.server.bean.FavoriteItem;
import com.allavik.wqqx.server.bean.ForecastItem;
import com.allavik.wqqx.server.bean.ForecastItem_new;
import com.allavik.wqqx.server.bean.IndexAdItem;
import com.allavik.wqqx.server.bean.Indices;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.server.bean.MoreAboutUs;
import com.allavik.wqqx.server.bean.PinCode;
import com.allavik.wqqx.server.bean.PushDetail;
import com.allavik.wqqx.server.bean.PushItem;
import com.allavik.wqqx.server.bean.SceneArea;
import com.allavik.wqqx.server.bean.SceneDetail;
import com.allavik.wqqx.server.bean.SceneItem;
import com.allavik.wqqx.server.bean.ServiceCategoryItem;
import com.allavik.wqqx.server.bean.UserInfo;
import com.allavik.wqqx.server.bean.Version;
import com.allavik.wqqx.server.bean.WarnItem;
import com.allavik.wqqx.server.bean.WeatherFact;
import com.allavik.wqqx.server.bean.ZixunCategory;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.IndicesUtil;
import com.allavik.wqqx.utils.MD5;
import com.allavik.wqqx.utils.NetworkMonitor;
import com.allavik.wqqx.utils.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers obtain the shared instance through getInstance; all per-user state lives in mLoginInfo,
 * so calls made before login run anonymously.
 */
public class AppServer {

    /**
     * Status value the server envelope uses for success; every response handler below converts
     * data into beans only when status equals this.
     */
    public static final int REQUEST_SUCCESS = 0;

    /**
     * Status that postRequest and the multipart handlers report when the reply cannot be parsed,
     * because it is preset before parsing and only overwritten by a parsed status.
     */
    public static final int REQUEST_NO_NETWORK = -2;

    private static AppServer mInstance;

    /**
     * Regular expression for a literal pipe, since String.split takes a regex and a bare "|" would
     * match the empty string at every position.
     */
    private static final String SEPARATER = "\\|";

    /**
     * Placeholder removed from pipe-separated weather values before splitting, so entries made
     * only of it become empty and trailing ones drop out of the split array.
     */
    private static final String NONE = "?";

    /**
     * Creates the instance lazily on the first call and returns the same object afterwards, so
     * login state set through one caller is seen by all.
     */
    public static AppServer getInstance() {

        if (mInstance == null) {

            mInstance = new AppServer();
        }

        return mInstance;
    }

    /**
     * Key of the payload in the server envelope; postRequest passes it on as a raw JSON string
     * that each caller decodes itself.
     */
    private static final String TAG_DATA = "data";

    private static final String TAG_MSG = "msg";

    private static final String TAG_STATUS = "status";

    /**
     * Index codes requested from getIndexInfo in queryWeather; at most 16 parsed entries from the
     * reply are kept.
     */
    private static final String[] INDEXES = {"cl", "ct", "gm", "gj", "pp",
            "jt", "ac", "ls", "lk", "co", "xc", "yd", "uv", "dy", "pk", "fs",
            "wc", "xq", "nl", "ys", "hc", "mf", "pj"};

    /**
     * Fetches weather for areaId and caches it. The listener receives 1 on success and -1 on
     * failure, not REQUEST_SUCCESS. It receives nothing when there is no network, because the
     * method returns right after the toast.
     */
    public void queryWeather(final String areaId, final Context context, final OnAppRequestFinished listener) {
        if (!NetworkMonitor.getInstance(context).isNetworkConnected()) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // onPostExecute runs on the main thread, so all parsing, the DataUtils file writes and the
        // broadcast happen there.
        new WeatherAsyncTask(context) {

            @Override
            protected void onPostExecute(final Weather result) {

                // A null result means the task produced nothing; no cached file is touched, so
                // older saved data stays in place.
                if (result == null) {
                    if (listener != null) {
                        listener.onAppRequestFinished(-1, "", null);
                    }
                } else {

                    // Any JSONException or other exception inside this block stops the remaining
                    // saves and reports -1. Examples are a key missing from getString or a warning
                    // date that cannot be parsed. Files written before the failure remain.
                    try {

                        //Save fact
                        WeatherFact fact = new WeatherFact();
                        JSONObject jsonObj = result.getWeatherFactInfo();

                        if (jsonObj != null) {

                            // getString throws if the key is missing, which ends the whole parse
                            // through the outer catch.
                            String temperature = jsonObj.getString("l1");
                            // Each pipe-separated value keeps only its last element. For "a|?|b?",
                            // removing "?" gives "a||b", splitting gives ["a","","b"], and "b" is
                            // stored. A value of only "?" becomes "", which splits to [""], so an
                            // empty string rather than null is stored; only an empty original
                            // yields null.
                            String[] temperatures = TextUtils.isEmpty(temperature) ? null : temperature.replace(NONE, "").split(SEPARATER);
                            temperature = (temperatures == null || temperatures.length == 0) ? null : temperatures[temperatures.length - 1];
                            fact.setTemp(temperature);

                            String icons = jsonObj.getString("l5");
                            String[] iconses = TextUtils.isEmpty(icons) ? null : icons.replace(NONE, "").split(SEPARATER);
                            String icon = (iconses == null || iconses.length == 0) ? null : iconses[iconses.length - 1];
                            fact.setIcon(icon);

                            // Publication time and background are stored as received, without the
                            // last-element split applied to the other fields.
                            String publicTime = jsonObj.getString("l7");
                            fact.setPublicTime(publicTime);

                            String bg = jsonObj.getString("l8");
                            fact.setBackground(bg);

                            String power = jsonObj.getString("l3");
                            String[] powers = TextUtils.isEmpty(power) ? null : power.replace(NONE, "").split(SEPARATER);
                            power = (powers == null || powers.length == 0) ? null : powers[powers.length - 1];
                            fact.setWindPower(power);

                            String dir = jsonObj.getString("l4");
                            String[] dirs = TextUtils.isEmpty(dir) ? null : dir.replace(NONE, "").split(SEPARATER);
                            dir = (dirs == null || dirs.length == 0) ? null : dirs[dirs.length - 1];
                            fact.setWindDir(dir);

                            String humidity = jsonObj.getString("l2");
                            String[] humiditys = TextUtils.isEmpty(humidity) ? null : humidity.replace(NONE, "").split(SEPARATER);
                            humidity = (humiditys == null || humiditys.length == 0) ? null : humiditys[humiditys.length - 1];
                            fact.setHumidity(humidity);
                        }

                        // Air quality is optional: when getAirQualityInfo returns null, the fact
                        // is saved with no aqi.
                        jsonObj = result.getAirQualityInfo();
                        if (jsonObj != null) {
                            String aqi = jsonObj.getString("k3");
                            String[] aqis = TextUtils.isEmpty(aqi) ? null : aqi.replace(NONE, "").split(SEPARATER);
                            fact.setAqi((aqis == null || aqis.length == 0) ? null : aqis[aqis.length - 1]);
                        }


                        // Save failures are only logged, so the warning, forecast and index steps
                        // still run.
                        try {
                            DataUtils.saveData(context, "fact" + areaId, fact);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        //Save warning
                        ArrayList<WarnItem> warnList = new ArrayList<WarnItem>();
                        // A non-empty warning array replaces the cached list; an empty or missing
                        // one deletes the cached key, so old warnings are not kept for this area.
                        JSONArray jsonObjs = result.getWarningInfo();
                        if (jsonObjs != null && jsonObjs.length() > 0) {

                            for (int i = 0; i < jsonObjs.length(); i++) {
                                JSONObject jsonObj1 = (JSONObject) jsonObjs.opt(i);
                                WarnItem item = new WarnItem();
                                StringBuffer buffer = new StringBuffer();
                                // Type joins w7 then w5, while the title joins w1, w2, w5, w7 and
                                // a fixed suffix. The buffer is cleared between the two so the
                                // title does not start with the type text.
                                item.setType(buffer.append(jsonObj1.getString("w7")).append(jsonObj1.getString("w5")).toString());
                                buffer.delete(0, buffer.length());
                                item.setTitle(buffer.append(jsonObj1.getString("w1")).append(jsonObj1.getString("w2")).append(jsonObj1.getString("w5")).append(jsonObj1.getString("w7")).append("预警").toString());
                                // The time string is parsed and re-formatted with the same
                                // pattern, which keeps it at minute precision; then ":00" and a
                                // fixed suffix are appended. Text the pattern cannot parse throws
                                // ParseException, which the outer catch turns into failure.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date date = sdf.parse(jsonObj1.getString("w8"));
                                item.setPublicTime(new StringBuilder(sdf.format(date)).append(":00  发布").toString());
                                item.setContent(jsonObj1.getString("w9"));
                                warnList.add(item);
                            }

                            try {
                                DataUtils.saveData(context, "warning" + areaId, warnList);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            DataUtils.removeData(context, "warning" + areaId);
                        }

                        ArrayList<ForecastItem> forecast = new ArrayList<ForecastItem>();
                        // Days 1 through 7 are requested. A day whose forecast array is null is
                        // skipped, so the saved list can hold fewer than seven items, or none.
                        for (int i = 1; i < 8; i++) {

                            jsonObjs = result.getWeatherForecastInfo(i);
                            if (jsonObjs != null) {

                                ForecastItem item = new ForecastItem();
                                // Only the first object of each day's array is read.
                                JSONObject jsonObj1 = (JSONObject) jsonObjs.opt(0);
                                item.setDayImg(jsonObj1.getString("fa"));
                                item.setNightImg(jsonObj1.getString("fb"));
                                item.setMaxTemp(jsonObj1.getString("fc"));
                                item.setMinTemp(jsonObj1.getString("fd"));
                                // Wind text comes from WeatherParseUtil, using the same Chinese
                                // language code that is passed to the task.
                                String wind = WeatherParseUtil.parseWindForce(jsonObj1.getString("fg"), Constants.Language.ZH_CN);
                                item.setWind(wind);

                                // Time info is optional per day: without it the item has no day
                                // time or date but is still added. Reusing jsonObjs here is
                                // harmless because the next iteration reassigns it.
                                jsonObjs = result.getTimeInfo(i);
                                if (jsonObjs != null) {
                                    jsonObj1 = (JSONObject) jsonObjs.opt(0);
                                    jsonObj1.getString("t4");
                                    item.setDayTime(jsonObj1.getString("t4"));
                                    item.setDate(jsonObj1.getString("t1"));
                                }

                                forecast.add(item);
                            }
                        }

                        // The forecast list is saved even when empty, overwriting any earlier
                        // cache under this key. getWeatherFR writes a different list type under
                        // the key cityId + "cf", with the prefix and suffix reversed.
                        try {
                            DataUtils.saveData(context, "cf" + areaId, forecast);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Indices are optional; with a null array the cached indices stay
                        // unchanged.
                        JSONArray array = result.getIndexInfo(context, INDEXES, Constants.Language.ZH_CN);
                        if (array != null) {
                            int len = array.length();
                            List<Indices> indices = new ArrayList<Indices>();
                            for (int i = 0; i < len; i++) {
                                Indices indice = new Indices();
                                String key = null;
                                // Each entry has its own try, so a broken entry is skipped instead
                                // of failing the whole weather result.
                                try {
                                    JSONObject item = array.getJSONObject(i);
                                    key = item.getString("i1");
                                    indice.setName(item.getString("i2"));
                                    indice.setBrief(item.getString("i4"));
                                    // If IndicesUtil throws NumberFormatException it is ignored.
                                    // The entry then keeps the name and brief already set but has
                                    // no level or content, and it is still kept when key and name
                                    // are present.
                                    String level = String.valueOf(IndicesUtil.indicesCodeFromBrief(context, item.getString("i4"), key));
                                    indice.setLevel(level);
                                    indice.setContent(item.getString("i5"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e1) {
                                }
                                // Entries without a key or name are dropped, including those whose
                                // JSON read failed before these were set.
                                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(indice.getName())) {
                                    continue;
                                }
                                indice.setKey(key);
                                indices.add(indice);
                                // Stops after 16 kept entries, so later codes in INDEXES can be
                                // missing from the cache even when the reply contains them.
                                if (indices.size() >= 16) {
                                    break;
                                }
                            }

                            try {
                                DataUtils.saveData(context, "indices" + areaId, indices);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        System.gc();

                        // The preference holds comma-separated text whose first part is compared
                        // with areaId. The update broadcast is sent only when the text has at
                        // least two parts and the first equals areaId: for "X,Y" with areaId "X"
                        // it goes out, and a value with no comma never triggers it.
                        String defaltCity = SharedPreferencesHelper.getInstance(context).getString("weathercityname_pref", "");
                        if (defaltCity.split(",").length > 1) {
                            defaltCity = defaltCity.split(",")[0];
                            if (TextUtils.equals(areaId, defaltCity)) {
                                Intent intent = new Intent("com.allavik.wqqx.UPDATE_WEATHER");
                                context.sendBroadcast(intent);
                            }
                        }

                        // Success code 1 is sent only after all saves and the broadcast.
                        if (listener != null) {
                            listener.onAppRequestFinished(1, "", null);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onAppRequestFinished(-1, "", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onAppRequestFinished(-1, "", null);
                        }
                    }
                }
            }

        }.execute(areaId, Constants.Language.ZH_CN);
    }

    @SuppressWarnings("unused")
    private void storeCityid(String cityid) {
    }

    public interface OnPostRequestFinished {
        public void onPostRequestFinished(int status, String msg, Object data);
    }

    /**
     * Posts params to the API endpoint and calls the listener with status, msg and the raw data
     * string. It changes the caller's Bundle by adding app, class and sign. If MD5 hashing is
     * unavailable, the request goes out without sign.
     */
    private void postRequest(String app, String cls, Bundle params, final OnPostRequestFinished listener) {

        params.putString("app", app);
        params.putString("class", cls);
        try {
            String sign = MD5.getMD5(app, cls);
            params.putString("sign", sign);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        final String url = "http://m.weather-news.example/api";
        JsonServer.getInstance().postForm(params, url, new OnRequestFinishedListener() {

            @Override
            public void onRequestFinished(String jsonStr) {
                // These defaults stand until parsing overwrites them, so a reply that is not JSON
                // reports REQUEST_NO_NETWORK and the fixed failure message. Fields are read in the
                // order status, msg, data, so a reply with a status but no data key reports the
                // server status with data null.
                int status = REQUEST_NO_NETWORK;
                String message = "与服务器通信失败";
                JSONObject jObj;
                String data = null;
                try {
                    jObj = new JSONObject(jsonStr);
                    status = Integer.valueOf(jObj.getString(TAG_STATUS));
                    message = jObj.getString(TAG_MSG);
                    data = jObj.getString(TAG_DATA);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onPostRequestFinished(status, message, data);
                }
            }
        });
    }

    /**
     * Fills count, totalPages and totalRows on dataList and returns the raw list JSON for the
     * caller to decode. On a parse error, fields read before the failure stay set and null is
     * returned; Gson then gives the callers a null list.
     */
    private String getDataList(String jstr, DataList dataList) {

        String list = null;
        JSONObject jObj;
        try {
            jObj = new JSONObject(jstr);
            dataList.count = Integer.valueOf(jObj.getString("count"));
            dataList.totalPages = Integer.valueOf(jObj.getString("totalPages"));
            dataList.totalRows = Integer.valueOf(jObj.getString("totalRows"));
            list = jObj.getString("list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Page size sent as perpage by every paged request.
     */
    private static final int PER_PAGE_COUNT = 20;

    /**
     * Set by login, remoteLogin, thirdlogin and setLoginInfo; no method here clears it except
     * through setLoginInfo. Its userid is attached to many requests.
     */
    private LoginInfo mLoginInfo;

    public LoginInfo getLoginInfo() {

        return mLoginInfo;
    }

    public void setLoginInfo(LoginInfo info) {

        mLoginInfo = info;
    }

    /**
     * Reports logged in whenever a LoginInfo object is held; its contents are not checked.
     */
    public boolean isLogin() {

        return mLoginInfo != null;
    }

    /**
     * On success, decodes data into LoginInfo, stores it as the session and hands it to the
     * listener. On failure the previous session stays and the raw data string is passed on. Device
     * and channel ids are read from AppSetting at call time.
     */
    public void login(String uname, String pwd, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("username", uname);
        params.putString("password", pwd);
        params.putString("deviceid", AppSetting.mUserId);
        params.putString("channelid", AppSetting.mChannelId);
        postRequest("cas", "login", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    // Gson returns null for a data string of "null"; the stored session is then
                    // null and isLogin reports false.
                    LoginInfo info = gson.fromJson((String) data, LoginInfo.class);
                    mLoginInfo = info;
                    data = info;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Passes the server reply through without decoding, so the listener gets the raw data string.
     */
    public void registe(String uname, String pwd, String email, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("username", uname);
        params.putString("password", pwd);
        params.putString("email", email);
        postRequest("cas", "registe", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Requests one page of articles. An empty categoryId leaves out the category filter, and the
     * userid is sent only when logged in. On success the listener gets a DataList of ArticleDetail
     * items with the paging counts.
     */
    public void getZixunList(String categoryId, int page, final Context context, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("page", String.valueOf(page));
        params.putString("perpage", String.valueOf(PER_PAGE_COUNT));
        if (!categoryId.equals("")) {
            params.putString("category", categoryId);
        }
        if (mLoginInfo != null) {
            params.putString("userid", String.valueOf(mLoginInfo.getUserid()));
        }

        postRequest("article", "getlisting", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    DataList dataList = new DataList();
                    // On success, data is the raw JSON string from postRequest, hence the cast.
                    String listJstr = getDataList((String) data, dataList);

                    Gson gson = new Gson();
                    List<ArticleDetail> list = gson.fromJson(listJstr, new TypeToken<List<ArticleDetail>>() {
                    }.getType());
                    dataList.dataList = list;
                    data = dataList;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Decodes the detail into ArticleDetail on success; the userid is added only for a logged-in
     * user.
     */
    public void getZixunDetail(long contentId, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("contentid", String.valueOf(contentId));
        if (mLoginInfo != null) {
            params.putString("userid", String.valueOf(mLoginInfo.getUserid()));
        }
        postRequest("article", "getdetail1", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    ArticleDetail info = gson.fromJson((String) data, ArticleDetail.class);
                    data = info;

                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Besides returning the category list, sets AppSetting.mCategoryList. A logged-in user gets
     * the server's categoryid, with null or the text "null" turned into an empty string. An
     * anonymous user gets the locally saved category_pref value.
     */
    public void getZixunCategory(final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        if (mLoginInfo != null) {
            params.putString("userid", String.valueOf(mLoginInfo.getUserid()));
        }
        postRequest("article", "getcategory", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {
                    // Starts empty so that, if the JSON cannot be read, Gson decodes "" to null
                    // and the listener receives success with null data.
                    String jstr = "";
                    try {
                        JSONObject jObj = new JSONObject((String) data);
                        String selectCat = jObj.getString("categoryid");
                        if (mLoginInfo != null) {
                            if (selectCat != null && !selectCat.equals("null")) {
                                AppSetting.mCategoryList = selectCat;
                            } else {
                                AppSetting.mCategoryList = "";
                            }
                        } else {
                            AppSetting.mCategoryList = SharedPreferencesHelper.getInstance(AppSetting.context).getString("category_pref", "");
                        }
                        jstr = jObj.getString("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    List<ZixunCategory> list = gson.fromJson(jstr, new TypeToken<List<ZixunCategory>>() {
                    }.getType());
                    data = list;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Runs the four fetches one after another on a worker thread. Status 1 is reported when
     * getWeatherSK returns true, otherwise 0, whatever the forecast fetch returned. The listener
     * must not be null, since onPostExecute calls it without a check.
     */
    public void getCityWeather(final OnAppRequestFinished listener, final String cityId, final Context context) {

        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... arg0) {

                boolean skSuccess = getWeatherSK(cityId);
                getWeatherFR(cityId, context);
                getWeatherIndex(cityId);
                getWeatherWarn(cityId);
                return skSuccess;
            }

            @Override
            protected void onPostExecute(Object result) {
                int status = 0;
                // result is the Boolean returned by doInBackground, hence the cast.
                if ((Boolean) result) {
                    status = 1;
                }
                listener.onAppRequestFinished(status, null, null);
            }

        }.execute();
    }

    /**
     * Blocking GET that decodes the body as GBK and joins lines without separators. Protocol and
     * I/O errors are swallowed, so the caller gets an empty or partial string instead of an
     * exception. The client is shut down in finally on every path. Android forbids this network
     * call on the main thread, so it must run on a worker.
     */
    private String queryUrl(String url) {
        HttpClient client = new DefaultHttpClient();
        StringBuilder builder = new StringBuilder();
        HttpGet get = new HttpGet(url);
        try {
            HttpResponse response = client.execute(get);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent(), "gbk"));
            String line = reader.readLine();
            while (line != null) {
                builder.append(line);
                line = reader.readLine();
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            client.getConnectionManager().shutdown();
        }
        return builder.toString();
    }

    private boolean getWeatherWarn(String cityId) {


        return true;
    }

    private boolean getWeatherIndex(String cityId) {

        return true;
    }

    private boolean getWeatherSK(String cityId) {

        return true;
    }

    /**
     * Builds the feed id by dropping the first character of cityId and appending "00": "X12345"
     * becomes "1234500". Reads the fl array of the first element of the reply, decodes it as
     * ForecastItem_new and saves it. A reply without that array shows a toast and returns false.
     */
    private boolean getWeatherFR(String cityId, Context context) {
        String url = "http://data.forecast-feed.example/getdata/getweixinbycid?cid=" + cityId.substring(1, cityId.length()) + "00";


        boolean frSuccess = true;
        String json = queryUrl(url);
        JSONArray forecast = null;
        try {
            // A reply that is empty, is not an array or lacks fl throws JSONException, which
            // leaves forecast null.
            forecast = new JSONArray(json).getJSONObject(0).getJSONArray("fl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The toString check passes for any non-null array, so an empty "[]" is saved as an empty
        // list and counts as success.
        if (forecast != null && !TextUtils.isEmpty(forecast.toString())) {

            String listJstr = forecast.toString();
            Gson gson = new Gson();
            List<ForecastItem_new> list = gson.fromJson(listJstr, new TypeToken<List<ForecastItem_new>>() {
            }.getType());

            try {
                DataUtils.saveData(context, cityId + "cf", list);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Runs on a worker thread, so the toast is shown from the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppSetting.context, "无数据", Toast.LENGTH_SHORT).show();
                }
            });
            frSuccess = false;
        }


        return frSuccess;
    }

    /**
     * Decodes a list of IndexAdItem on success and substitutes a fixed failure text when msg is
     * null.
     */
    public void getIndexAd(final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        postRequest("index", "indexad", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    List<IndexAdItem> list = gson.fromJson((String) data, new TypeToken<List<IndexAdItem>>() {
                    }.getType());
                    data = list;
                }
                if (msg == null) {
                    msg = "接口调用失败";
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Uploads a post with one image as a multipart form, building the app, class and sign fields
     * by hand because postRequest only takes a Bundle. The image part is attached every time, even
     * for an empty path. The listener receives the scene_id from data rather than the whole
     * payload.
     */
    public void fabuShijing(String subject, String content, String imagePath, String author, String phone,
                            String areaId, final OnAppRequestFinished listener) {
        String app = "cas";
        String cls = "addissue";

        HashMap<String, String> params = new HashMap<String, String>();

        int userid = 0;
        if (mLoginInfo != null) {
            userid = mLoginInfo.getUserid();
        }
        params.put("userid", String.valueOf(userid));
        params.put("subject", subject);
        params.put("content", content);
        params.put("author", author);
        params.put("phone", phone);
        params.put("area_id", areaId);
        params.put("app", app);
        params.put("class", cls);
        try {
            params.put("sign", MD5.getMD5(app, cls));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // FileInfo describes the part sent under the form name "image"; its file name and type are
        // fixed whatever the source file is.
        JsonServer.FileInfo fi = new JsonServer.FileInfo();
        Map<String, JsonServer.FileInfo> paramsFiles = new HashMap<String, JsonServer.FileInfo>();
        fi.fileName = "image.jpg";
        fi.filePath = imagePath;
        fi.fileType = "image/jpeg";
        paramsFiles.put("image", fi);

        JsonServer.getInstance().postMultiForm("http://m.weather-news.example/api", params, paramsFiles,
                new OnRequestFinishedListener() {

                    @Override
                    public void onRequestFinished(String jsonStr) {
                        // Same envelope handling as postRequest, plus one more step that parses
                        // data again to extract scene_id.
                        int status = REQUEST_NO_NETWORK;
                        String message = "与服务器通信失败";
                        JSONObject jObj;
                        String data = null;
                        String result = null;
                        try {
                            jObj = new JSONObject(jsonStr);
                            status = Integer.valueOf(jObj.getString(TAG_STATUS));
                            message = jObj.getString(TAG_MSG);
                            data = jObj.getString(TAG_DATA);
                            // If data is not a JSON object or lacks scene_id, the parsed status
                            // and message are still reported but result stays null.
                            JSONObject jObj1 = new JSONObject(data);
                            result = jObj1.getString("scene_id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (listener != null) {
                            listener.onAppRequestFinished(status, message, result);
                        }
                    }

                });
    }

    /**
     * Decodes the page detail into MoreAboutUs on success.
     */
    public void getAboutUs(final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        postRequest("page", "getdetail", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    MoreAboutUs info = gson.fromJson((String) data, MoreAboutUs.class);
                    data = info;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Sends articleid and the current userid, 0 when logged out, to the addfavorite call and
     * passes the raw reply through.
     */
    public void zan(long articleid, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        int userid = 0;
        if (mLoginInfo != null) {
            userid = mLoginInfo.getUserid();
        }
        params.putString("userid", String.valueOf(userid));
        params.putString("articleid", String.valueOf(articleid));

        postRequest("cas", "addfavorite", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Same request shape as zan but posted to addcollect; deleteCollect sends the same parameters
     * to undo it.
     */
    public void addcollect(long articleid, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        int userid = 0;
        if (mLoginInfo != null) {
            userid = mLoginInfo.getUserid();
        }
        params.putString("userid", String.valueOf(userid));
        params.putString("articleid", String.valueOf(articleid));

        postRequest("cas", "addcollect", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Requests a code for email and decodes the reply into PinCode on success.
     */
    public void getpincode(String email, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("email", email);

        postRequest("cas", "code", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    PinCode info = gson.fromJson((String) data, PinCode.class);
                    data = info;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Sends email and code for checking; on success the reply decodes into PinCode, the same type
     * getpincode returns.
     */
    public void checkCode(String email, String code, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("email", email);
        params.putString("code", code);
        postRequest("cas", "checkcode", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    PinCode info = gson.fromJson((String) data, PinCode.class);

                    data = info;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Takes userid from the argument rather than from mLoginInfo and passes the raw reply through.
     */
    public void resetpsw(int userid, String password, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("userid", String.valueOf(userid));
        params.putString("password", password);

        postRequest("cas", "resetpwd", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Sends the feedback text with the current userid, or 0 when logged out.
     */
    public void addFeedback(String content, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        int userid = 0;
        if (mLoginInfo != null) {
            userid = mLoginInfo.getUserid();
        }
        params.putString("userid", String.valueOf(userid));
        params.putString("content", content);

        postRequest("cas", "addfeedback", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Collected articles are the "cas" case of getMyGeneralList, so the userid is sent and the
     * category value 0 is not used.
     */
    public void getMyFavoriteList(int page, final OnAppRequestFinished listener) {

        getMyGeneralList(0, "cas", "getmycollectlisting", page, listener);
    }

    /**
     * type chooses the filter: "cas" sends the current userid, and any other type sends categoryId
     * instead. Results decode as FavoriteItem whatever method is named.
     */
    public void getMyGeneralList(int categoryId, String type, String method, int page,
                                 final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("page", String.valueOf(page));
        params.putString("perpage", String.valueOf(PER_PAGE_COUNT));
        if (TextUtils.equals(type, "cas")) {
            int userid = 0;
            if (mLoginInfo != null) {
                userid = mLoginInfo.getUserid();
            }
            params.putString("userid", String.valueOf(userid));
        } else {
            params.putString("category", String.valueOf(categoryId));
        }

        postRequest(type, method, params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    DataList dataList = new DataList();
                    String listJstr = getDataList((String) data, dataList);

                    Gson gson = new Gson();
                    List<FavoriteItem> list = gson.fromJson(listJstr, new TypeToken<List<FavoriteItem>>() {
                    }.getType());
                    dataList.dataList = list;
                    data = dataList;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Like fabuShijing, but adds a title and a user_type taken from LoginInfo, with both userid
     * and user_type 0 when logged out. The image part is attached only when imagePath is
     * non-empty. The listener receives the contentid from data.
     */
    public void contribute(String author, String phone, String title, String content, String imagePath,
                           final OnAppRequestFinished listener) {
        String app = "cas";
        String cls = "addcontribute";
        int userType = 0;
        HashMap<String, String> params = new HashMap<String, String>();

        int userid = 0;
        if (mLoginInfo != null) {
            userid = mLoginInfo.getUserid();
            userType = mLoginInfo.getType();
        }
        params.put("userid", String.valueOf(userid));
        params.put("title", title);
        params.put("content", content);
        params.put("author", author);
        params.put("phone", phone);
        params.put("user_type", String.valueOf(userType));
        params.put("app", app);
        params.put("class", cls);
        try {
            params.put("sign", MD5.getMD5(app, cls));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        JsonServer.FileInfo fi = new JsonServer.FileInfo();
        Map<String, JsonServer.FileInfo> paramsFiles = new HashMap<String, JsonServer.FileInfo>();
        // An empty path leaves paramsFiles empty, so the request carries only form fields.
        if (imagePath.length() != 0) {
            fi.fileName = "image.jpg";
            fi.filePath = imagePath;
            fi.fileType = "image/jpeg";
            paramsFiles.put("image", fi);
        }

        JsonServer.getInstance().postMultiForm("http://m.weather-news.example/api", params, paramsFiles,
                new OnRequestFinishedListener() {

                    @Override
                    public void onRequestFinished(String jsonStr) {
                        int status = REQUEST_NO_NETWORK;
                        String message = "与服务器通信失败";
                        JSONObject jObj;
                        String data = null;
                        String result = null;
                        JSONObject jObj1;
                        try {
                            jObj = new JSONObject(jsonStr);
                            status = Integer.valueOf(jObj.getString(TAG_STATUS));
                            message = jObj.getString(TAG_MSG);
                            data = jObj.getString(TAG_DATA);
                            jObj1 = new JSONObject(data);
                            result = jObj1.getString("contentid");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (listener != null) {
                            listener.onAppRequestFinished(status, message, result);
                        }
                    }

                });
    }

    /**
     * Public scene list paged by PER_PAGE_COUNT and decoded as SceneItem inside a DataList.
     */
    public void getSceneList(int page, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("page", String.valueOf(page));
        params.putString("perpage", String.valueOf(PER_PAGE_COUNT));

        postRequest("weather", "getscenelisting", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    DataList dataList = new DataList();
                    String listJstr = getDataList((String) data, dataList);

                    Gson gson = new Gson();
                    List<SceneItem> list = gson.fromJson(listJstr, new TypeToken<List<SceneItem>>() {
                    }.getType());
                    dataList.dataList = list;
                    data = dataList;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Same paging and decoding as getSceneList, filtered by area_id.
     */
    public void getSceneByArea(int page, String areaId, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("page", String.valueOf(page));
        params.putString("perpage", String.valueOf(PER_PAGE_COUNT));
        params.putString("area_id", areaId);

        postRequest("weather", "getscenebyarea", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    DataList dataList = new DataList();
                    String listJstr = getDataList((String) data, dataList);

                    Gson gson = new Gson();
                    List<SceneItem> list = gson.fromJson(listJstr, new TypeToken<List<SceneItem>>() {
                    }.getType());
                    dataList.dataList = list;
                    data = dataList;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Decodes one scene into SceneDetail on success.
     */
    public void getSceneDetail(String sceneId, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("id", sceneId);

        postRequest("weather", "getscenedetail", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    SceneDetail info = gson.fromJson((String) data, SceneDetail.class);
                    data = info;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Lists the current user's own posts, sending userid 0 when logged out; items decode as
     * SceneItem like the public lists.
     */
    public void getMySceneList(int page, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        int userid = 0;
        if (mLoginInfo != null) {
            userid = mLoginInfo.getUserid();
        }
        params.putString("userid", String.valueOf(userid));
        params.putString("page", String.valueOf(page));
        params.putString("perpage", String.valueOf(PER_PAGE_COUNT));

        postRequest("cas", "getmyissuelisting", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    DataList dataList = new DataList();
                    String listJstr = getDataList((String) data, dataList);

                    Gson gson = new Gson();
                    List<SceneItem> list = gson.fromJson(listJstr, new TypeToken<List<SceneItem>>() {
                    }.getType());
                    dataList.dataList = list;
                    data = dataList;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);

                }
            }
        });
    }

    /**
     * Decodes the service category list directly from data, with no paging wrapper.
     */
    public void getServiceCategory(final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        postRequest("service", "getcategory", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    List<ServiceCategoryItem> list = gson.fromJson((String) data,
                            new TypeToken<List<ServiceCategoryItem>>() {
                            }.getType());
                    data = list;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Service detail uses the same ArticleDetail bean as article detail.
     */
    public void getServiceDetail(long contentId, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("contentid", String.valueOf(contentId));
        postRequest("service", "getdetail", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    ArticleDetail detail = gson.fromJson((String) data, ArticleDetail.class);
                    data = detail;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Asks for a single page of up to 100 areas and reads only count from the wrapper, so
     * totalPages and totalRows keep their DataList defaults.
     */
    public void getSceneAreaList(final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("page", "1");
        params.putString("perpage", "100");
        postRequest("common", "area", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    DataList dataList = new DataList();
                    String jstr = "";
                    try {
                        JSONObject jObj = new JSONObject((String) data);
                        dataList.count = Integer.valueOf(jObj.getString("count"));
                        jstr = jObj.getString("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    List<SceneArea> list = gson.fromJson(jstr, new TypeToken<List<SceneArea>>() {
                    }.getType());
                    dataList.dataList = list;
                    data = dataList;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Updates the nickname and, when avatar is non-empty, uploads it as the avatar file part. The
     * listener receives a UserInfo decoded from data, or null if the reply cannot be parsed.
     * mLoginInfo is not updated here.
     */
    public void updateUser(String nickname, String avatar, final OnAppRequestFinished listener) {
        String app = "cas";
        String cls = "update";

        HashMap<String, String> params = new HashMap<String, String>();

        int userid = 0;
        if (mLoginInfo != null) {
            userid = mLoginInfo.getUserid();
        }
        params.put("userid", String.valueOf(userid));
        params.put("nickname", nickname);
        params.put("app", app);
        params.put("class", cls);
        try {
            params.put("sign", MD5.getMD5(app, cls));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        JsonServer.FileInfo fi = new JsonServer.FileInfo();
        Map<String, JsonServer.FileInfo> paramsFiles = new HashMap<String, JsonServer.FileInfo>();
        if (!avatar.equals("")) {
            fi.fileName = "image.jpg";
            fi.filePath = avatar;
            fi.fileType = "image/jpeg";
            paramsFiles.put("avatar", fi);
        }

        JsonServer.getInstance().postMultiForm("http://m.weather-news.example/api", params, paramsFiles,
                new OnRequestFinishedListener() {

                    @Override
                    public void onRequestFinished(String jsonStr) {
                        int status = REQUEST_NO_NETWORK;
                        String message = "与服务器通信失败";
                        JSONObject jObj;
                        String data = null;
                        UserInfo userinfo = null;
                        try {
                            jObj = new JSONObject(jsonStr);
                            status = Integer.valueOf(jObj.getString(TAG_STATUS));
                            message = jObj.getString(TAG_MSG);
                            data = jObj.getString(TAG_DATA);
                            Gson gson = new Gson();
                            userinfo = gson.fromJson(data, UserInfo.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (listener != null) {
                            listener.onAppRequestFinished(status, message, userinfo);
                        }
                    }

                });
    }

    /**
     * Removes an article from collections, using the same userid and articleid parameters as
     * addcollect.
     */
    public void deleteCollect(long articleid, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        int userid = 0;
        if (mLoginInfo != null) {
            userid = mLoginInfo.getUserid();
        }
        params.putString("userid", String.valueOf(userid));
        params.putString("articleid", String.valueOf(articleid));

        postRequest("cas", "deletecollect", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Asks for the version record of platform aphone and decodes it into Version.
     */
    public void getversion(final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("platform", "aphone");
        postRequest("wap", "getversion", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    Version version = gson.fromJson((String) data, Version.class);
                    data = version;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Identical to getversion except for the platform value.
     */
    public void getAppleVersion(final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("platform", "iphone");// iphone
        postRequest("wap", "getversion", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    Version version = gson.fromJson((String) data, Version.class);
                    data = version;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Same flow as login but posted to thirdlogin; success replaces the stored session.
     */
    public void remoteLogin(String uname, String pwd, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("username", uname);
        params.putString("password", pwd);
        params.putString("deviceid", AppSetting.mUserId);
        params.putString("channelid", AppSetting.mChannelId);

        postRequest("cas", "thirdlogin", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    LoginInfo info = gson.fromJson((String) data, LoginInfo.class);
                    mLoginInfo = info;
                    data = info;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Signs in with a name, avatar and third-party id through the thirdparty call; success
     * replaces the stored session, as login does.
     */
    public void thirdlogin(String uname, String avatar, String thirdid, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("username", uname);
        params.putString("avatar", avatar);
        params.putString("thirdid", thirdid);
        params.putString("deviceid", AppSetting.mUserId);
        params.putString("channelid", AppSetting.mChannelId);

        postRequest("cas", "thirdparty", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    LoginInfo info = gson.fromJson((String) data, LoginInfo.class);
                    mLoginInfo = info;
                    data = info;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Paged push messages decoded as PushItem; device_type is fixed at "2" here and in
     * getPushDetail.
     */
    public void getPushMessageList(int page, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("page", String.valueOf(page));
        params.putString("perpage", String.valueOf(PER_PAGE_COUNT));
        params.putString("device_type", "2");

        postRequest("push", "getpushbyuserid", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    DataList dataList = new DataList();
                    String listJstr = getDataList((String) data, dataList);

                    Gson gson = new Gson();
                    List<PushItem> list = gson.fromJson(listJstr, new TypeToken<List<PushItem>>() {
                    }.getType());
                    dataList.dataList = list;
                    data = dataList;
                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

    /**
     * Decodes one push message into PushDetail, looked up by push_content_id.
     */
    public void getPushDetail(long contentId, final OnAppRequestFinished listener) {

        Bundle params = new Bundle();
        params.putString("push_content_id", String.valueOf(contentId));
        params.putString("device_type", "2");

        postRequest("push", "getpushbyid", params, new OnPostRequestFinished() {

            @Override
            public void onPostRequestFinished(int status, String msg, Object data) {

                if (status == REQUEST_SUCCESS) {

                    Gson gson = new Gson();
                    PushDetail info = gson.fromJson((String) data, PushDetail.class);
                    data = info;

                }
                if (listener != null) {
                    listener.onAppRequestFinished(status, msg, data);
                }
            }
        });
    }

}
