/*
 * Wraps one private SharedPreferences file behind typed-as-String getters and setters, all routed
 * through get and set. A getter that finds no stored value returns its default without writing it.
 * Storing a getter's own result back through its setter makes the current default permanent, so a
 * later change to BuildConfig.SERVER_URL no longer reaches that key. Writes go through apply, so
 * they do not wait for the disk.
 */
package jn.app.browser.Russianbrowser.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import jn.app.browser.Russianbrowser.BuildConfig;

/**
 * The app's settings, kept in the SharedPreferences file "AppPrefs". Each key is named like its
 * getter. The server addresses default to paths under BuildConfig.SERVER_URL until a value is
 * stored; every other setting defaults to "".
 */
public class AppPrefs {

    /**
     * Every instance opens this same file by name, so a value set through one AppPrefs is read by
     * any other.
     */
    private static final String PREFS_NAME = "AppPrefs";

    /**
     * Each constant's value is the key stored on disk. Changing a value would leave data saved
     * under the old key unread.
     */
    private static final String SaveDirURL = "SaveDirURL";
    private static final String DownloadURL = "DownloadURL";
    private static final String FileName = "FileName";
    private static final String PhotoLabURL = "PhotoLabURL";
    private static final String BokehURL = "BokehURL";
    private static final String LightLikesURL = "LightLikesURL";
    private static final String PhotoMagicURL = "PhotoMagicURL";
    private static final String StickersURL = "StickersURL";
    private static final String ApiURL = "ApiURL";
    private static final String BIT128 = "BIT128";
    private static final String Text = "Text";
    private static final String PipName = "PipName";
    private static final String PipId = "PipId";
    private static final String FrameName = "FrameName";
    private static final String UNLock = "UNLock";
    private static final String isTutorialDialog = "isTutorialDialog";
    private static final String IsFirstTimeLoading = "IsFirstTimeLoading";
    private static final String CategoryName = "CategoryName";

    private final SharedPreferences appSharedPrefs;

    public AppPrefs(Context context) {
        appSharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A stored value wins over defValue. If the key holds something other than a String, getString
     * throws ClassCastException.
     */
    private String get(String key, String defValue) {
        return appSharedPrefs.getString(key, defValue);
    }

    private void set(String key, String value) {
        // A fresh editor is used per call, so each setter commits only its own key. apply updates
        // memory at once, so an immediate getter sees the new value.
        appSharedPrefs.edit().putString(key, value).apply();
    }

    // Folder under external storage that holds the app's files (becomes CommonUtilities.SDCardPath).
    public String getSaveDirURL() {
        return get(SaveDirURL, "/PhotoLab/");
    }

    public void setSaveDirURL(String value) {
        set(SaveDirURL, value);
    }

    // The catalog is fetched from getDownloadURL() + getFileName().
    public String getDownloadURL() {
        // Combined with getFileName(), the default catalog address becomes SERVER_URL +
        // "appData/PhotoLab.json".
        return get(DownloadURL, BuildConfig.SERVER_URL + "appData/");
    }

    public void setDownloadURL(String value) {
        set(DownloadURL, value);
    }

    public String getFileName() {
        return get(FileName, "PhotoLab.json");
    }

    public void setFileName(String value) {
        set(FileName, value);
    }

    public String getPhotoLabURL() {
        // Each theme server default is SERVER_URL plus its own folder. For example, with nothing
        // stored, the PhotoLab themes come from SERVER_URL + "PhotoLab/".
        return get(PhotoLabURL, BuildConfig.SERVER_URL + "PhotoLab/");
    }

    public void setPhotoLabURL(String value) {
        set(PhotoLabURL, value);
    }

    public String getBokehURL() {
        return get(BokehURL, BuildConfig.SERVER_URL + "BokehPhotoFrames/");
    }

    public void setBokehURL(String value) {
        set(BokehURL, value);
    }

    public String getLightLikesURL() {
        return get(LightLikesURL, BuildConfig.SERVER_URL + "LightLeaks/");
    }

    public void setLightLikesURL(String value) {
        set(LightLikesURL, value);
    }

    public String getPhotoMagicURL() {
        return get(PhotoMagicURL, BuildConfig.SERVER_URL + "MagicEffects/");
    }

    public void setPhotoMagicURL(String value) {
        set(PhotoMagicURL, value);
    }

    public String getStickersURL() {
        // Unlike the theme servers, stickers default to the bare server address with no folder
        // appended.
        return get(StickersURL, BuildConfig.SERVER_URL);
    }

    public void setStickersURL(String value) {
        set(StickersURL, value);
    }

    // Base URL of the Retrofit client (rest.ApiClient).
    public String getApiURL() {
        // Shares the bare server default with stickers, but under its own key, so either can be
        // changed without the other.
        return get(ApiURL, BuildConfig.SERVER_URL);
    }

    public void setApiURL(String value) {
        set(ApiURL, value);
    }

    // Text removed from downloaded theme files before they are Base64-decoded.
    public String getBIT128() {
        return get(BIT128, "");
    }

    // Text removed from downloaded sticker files before they are Base64-decoded.
    public String getText() {
        return get(Text, "");
    }

    public String getPipName() {
        return get(PipName, "");
    }

    public void setPipName(String value) {
        set(PipName, value);
    }

    public String getPipId() {
        return get(PipId, "");
    }

    public void setPipId(String value) {
        set(PipId, value);
    }

    public String getFrameName() {
        return get(FrameName, "");
    }

    public void setFrameName(String value) {
        set(FrameName, value);
    }

    public void setUNLock(String value) {
        set(UNLock, value);
    }

    /**
     * Stored as text like every other setting, so a flag is whatever string a caller writes here.
     */
    public String getisTutorialDialog() {
        return get(isTutorialDialog, "");
    }

    public void setisTutorialDialog(String value) {
        set(isTutorialDialog, value);
    }

    public void setIsFirstTimeLoading(String value) {
        set(IsFirstTimeLoading, value);
    }

    public String getCategoryName() {
        return get(CategoryName, "");
    }
}
