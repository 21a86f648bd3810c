package com.pelnotra.smartbluetooth;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
