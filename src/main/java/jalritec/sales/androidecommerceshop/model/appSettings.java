package jalritec.sales.androidecommerceshop.model;

/**
 * The AppSettings node: the newest app version and the store server's base URL.
 */
public class appSettings {
    private String appVer;
    private String appSer;

    public appSettings(String appVer, String appSer) {
        this.appVer = appVer;
        this.appSer = appSer;
    }
}
