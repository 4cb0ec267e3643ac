package com.velrizo.timeglass.sudoku;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velrizo.timeglass.sudoku";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "installed";
  public static final int VERSION_CODE = 1066;
  public static final String VERSION_NAME = "2.10.0";
}
