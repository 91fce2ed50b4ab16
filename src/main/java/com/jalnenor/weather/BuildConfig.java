package com.jalnenor.weather;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalnenor.weather";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 210230711;
  public static final String VERSION_NAME = "V2.1.0_20230711";
  public static final String blackview_build_number = "V2.1.0_20230711";
}
