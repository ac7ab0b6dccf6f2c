/*
 * Maps numeric weather and wind-force codes to words through a table filled once in the static
 * block and a fixed array. Both lookups parse the code as an integer first, which is why "07" and
 * "7" give the same word.
 */
package cn.com.dallanor.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the weather-data server's codes into words: weather phenomenon codes ("00" 晴, "01" 多云,
 * ...) and wind force codes ("0" 微风, "1" 3-4级, ...). Codes may come with or without a leading
 * zero; an empty or unknown code gives "". Only Chinese words are known, for every language.
 */
public class WeatherParseUtil {

    /**
     * Keyed by the integer value of a code: 0 to 32 come from WEATHER_00_32 by position, the rest
     * are added one by one.
     */
    private static final Map<Integer, String> WEATHER = new HashMap<Integer, String>();

    private static final String[] WEATHER_00_32 = {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹",
            "雨夹雪", "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪",
            "暴雪", "雾", "冻雨", "沙尘暴", "小到中雨", "中到大雨", "大到暴雨", "暴雨到大暴雨",
            "大暴雨到特大暴雨", "小到中雪", "中到大雪", "大到暴雪", "浮尘", "扬沙", "强沙尘暴", "浓雾"};

    private static final String[] WIND_FORCE = {"微风", "3-4级", "4-5级", "5-6级", "6-7级", "7-8级",
            "8-9级", "9-10级", "10-11级", "11-12级"};

    static {
        // Array position is the code, so inserting or removing an entry in WEATHER_00_32 shifts
        // every later code.
        for (int i = 0; i < WEATHER_00_32.length; i++) {
            WEATHER.put(i, WEATHER_00_32[i]);
        }
        WEATHER.put(49, "强浓雾");
        WEATHER.put(53, "霾");
        WEATHER.put(54, "中度霾");
        WEATHER.put(55, "重度霾");
        WEATHER.put(56, "严重霾");
        WEATHER.put(57, "大雾");
        WEATHER.put(58, "特强浓雾");
        WEATHER.put(99, "无");
        WEATHER.put(301, "雨");
        WEATHER.put(302, "雪");
    }

    public static String parseWeather(String code, String language) {
        // A code that fails to parse gives -1, which has no entry, so the result is "";
        // surrounding spaces are trimmed, so " 53 " is looked up as 53.
        int c = toInt(code);
        String word = WEATHER.get(c);
        return word == null ? "" : word;
    }

    public static String parseWindForce(String code, String language) {
        int c = toInt(code);
        // Only indices 0 to 9 are valid; "10" or an unparsable code (-1) fall outside and give "".
        return (c >= 0 && c < WIND_FORCE.length) ? WIND_FORCE[c] : "";
    }

    private static int toInt(String code) {
        try {
            return code == null ? -1 : Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
