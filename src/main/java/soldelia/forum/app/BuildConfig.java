package soldelia.forum.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "soldelia.discuss2.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "discuss_www";
  public static final int VERSION_CODE = 2570;
  public static final String VERSION_NAME = "4.93";
  public static final String VERSION_SUFFIX = "";
  public static final String MSITE_SERVER = "m.forum.example";
  public static final String API_SERVER = "www.forum.example";
  public static final boolean UAT = false;
  public static final boolean PROD = true;
  public static final String CONTENT_PROVIDER_AUTHORITY = APPLICATION_ID + ".stickercontentprovider";
}
