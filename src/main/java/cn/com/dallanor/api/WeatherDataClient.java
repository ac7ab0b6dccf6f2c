/*
 * Performs blocking GETs against the configured weather-data host and returns the body as UTF-8
 * text or null, and URL-encodes query values for the callers. Every request opens its own
 * connection and disconnects it in finally.
 */
package cn.com.dallanor.api;

import android.util.Log;

import cn.com.dallanor.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * GETs a path of the weather-data server; the tasks call it off the main thread.
 */
class WeatherDataClient {

    /** The answer's text, or null when the request failed or was not answered with 200. */
    static String get(String pathAndQuery) {
        HttpURLConnection conn = null;
        try {
            // pathAndQuery is appended unchanged, so it must start with "/" and its values must
            // already be passed through encode.
            conn = (HttpURLConnection) new URL(Constants.WEATHER_DATA_HOST + pathAndQuery).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns null before the body is read; the finally still
            // disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // Copies until read reports end of stream; the whole body is held in memory before it
            // is decoded.
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("WeatherDataClient", pathAndQuery, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Null becomes an empty value; anything else goes through String.valueOf first, so 20 becomes
     * "20" and a space in a name becomes "+".
     */
    static String encode(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
