package com.jallevan.camview;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
