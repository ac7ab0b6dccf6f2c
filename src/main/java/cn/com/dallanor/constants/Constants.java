/*
 * Compile-time constants for the weather requests: the base URL that every request path is
 * appended to, and the language codes passed as lang.
 */
package cn.com.dallanor.constants;

/**
 * Settings of the weather-data server the api tasks fetch from.
 */
public class Constants {

    /** Host of the weather-data server (weather, city search, location by address). */
    public static final String WEATHER_DATA_HOST = "http://weather-data.example";

    /** Languages the weather-data server answers in. */
    public static final class Language {
        public static final String ZH_CN = "zh_cn";
    }
}
