package couk.cleverthinking.cn6;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "couk.cleverthinking.cn6";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 294;
  public static final String VERSION_NAME = "1.29.4";
}
