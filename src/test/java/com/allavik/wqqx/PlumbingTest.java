/*
 * Exercises the lower layers: the stub server's check of the sign on form posts, the status
 * returned when no server answers, queryWeather storing current conditions, forecast, indices and
 * warnings under keys made of a prefix and the city code, what happens on a bad temperature or a
 * broken warning, rebuilding an outdated cache database, and WeatherParseUtil's code-to-word
 * lookups.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import cn.com.dallanor.api.WeatherParseUtil;
import cn.com.dallanor.constants.Constants;

import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.JsonServer;
import com.allavik.wqqx.server.bean.ForecastItem;
import com.allavik.wqqx.server.bean.Indices;
import com.allavik.wqqx.server.bean.WarnItem;
import com.allavik.wqqx.server.bean.WeatherFact;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.MD5;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlumbingTest extends TestSupport {

    @Test
    public void onlyTheRightSignIsAnswered() throws Exception {
        // Only the MD5 of app and class is accepted as the sign; any other sign gets status 1.
        assertEquals(1, post("page", "getdetail", "0123456789abcdef0123456789abcdef").getInt("status"));
        assertEquals(AppServer.REQUEST_SUCCESS, post("page", "getdetail", MD5.getMD5("page", "getdetail")).getInt("status"));
    }

    @Test
    public void noAnswerIsStatusMinus2() {
        // With the server stopped, the callback gets REQUEST_NO_NETWORK and the message
        // "与服务器通信失败".
        server.stop();
        final List<Object[]> result = new ArrayList<Object[]>();
        AppServer.getInstance().getAboutUs((status, msg, data) -> result.add(new Object[] {status, msg}));
        waitUntil(() -> !result.isEmpty());
        assertEquals(AppServer.REQUEST_NO_NETWORK, result.get(0)[0]);
        assertEquals("与服务器通信失败", result.get(0)[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryWeatherStoresTheStubsWeather() {
        queryWeather("101010100");
        // Each part of the weather is kept in DataUtils under its prefix followed by the city
        // code.
        WeatherFact fact = (WeatherFact) DataUtils.readData(app, "fact101010100");
        assertEquals("16", fact.getTemp());
        assertEquals("00", fact.getIcon());
        assertEquals("85", fact.getAqi());
        assertEquals("28", fact.getHumidity());

        List<ForecastItem> cf = (List<ForecastItem>) DataUtils.readData(app, "cf101010100");
        assertEquals(7, cf.size());
        // The forecast covers 7 days, starting today in yyyyMMdd form.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), cf.get(0).getDate());
        assertEquals("21", cf.get(0).getMaxTemp());
        assertEquals("9", cf.get(0).getMinTemp());
        assertEquals("4-5级", cf.get(0).getWind());

        List<Indices> indices = (List<Indices>) DataUtils.readData(app, "indices101010100");
        assertEquals(16, indices.size());
        assertEquals("晨练指数", indices.get(0).getName());
        assertEquals("较不宜", indices.get(0).getBrief());
        assertEquals("2", indices.get(0).getLevel());

        List<WarnItem> warnings = (List<WarnItem>) DataUtils.readData(app, "warning101010100");
        assertEquals("北京市大风蓝色预警", warnings.get(0).getTitle());
        assertEquals("蓝色大风", warnings.get(0).getType());

        // The second city's weather has no warnings, so nothing is stored under its warning key.
        queryWeather("101020100");
        assertTrue(DataUtils.hasData(app, "fact101020100"));
        assertFalse(DataUtils.hasData(app, "warning101020100"));
    }

    @Test
    public void weatherWithoutATemperatureIsStoredAndABrokenWarningIsReported() {
        JsonObject beijing = server.data("weather").getAsJsonObject("weather").getAsJsonObject("101010100");
        // A non-numeric "dt" still lets the current conditions be stored, with a null temperature.
        beijing.getAsJsonObject("now").addProperty("dt", "?");
        queryWeather("101010100");
        assertNull(((WeatherFact) DataUtils.readData(app, "fact101010100")).getTemp());

        // Removing w9 from the first warning makes queryWeather report -1; -100 marks that no
        // callback has arrived yet.
        beijing.getAsJsonArray("warnings").get(0).getAsJsonObject().remove("w9");
        int[] status = {-100};
        AppServer.getInstance().queryWeather("101010100", app, (s, msg, data) -> status[0] = s);
        waitUntil(() -> status[0] != -100);
        assertEquals(-1, status[0]);
    }

    @Test
    public void theCacheOfAnOlderVersionIsRebuilt() {
        // A database at version 16 with a bare article_list table must be rebuilt when the
        // provider opens it, leaving an empty table that can be queried.
        SQLiteDatabase old = app.openOrCreateDatabase("news_list.db", 0, null);
        old.execSQL("create table article_list (contentid BIGINT PRIMARY KEY ,title TEXT)");
        old.setVersion(16);
        old.close();
        assertEquals(0, count(AppConstants.ARTICLE_LIST.ARTICLE_LIST_URI));
    }

    @Test
    public void weatherCodesToWords() {
        // Codes match with or without a leading zero; unknown or empty codes give an empty string,
        // as does wind force 10, while force 0 gives "微风".
        assertEquals("小雨", WeatherParseUtil.parseWeather("07", Constants.Language.ZH_CN));
        assertEquals("小雨", WeatherParseUtil.parseWeather("7", Constants.Language.ZH_CN));
        assertEquals("霾", WeatherParseUtil.parseWeather("53", Constants.Language.ZH_CN));
        assertEquals("", WeatherParseUtil.parseWeather("77", Constants.Language.ZH_CN));
        assertEquals("", WeatherParseUtil.parseWeather("", Constants.Language.ZH_CN));
        assertEquals("微风", WeatherParseUtil.parseWindForce("0", Constants.Language.ZH_CN));
        assertEquals("", WeatherParseUtil.parseWindForce("10", Constants.Language.ZH_CN));
    }

    /**
     * Posts a form with app, class and sign through JsonServer, waits for the raw answer and
     * parses it as JSON.
     */
    private JSONObject post(String app, String cls, String sign) throws Exception {
        Bundle params = new Bundle();
        params.putString("app", app);
        params.putString("class", cls);
        params.putString("sign", sign);
        final String[] answer = new String[1];
        JsonServer.getInstance().postForm(params, "http://m.weather-news.example/api", s -> answer[0] = s);
        waitUntil(() -> answer[0] != null);
        return new JSONObject(answer[0]);
    }
}
