package com.allavik.wqqx.utils;

/**
 * Each action is the package name plus a suffix, e.g. com.allavik.wqqx.UPDATE_WEATHER, and
 * receivers must match it exactly.
 */
public class MyAction {
	/**
	 * 系统相关Action
	 */
	public static final String PACKAGE = "com.allavik.wqqx";
	
	/**
	 * 天气装置相关的Action，发送此action则更新天气
	 */
	public static final String ACTION_UPDATE_WEATHER = PACKAGE + ".UPDATE_WEATHER";
	
	/**
	 * 天气装置相关的Action，发送此action则更新新闻
	 */
	public static final String ACTION_UPDATE_NEWS = PACKAGE + ".UPDATE_NEWS";
	
	/**
	 * 更新装置的Action，
	 */
	public static final String ACTION_WIDGET_TIME_TICK = PACKAGE + ".WIDGET_TIME_TICK";
}
