package com.allavik.wqqx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
