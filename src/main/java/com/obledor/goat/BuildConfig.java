package com.obledor.goat;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obledor.goat";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 387;
  public static final String VERSION_NAME = "3.8.7";
}
