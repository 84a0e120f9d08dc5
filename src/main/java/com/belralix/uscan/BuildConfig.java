package com.belralix.uscan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvavan.taskmobilescan";
  public static final String BUILD_TYPE = "signed";
  public static final String FLAVOR = "welvavanProd";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "1.2.6 (69)";
  public static final String FLAVOR_brand = "welvavan";
  public static final String FLAVOR_mode = "prod";
}
