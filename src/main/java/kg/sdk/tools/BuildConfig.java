package kg.sdk.tools;

public final class BuildConfig {
  // Fields from build type: release
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.tools";

  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String BUILD_TIME = "2025.02.19-15.03.38";

  public static final String SDK_VERSION = "25.2.1";

  public static final String SDK_NAME = "sdk-tools";

  public static final String GCID = "2da91976ecd297f65e54b2a70e3565024ba56b73";
}
