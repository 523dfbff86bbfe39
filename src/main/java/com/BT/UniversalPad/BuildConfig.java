package com.BT.UniversalPad;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
