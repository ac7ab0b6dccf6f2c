/*
 * A serializable holder for one city's id and names, with public fields set and read directly.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A city of the city table, as the search list and the location listener hand it on.
 */
public class CityModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String cityID;
    public String cityName;
    public String cityPinyin;
    public String englishName;
}
