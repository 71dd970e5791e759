package jn.app.browser.Russianbrowser.adsconfig;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import jn.app.browser.Russianbrowser.BuildConfig;

/**
 * Application class. Keeps the instance for the static helpers that take no Context and starts
 * the Facebook SDK.
 */
public class AppController extends Application {

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    // Preloads the Facebook interstitial shown by AdsConfig.setFBInterstitial.
    public static void loadFB() {
        AdsConfig.mFBInterstitialAd = new com.facebook.ads.InterstitialAd(mInstance, BuildConfig.fB_INTERSTITIAL_KEY);
        AdsConfig.mFBInterstitialAd.loadAd();
    }

    // Preloads the AdMob interstitial shown by AdsConfig.setAdmobInterstitial.
    public static void loadAM() {
        AdsConfig.mInterstitialAd = new InterstitialAd(mInstance);
        AdsConfig.mInterstitialAd.setAdUnitId(BuildConfig.adMob_INTERSTITIAL_KEY);
        AdsConfig.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
