/*
 * Fixed build constants for a release, non-debug build with no flavor, version code 1 and version
 * name 1.0; the deprecated legacy id holds the same value as APPLICATION_ID.
 */
package com.example.a94585.myapplication;

public final class BuildConfig2 {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.demouser.myapplication";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  @Deprecated
  public static final String APPLICATION_ID_LEGACY = "com.example.demouser.myapplication";
}
