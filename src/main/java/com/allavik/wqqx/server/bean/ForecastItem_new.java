/*
 * A serializable type with no fields of its own; only its serialVersionUID is declared.
 */
package com.allavik.wqqx.server.bean;

import java.io.Serializable;

/**
 * A forecast day of the forecast feed (getWeatherFR); nothing reads its fields.
 */
public class ForecastItem_new implements Serializable {

    private static final long serialVersionUID = 1L;
}
