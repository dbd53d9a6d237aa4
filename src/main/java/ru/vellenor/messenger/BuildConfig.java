package ru.vellenor.messenger;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ru.vellenor.messenger";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "3.7.5";
    public static final int VERSION_CODE = 53;
}
