package com.jaldetix;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zaltebex.xtlq.gf.android";
  public static final String BUILD_TYPE = "release";
  public static final String GAME_ENV = "";
  public static final Boolean OVERRIDE_SDK_URL = Boolean.valueOf(true);
  public static final int VERSION_CODE = 170;
  public static final String VERSION_NAME = "3.0.3";
  public static final String CHANNEL_PACKAGE_NAME = "";
  public static final String FLAVOR_channel = "google";
  public static final String FLAVOR_env = "prod";
  public static final boolean IS_CUSTOM_FLOAT_ICON = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final String SDK_URL = "https://sdk-api.example";
  public static final String FLAVOR = "googleProd";
}
