package com.privirix.qcuniwebview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String APPLICATION_ID = "com.privirix.qcuniwebview";
  public static final String BUILD_TYPE = "debug";
  // Fields from the variant
  public static final String FLAVOR = "";
    // Fields from the default config.
    public static final String LIBRARY_PACKAGE_NAME = "com.privirix.qcuniwebview";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
