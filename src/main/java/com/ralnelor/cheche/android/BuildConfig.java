package com.ralnelor.cheche.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralnelor.cheche.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "baidu";
    public static final int VERSION_CODE = 160;
    public static final String VERSION_NAME = "1.6.0";
    public static final boolean LOG_DEBUG = false;
}
