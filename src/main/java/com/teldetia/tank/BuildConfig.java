package com.teldetia.tank;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
