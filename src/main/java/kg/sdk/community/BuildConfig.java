package kg.sdk.community;

public final class BuildConfig {
  // Fields from build type: release
  public static final String LIBRARY_PACKAGE_NAME = "kg.sdk.community";

  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  // Field from product flavor: ss
  public static final String FLAVOR = "ss";

  public static final String BUILD_TIME = "2025.02.24-18.17.48";

  public static final String SDK_VERSION = "25.2.0";

  public static final String SDK_NAME = "sdk-community";

  public static final String GCID = "87e9ba8c4a8921ef0d8ceba1568d1f1846c0fc7e";
}
