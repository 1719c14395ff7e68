package com.jalvovik;

public final class BuildConfig {
  // Fields from default config.
  /** Application ID: <code>com.jalvovik</code> */
  public static final String APPLICATION_ID = "com.jalvovik";
  /** Build type: <code>release</code> */
  public static final String BUILD_TYPE = "release";
  /** Debug build type: <code>false</code> */
  public static final boolean DEBUG = false;
  /** Version code: <code>400001</code> */
  public static final int VERSION_CODE = 400001;
  /** Version name: <code>4.0-20200914-0</code> */
  public static final String VERSION_NAME = "4.0-20200914-0";
}
