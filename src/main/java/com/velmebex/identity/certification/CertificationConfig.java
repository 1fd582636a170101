/*
 * Fixed build values for a release build of the "my" flavor, with debug off, version code 1 and
 * version name 1.0.
 */
package com.velmebex.identity.certification;

public final class CertificationConfig {
  public static final String APPLICATION_ID = "com.velmebex.identity.certification";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String FLAVOR = "my";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0";
}
