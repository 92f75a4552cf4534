package com.gardafen.intercom;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
