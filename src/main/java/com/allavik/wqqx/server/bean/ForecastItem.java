/*
 * A serializable bean for one forecast day with every value kept as text, temperatures included,
 * so no numbers are parsed here.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * One forecast day as queryWeather stores it under "cf" plus the area id.
 */
public class ForecastItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * date and dayTime are unparsed strings in whatever format the writer used.
     */
    private String date;
    private String dayTime;
    private String dayImg;
    private String nightImg;
    /**
     * The temperatures are strings, so comparing them directly sorts by characters, e.g. "9" comes
     * after "10".
     */
    private String maxTemp;
    private String minTemp;
    private String wind;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public String getDayImg() {
        return dayImg;
    }

    public void setDayImg(String dayImg) {
        this.dayImg = dayImg;
    }

    public String getNightImg() {
        return nightImg;
    }

    public void setNightImg(String nightImg) {
        this.nightImg = nightImg;
    }

    public String getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(String maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(String minTemp) {
        this.minTemp = minTemp;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}
