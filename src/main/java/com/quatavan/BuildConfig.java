package com.quatavan;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.quatavan";
    public static final String BUILD_TYPE = "release";
    public static final String CODE_PUSH_DEPLOYMENT_KEY = "CODE_PUSH_DEPLOYMENT_KEY_PLACEHOLDER";
    public static final boolean DEBUG = false;
    public static final String ENVIRONMENT = "Production";
    public static final String IOS_CODE_PUSH_DEPLOYMENT_KEY = "IOS_CODE_PUSH_DEPLOYMENT_KEY_PLACEHOLDER";
    public static final boolean IS_HERMES_ENABLED = true;
    public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
    public static final String MOE_APP_ID = "MOE_APP_ID_PLACEHOLDER";
    public static final int VERSION_CODE = 208;
    public static final String VERSION_NAME = "0.6.6";
}
