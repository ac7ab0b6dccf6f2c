/*
 * Wraps the parsed answer of a weather request and gives read access to its sections by their
 * one-letter keys, returning null instead of throwing when a section is absent. Per-day sections
 * are looked up by a 1-based day number through dayOf, which wraps the chosen day in a one-element
 * array. Index lookups filter the "i" array by the caller's list of codes and reorder it to match.
 */
package cn.com.dallanor.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One city's weather as the weather-data server answers GET /weather?areaId=..&lang=..:
 * <pre>
 * {"areaId": "101010100",
 *  "l": {"l1".."l5": 25 hourly values joined by "|" (temperature, humidity %, wind force,
 *        wind direction code, weather code), "l7": publish time "HH:mm", "l8": background image URL},
 *  "k": {"k3": 25 hourly AQI values joined by "|"},
 *  "w": [{"w1": province, "w2": city, "w5": warning type, "w7": warning level,
 *         "w8": "yyyy-MM-dd HH:mm", "w9": text}],
 *  "f": [7 days {"fa": day code, "fb": night code, "fc": max, "fd": min,
 *         "fe": day wind direction, "ff": night wind direction, "fg": wind force code}],
 *  "t": [7 days {"t1": "yyyyMMdd", "t4": week day}],
 *  "i": [{"i1": index code, "i2": name, "i4": brief, "i5": text}]}
 * </pre>
 * Days count from 1 (today).
 */
public class Weather {

    private final JSONObject mJson;

    /**
     * Parses the whole text once; malformed JSON throws here, so a built Weather always holds an
     * object.
     */
    public Weather(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    public JSONObject getWeatherFactInfo() {
        return mJson.optJSONObject("l");
    }

    public JSONObject getAirQualityInfo() {
        return mJson.optJSONObject("k");
    }

    public JSONArray getWarningInfo() {
        return mJson.optJSONArray("w");
    }

    /** Day i's forecast as the first element of an array, or null when the answer has no day i. */
    public JSONArray getWeatherForecastInfo(int day) {
        return dayOf("f", day);
    }

    /** Day i's date and week day as the first element of an array, or null. */
    public JSONArray getTimeInfo(int day) {
        return dayOf("t", day);
    }

    /** The indices among codes, in the order of codes; null when the answer has none. */
    public JSONArray getIndexInfo(Context context, String[] codes, String language) {
        JSONArray all = mJson.optJSONArray("i");
        if (all == null) {
            return null;
        }
        JSONArray result = new JSONArray();
        // The outer loop over codes keeps the caller's order; every item whose i1 matches is
        // added, so duplicate codes or repeated items give repeated entries and an unknown code
        // adds nothing.
        for (String code : codes) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.optJSONObject(i);
                if (item != null && code.equals(item.optString("i1"))) {
                    result.put(item);
                }
            }
        }
        return result;
    }

    /**
     * Day 1 maps to index 0; day 0, a negative day or a day past the end gets null from
     * optJSONObject, e.g. day 8 against 7 days gives null, as does a missing key.
     */
    private JSONArray dayOf(String key, int day) {
        JSONArray days = mJson.optJSONArray(key);
        JSONObject item = days == null ? null : days.optJSONObject(day - 1);
        return item == null ? null : new JSONArray().put(item);
    }
}
