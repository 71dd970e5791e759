package jn.app.browser.Russianbrowser.rest.model;

/**
 * The latest published version, as returned by ApiInterface.getVersionData.
 */
public class VersionData {

    // Set once the update dialog has been shown in this process, so it shows only once.
    public static boolean isShownUpdateDialog;

    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
