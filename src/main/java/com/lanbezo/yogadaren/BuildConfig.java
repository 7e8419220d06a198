package com.lanbezo.yogadaren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.lanbezo.fuji";
  public static final String BUILD_TYPE = "fuji";
  public static final String FLAVOR = "huantv";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "";
}
