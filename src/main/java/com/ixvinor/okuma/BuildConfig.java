package com.ixvinor.okuma;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.burak.risaleinurfarsi";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "farsi";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.2.1";
}
