package com.telvinix.mitpv.nextpay;

import mx.com.telvinix.mposintegration.enums.MposEnvironment;

/**
 * Build constants, which the Android build normally generates: the version of the manifest and the
 * server environment the app talks to (read by utilities/Constants.kt).
 */
public final class BuildConfig {
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final MposEnvironment ENVIRONMENT = MposEnvironment.DEV;
}
