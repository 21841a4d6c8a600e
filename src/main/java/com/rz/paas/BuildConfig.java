package com.rz.paas;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.rz.paas";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1060;
  public static final String VERSION_NAME = "1.6.0";


  public static final boolean ISDEBUG = true;
  public static final String sdkcommit = "12324";

}
