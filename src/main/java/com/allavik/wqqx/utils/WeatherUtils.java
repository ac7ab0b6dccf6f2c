/*
 * Turns weather condition codes given as numeric strings into drawable ids, wind-direction codes
 * into localized text, and compact date strings into short month-day text. Both icon lookups parse
 * their code with s2Short, so unparsable text becomes -1 and falls into each lookup's default
 * branch. loadWeatherImage takes the day or night choice from its caller. getStaticWeatherImageId
 * reads it from the device clock through isNight, so its result for code 0 and for unlisted values
 * depends on the hour of the call.
 */
package com.allavik.wqqx.utils;

import android.text.TextUtils;
import android.util.Log;

import com.allavik.wqqx.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherUtils {
    /**
     * Day icons indexed by weather code; an entry's position is its code, so the entries must stay
     * in code order, and the 0..31 bounds in loadWeatherImage match this array's length of 32.
     */
    private static int[] dayPic =
            {R.drawable.w_00, R.drawable.w_01, R.drawable.w_02, R.drawable.w_03,
             R.drawable.w_04, R.drawable.w_05, R.drawable.w_06,
             R.drawable.w_07, R.drawable.w_08, R.drawable.w_09,
             R.drawable.w_10, R.drawable.w_11, R.drawable.w_12,
             R.drawable.w_13, R.drawable.w_14, R.drawable.w_15,
             R.drawable.w_16, R.drawable.w_17, R.drawable.w_18,
             R.drawable.w_19, R.drawable.w_20, R.drawable.w_21,
             R.drawable.w_22, R.drawable.w_23, R.drawable.w_24,
             R.drawable.w_25, R.drawable.w_26, R.drawable.w_27,
             R.drawable.w_28, R.drawable.w_29, R.drawable.w_30,
             R.drawable.w_31};

    /**
     * Night counterpart of dayPic with the same 32 positions; only codes 0, 1, 3 and 13 point at
     * separate _n images, and the rest reuse the day drawables, so code 13 at night gives w_13_n
     * while code 14 gives w_14 either way.
     */
    private static int[] nightPic =
            {R.drawable.w_00_n, R.drawable.w_01_n, R.drawable.w_02, R.drawable.w_03_n,
             R.drawable.w_04, R.drawable.w_05, R.drawable.w_06,
             R.drawable.w_07, R.drawable.w_08, R.drawable.w_09,
             R.drawable.w_10, R.drawable.w_11, R.drawable.w_12,
             R.drawable.w_13_n, R.drawable.w_14, R.drawable.w_15,
             R.drawable.w_16, R.drawable.w_17, R.drawable.w_18,
             R.drawable.w_19, R.drawable.w_20, R.drawable.w_21,
             R.drawable.w_22, R.drawable.w_23, R.drawable.w_24,
             R.drawable.w_25, R.drawable.w_26, R.drawable.w_27,
             R.drawable.w_28, R.drawable.w_29, R.drawable.w_30,
             R.drawable.w_31};

	/**
	 * Returns a drawable id for a weather code. Codes 0..31 come from the table and 53 has its own
	 * image. Any other number, and text that is no number, falls back to entry 0; null or empty
	 * input returns 0.
	 */
	public static int loadWeatherImage(String code, boolean isDay) {
		// Null is caught by the second test before length() is called.
		if (code == "" || code == null || code.length() == 0) {
			Log.e("loadWeatherImage", "invalid code");
			return 0;
		}
		// s2Short rounds decimal strings and yields -1 for text it cannot parse, so "13.6" becomes
		// 14 and "abc" becomes -1, which then takes the default branch below.
		int index = s2Short(code);
        try {
            if (isDay) {
                if (index >= 0 && index <= 31) {
                    return dayPic[index];
                } else if (index == 53) {
                    // Code 53 sits outside the table and uses one image for both day and night.
                    return R.drawable.w_53;
                } else {
                    AppUtils.loge("loadWeatherImage", "invalid code, use default");
                    return dayPic[0];
                }
            } else {
                if (index >= 0 && index <= 31) {
                    return nightPic[index];
                } else if (index == 53) {
                    return R.drawable.w_53;
                } else {
                    AppUtils.loge("loadWeatherImage", "invalid code, use default");
                    return nightPic[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Reached only if a lookup throws, since every branch inside the try returns and the
		// bounds checks keep array indexes within 0..31.
		return 0;
	}

    /**
     * Turns a wind direction code 0..9 into its label wind0..wind9; any other value, negative ones
     * included, gets the wind0 label. The text is read through the shared AppSetting.context,
     * which must be set before this is called.
     */
    public static final String getWindDir(short direct) {
        String result = "";

        int id = -1;
        switch (direct) {
            case 0:
                id = R.string.wind0;
                break;
            case 1:
                id = R.string.wind1;
                break;
            case 2:
                id = R.string.wind2;
                break;
            case 3:
                id = R.string.wind3;
                break;
            case 4:
                id = R.string.wind4;
                break;
            case 5:
                id = R.string.wind5;
                break;
            case 6:
                id = R.string.wind6;
                break;
            case 7:
                id = R.string.wind7;
                break;
            case 8:
                id = R.string.wind8;
                break;
            case 9:
                id = R.string.wind9;
                break;
            default:
                id = R.string.wind0;
                break;
        }
        if(-1 != id){
            result = AppSetting.context.getString(id);
        }
        return result;
    }

    /**
     * Parses a numeric string into a short and returns -1 for null, empty or unparsable text, so
     * -1 is also the error value and cannot be told apart from a real "-1" input.
     */
    public static final short s2Short(String string) {
        short val = -1;
        if (TextUtils.isEmpty(string)) {
            return val;
        }

        // Strings with a decimal point are parsed as float and rounded half up, so "2.5" gives 3
        // and "-2.5" gives -2; Math.round returns an int, and the cast to short keeps only its low
        // 16 bits for values beyond the short range.
        if (string.contains(".")) {
            try {
                float temp = Float.parseFloat(string);
                val = (short) Math.round(temp);

            } catch (NumberFormatException nfe) {
                val = -1;
            }
        } else {
            try {
                // Whole numbers outside -32768..32767, or text with stray characters, make
                // parseShort throw and end as -1.
                val = Short.parseShort(string);
            } catch (NumberFormatException nfe) {
                val = -1;
            }
        }

        return val;
    }
    /**
     * Night runs from 20:00 through 07:59 in the device's default time zone, so hour 19 counts as
     * day and hour 7 as night.
     */
    public static boolean isNight(){
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        if(hours >= 20 || hours < 8){
            return true;
        }
        return false;
    }

    public static int getStaticWeatherImageId(String icon){
        // The night clear-sky image is the starting value, so it stays whenever code 0 or an
        // unlisted code is seen after dark.
        int imageId = R.drawable.static_n00;
        // Many codes share one picture: 8..12 and 22..25 all map to static_10, for instance, and
        // "8.4" rounds to 8 and also gives static_10.
        switch (s2Short(icon)) {
            case 0:
                // clear sky keeps the night image after dark
                if (!isNight()) {
                    imageId = R.drawable.static_00;
                }
                break;
            case 1:
                imageId = R.drawable.static_01;
                break;
            case 2:
                imageId = R.drawable.static_02;
                break;
            case 3:
                imageId = R.drawable.static_03;
                break;
            case 4:
                imageId = R.drawable.static_04;
                break;
            case 5:
                imageId = R.drawable.static_04;
                break;
            case 6:
                imageId = R.drawable.static_03;
                break;
            case 7:
                imageId = R.drawable.static_03;
                break;
            case 8:
                imageId = R.drawable.static_10;
                break;
            case 9:
                imageId = R.drawable.static_10;
                break;
            case 10:
                imageId = R.drawable.static_10;
                break;
            case 11:
                imageId = R.drawable.static_10;
                break;
            case 12:
                imageId = R.drawable.static_10;
                break;
            case 13:
                imageId = R.drawable.static_15;
                break;
            case 14:
                imageId = R.drawable.static_15;
                break;
            case 15:
                imageId = R.drawable.static_15;
                break;
            case 16:
                imageId = R.drawable.static_15;
                break;
            case 17:
                imageId = R.drawable.static_15;
                break;
            case 18:
                imageId = R.drawable.static_18;
                break;
            case 19:
                imageId = R.drawable.static_03;
                break;
            case 20:
                imageId = R.drawable.static_20;
                break;
            case 21:
                imageId = R.drawable.static_03;
                break;
            case 22:
                imageId = R.drawable.static_10;
                break;
            case 23:
                imageId = R.drawable.static_10;
                break;
            case 24:
                imageId = R.drawable.static_10;
                break;
            case 25:
                imageId = R.drawable.static_10;
                break;
            case 26:
                imageId = R.drawable.static_15;
                break;
            case 27:
                imageId = R.drawable.static_15;
                break;
            case 28:
                imageId = R.drawable.static_15;
                break;
            case 29:
                imageId = R.drawable.static_20;
                break;
            case 30:
                imageId = R.drawable.static_20;
                break;
            case 31:
                imageId = R.drawable.static_20;
                break;
            case 32:
                imageId = R.drawable.static_10;
                break;
            case 33:
                imageId = R.drawable.static_02;
                break;
            case 34:
                imageId = R.drawable.static_15;
                break;
            case 35:
                imageId = R.drawable.static_18;
                break;
            case 53:
                imageId = R.drawable.static_53;
                break;
            // Unparsable text arrives here as -1, along with any code not listed, and gets the
            // clear-sky image for the current time of day.
            default:
                if (!isNight()) {
                    imageId = R.drawable.static_00;
                }
                break;
        }
        return imageId;
    }

    /**
     * Converts a yyyyMMdd string to month-day text without leading zeros, and returns null when
     * parsing fails.
     */
    public static final String formartCFDate(String timestamp){

        String occurredDateStr = null;

        try{
            // The formatter uses the default locale and, like DateFormat instances by default,
            // parses leniently, so out-of-range months or days roll over into later dates instead
            // of failing.
            SimpleDateFormat dataFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
            dataFormat.applyPattern("yyyyMMdd");
            Date occurredDate = dataFormat.parse(timestamp);
            // One formatter can be reused because the pattern changes only after the parse has
            // finished.
            dataFormat.applyPattern("M-d");
            occurredDateStr = dataFormat.format(occurredDate);
        }catch(ParseException e){
            e.printStackTrace();
        }
        return occurredDateStr;
    }
}
