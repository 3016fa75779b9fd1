package obmevio.looprang.effectphoto.activity;

/**
 * One app of the apps grid, as the server lists it.
 */
public class AppData {

    private String appName, appPackageName, appIcon;

    public AppData(String appName, String appPackageName, String appIcon) {
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getAppIcon() {
        return appIcon;
    }
}
