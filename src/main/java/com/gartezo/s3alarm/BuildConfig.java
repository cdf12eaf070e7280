package com.gartezo.s3alarm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
