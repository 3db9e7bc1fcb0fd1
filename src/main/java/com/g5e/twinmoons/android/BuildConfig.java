package com.g5e.twinmoons.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
