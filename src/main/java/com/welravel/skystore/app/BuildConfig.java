package com.welravel.skystore.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welravel.skystore.app.de";
  public static final String BUILD_TYPE = "releaseDE";
  public static final int VERSION_CODE = 61903;
  public static final String VERSION_NAME = "6.19.3";
}
