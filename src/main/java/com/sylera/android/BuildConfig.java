package com.sylera.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
