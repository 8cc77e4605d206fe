package com.renvenix.batterytest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvenix.maxbattery";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "matco";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.01.016";
}
