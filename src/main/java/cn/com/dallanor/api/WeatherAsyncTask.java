/*
 * Fetches and parses one city's weather on a background thread, turning both network failure and
 * unparsable text into a null result.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;

/**
 * Fetches one city's weather: execute(areaId, language). onPostExecute gets the Weather, or null
 * when it could not be had.
 */
public class WeatherAsyncTask extends AsyncTask<String, Void, Weather> {

    protected final Context mContext;

    public WeatherAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Weather doInBackground(String... params) {
        // params[0] is the area id and params[1] the language; both are URL-encoded, and fewer
        // than two arguments throw.
        String json = WeatherDataClient.get("/weather?areaId=" + WeatherDataClient.encode(params[0])
                + "&lang=" + WeatherDataClient.encode(params[1]));
        if (json == null) {
            return null;
        }
        try {
            return new Weather(json);
        } catch (JSONException e) {
            Log.e("WeatherAsyncTask", "bad answer", e);
            return null;
        }
    }
}
