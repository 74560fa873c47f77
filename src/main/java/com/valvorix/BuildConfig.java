package com.valvorix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valvorix";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.7";
  public static final String BASE_URL = System.getProperty("valvorix.base_url", "https://mobile-api.example/api/web/v2/");
  public static final String VDO_THUMBNAIL_URL = System.getProperty("valvorix.thumbnail_url", "https://dev.vdocipher.com/");
}
