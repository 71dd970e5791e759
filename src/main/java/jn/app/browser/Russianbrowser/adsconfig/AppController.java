package jn.app.browser.Russianbrowser.adsconfig;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import jn.app.browser.Russianbrowser.BuildConfig;
import jn.app.browser.Russianbrowser.receiver.ConnectivityChangeReceiver;

/**
 * Application class. Keeps the instance for the static helpers that take no Context, starts the
 * Facebook SDK and listens for connectivity changes.
 */
public class AppController extends Application {

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        registerReceiver(new ConnectivityChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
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
