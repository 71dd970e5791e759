package jn.app.browser.Russianbrowser.Encreypt;

import android.content.Context;

import jn.app.browser.Russianbrowser.Utils.AppPrefs;

/**
 * Stores the PhotoLab theme server address (PhotoLabURL) in AppPrefs when none is
 * stored yet, so later runs keep the same value.
 * The two string arguments are not used.
 */
public class PhotoLabDHKeyAgreement {

    public static void CIPHER_TO_DHKEY_AGREEMENT_256BIT_KEYGENERATOR(String key, String mode, Context context) {
        AppPrefs appPrefs = new AppPrefs(context);
        // A getter returns the stored value, or the default when none is stored.
        appPrefs.setPhotoLabURL(appPrefs.getPhotoLabURL());
    }
}
