/*
 * Build-time constants for this module: a release build with DEBUG off, its application id,
 * version code -1 and an empty version name.
 */
package com.welbefen.kit.push.assist;

public final class PushAssistBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welbefen.kit.push.assist";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
