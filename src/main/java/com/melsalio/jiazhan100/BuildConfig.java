package com.melsalio.jiazhan100;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.example.parentapp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 84;
    public static final String VERSION_NAME = "4.0.7";
    public static final String BASE_MESSAGE = "I am the base apk";
    public static final String CHANNEL = "all";
    public static final String BASE_VERSION_NAME = "4.0.7";
}
