/*
 * Runs a city search off the main thread by building a query from four of the eight execute
 * arguments and handing the server's raw answer text to onPostExecute; no parsing happens here.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Searches the weather-data server's cities. execute takes eight values: the third is an area id,
 * the sixth a name (or part of one), the last two the offset and the count of records; the other
 * filters are left empty by every caller and not sent. GET /city/search?areaId=..&name=..&offset=..
 * &count=.. answers {"data": {"total": n, "records": [{"areaId": .., "nameZh": ..}]}};
 * onPostExecute gets the text, "" when there is none.
 */
public class CitySearchAsyncTask2 extends AsyncTask<Object, Void, String> {

    protected final Context mContext;

    public CitySearchAsyncTask2(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        // Only indices 2, 5, 6 and 7 are read, so execute must get at least eight values or this
        // throws ArrayIndexOutOfBoundsException; each value is turned to text and URL-encoded,
        // with null becoming an empty parameter, e.g. offset 20 and count 10 give
        // &offset=20&count=10.
        String json = WeatherDataClient.get("/city/search?areaId=" + WeatherDataClient.encode(params[2])
                + "&name=" + WeatherDataClient.encode(params[5])
                + "&offset=" + WeatherDataClient.encode(params[6])
                + "&count=" + WeatherDataClient.encode(params[7]));
        // A failed request maps to the empty string, so onPostExecute never sees null.
        return json == null ? "" : json;
    }
}
