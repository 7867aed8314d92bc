package com.DalroTix.Mania2Jam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final String APPLICATION_ID = "com.DalroTix.Mania2Jam";
  // Field from default config.
  public static final int VERSION_CODE = 100;
  // Field from default config.
  public static final String VERSION_NAME = "0.1.0.0";
}
