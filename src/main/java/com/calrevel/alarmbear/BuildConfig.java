package com.calrevel.alarmbear;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
