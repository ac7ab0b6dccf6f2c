/*
 * Process-wide mutable settings held in static fields; the values given here are only defaults
 * until start-up overwrites them.
 */
package com.allavik.wqqx.utils;

import android.content.Context;

import stat.PageViewStat;

/**
 * App-wide settings, set at start by the Application class from the saved preferences.
 */
public class AppSetting {

    /**
     * Must be set before AppUtils.getCacheDir runs, which reads it without a null check.
     */
    public static Context context;

    /**
     * Default size; the font screen stores 15, 18 or 22.
     */
    public static int fontSize = 18;

    public static boolean isMessageNotify = true;

    public static boolean isOnlyWifiToDownload = false;

    /** Comma-separated ids of the chosen news categories; empty for all. */
    public static String mCategoryList = "";

    public static String mUserId = "";

    public static String mChannelId = "";

    public static PageViewStat mStat = new PageViewStat();
}
