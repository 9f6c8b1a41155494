package com.albevo.wave_iptv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.albevo.wave_iptv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fire";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "1.0.8";
  public static final String FIREBASE_EMULATOR_HOST = "";
  public static final boolean FIREBASE_USE_EMULATOR = false;
  public static final boolean PLAY_SERVICES_ENABLED = false;
  public static final boolean DEFAULT_PREMIUM_UNLOCK = false;
}
