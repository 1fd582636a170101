/*
 * Compile-time build settings for the application: its ID, the release build type, the flavor,
 * debugging off, a feature flag and an encoded string value.
 */
package app.config;

public final class AppBuildConfig {
  public static final String APPLICATION_ID = "com.velmebex.biz";

  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String ENCODED_VALUE = "CV6hU24hk8aZA/KFXD0Km68mTGTVKQEMvH8DcPmCbXwe3xud4lx3UaAlUSiYjR6qaOTWpbgX/YCAg1/BbQcjNxMK6r68";
  public static final boolean FEATURE_ENABLED = true;

  public static final String FLAVOR = "my";
}
