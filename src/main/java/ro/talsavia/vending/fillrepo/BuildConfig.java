package ro.talsavia.vending.fillrepo;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ro.talsavia.vending.fillrepo";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 151;
  public static final String VERSION_NAME = "1.5.1";
}
