package jn.app.browser.Russianbrowser.Utils;

import android.content.Context;

/**
 * Stores the save folder and the API address (SaveDirURL, ApiURL) in AppPrefs when none is
 * stored yet, so later runs keep the same value.
 * The two string arguments are not used.
 */
public class BASEKey {

    public static void CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR(String key, String mode, Context context) {
        AppPrefs appPrefs = new AppPrefs(context);
        // A getter returns the stored value, or the default when none is stored.
        appPrefs.setSaveDirURL(appPrefs.getSaveDirURL());
        appPrefs.setApiURL(appPrefs.getApiURL());
    }
}
