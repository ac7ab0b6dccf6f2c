/*
 * Looks up the device's city with one GET on a background thread and passes the unparsed answer to
 * onPostExecute.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Asks the weather-data server which city this device's address is in: GET /geoip answers
 * {"cityId": "..."}. onPostExecute gets the answer text, "" when there is none.
 */
public class GeoIPAsyncTask extends AsyncTask<Void, Void, String> {

    protected final Context mContext;

    public GeoIPAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String json = WeatherDataClient.get("/geoip");
        // Null from the client, meaning a failure or a non-200 status, becomes "", so callers test
        // for empty text rather than null.
        return json == null ? "" : json;
    }
}
