/*
 * Mutable holder of the current conditions, filled field by field through setters and Serializable
 * so it can be stored and read back as one object. Every value, numbers like temperature and
 * humidity included, is kept as text, so a missing or odd value never fails a parse here.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * The current conditions as queryWeather stores them under "fact" plus the area id.
 */
public class WeatherFact implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Text rather than a number: a screen that calculates with it must parse it first and handle a
     * non-number.
     */
    private String temp;
    private String icon;
    private String publicTime;
    private String background;
    private String windPower;
    private String windDir;
    private String humidity;
    private String aqi;

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(String publicTime) {
        this.publicTime = publicTime;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public String getWindDir() {
        return windDir;
    }

    public void setWindDir(String windDir) {
        this.windDir = windDir;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getAqi() {
        return aqi;
    }

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }
}
