package com.elrovio.col;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
