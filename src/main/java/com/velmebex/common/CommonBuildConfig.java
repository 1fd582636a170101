/*
 * Compile-time build settings for the common library module: its package name, the release build
 * type, the flavor and debugging off.
 */
package com.velmebex.common;

public final class CommonBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.velmebex.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "my";
}
