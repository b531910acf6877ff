package com.sytalia.ryze;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sytalia.ryze.tokyo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tokyo";
  public static final int VERSION_CODE = 617;
  public static final String VERSION_NAME = "3.0.1";
}
