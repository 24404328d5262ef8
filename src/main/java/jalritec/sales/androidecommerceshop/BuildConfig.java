package jalritec.sales.androidecommerceshop;

public final class BuildConfig {
    public static final String APPLICATION_ID = "jalritec.sales.androidecommerceshop";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 135;
    public static final String VERSION_NAME = "1.3.5";
}
