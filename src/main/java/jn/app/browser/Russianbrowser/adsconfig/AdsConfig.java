package jn.app.browser.Russianbrowser.adsconfig;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import jn.app.browser.Russianbrowser.BuildConfig;

/**
 * Static ad helper shared by all screens. Every interstitial helper ends in one of the listener's
 * callbacks (closed/dismissed/hidden or a failure), because the callers move on only from there.
 */
public class AdsConfig {

    // Interstitials preloaded by AppController.loadFB() and loadAM() (called from Splash).
    public static com.facebook.ads.InterstitialAd mFBInterstitialAd;
    static InterstitialAd mInterstitialAd;

    // Rotation counters kept across screens.
    public static int blinkAdsCountnew = 0;
    public static int fbamstCount = 0;
    public static int fbamstqctCount = 0;
    // 1, 2, 3 pick the Basic, Gradient and RoundRect full-screen house ads.
    public static int fullqctAdCount = 1;
    public static int qctRandomCount = 0;

    // Set by the version check, read by MainFragment.
    public static boolean isUpdateAvailable = false;
    public static String versioncode = "";

    // Shows the preloaded AdMob interstitial, or reports a failure when none is ready.
    public static void setAdmobInterstitial(final AdListener listener) {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(listener);
            mInterstitialAd.show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    // Shows the preloaded Facebook interstitial, or reports an error when none is ready.
    public static void setFBInterstitial(final InterstitialAdListener listener) {
        if (mFBInterstitialAd.isAdLoaded()) {
            mFBInterstitialAd.setAdListener(listener);
            mFBInterstitialAd.show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(mFBInterstitialAd, AdError.NO_FILL));
        }
    }

    // Loads a StartApp interstitial and shows it when it arrives; a failed load counts as not displayed.
    public static void setStartAppInterstitialAds(Activity activity, StartAppAd.AdMode adMode, final AdDisplayListener listener) {
        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(adMode, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                startAppAd.showAd(listener);
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                listener.adNotDisplayed(ad);
            }
        });
    }

    // Loads a Facebook native ad and renders it into the container once loaded.
    public static void setFbNative(final Context context, final RelativeLayout container, final NativeAdListener listener) {
        final NativeAd nativeAd = new NativeAd(context, BuildConfig.fB_NATIVE_KEY);
        nativeAd.setAdListener(rendering(container, () -> container.addView(NativeAdView.render(context, nativeAd)), listener));
        nativeAd.loadAd();
    }

    // Loads a Facebook native banner ad and renders it into the container once loaded.
    public static void setFbNativeBanner(final Context context, final RelativeLayout container, final NativeAdListener listener) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, BuildConfig.fB_NATIVE_BANNER_KEY);
        nativeBannerAd.setAdListener(rendering(container, () -> container.addView(NativeBannerAdView.render(context, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100)), listener));
        nativeBannerAd.loadAd();
    }

    // Passes every callback on to listener; a loaded ad is first rendered into the emptied container.
    private static NativeAdListener rendering(final RelativeLayout container, final Runnable render, final NativeAdListener listener) {
        return new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                listener.onMediaDownloaded(ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                container.removeAllViews();
                render.run();
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(ad);
            }
        };
    }

    public static AdView setAdmobBanner(Context context, AdListener listener) {
        return loadAdmobBanner(context, AdSize.BANNER, listener);
    }

    public static AdView setAdmobBanner_Medium_Rectangle(Context context, AdListener listener) {
        return loadAdmobBanner(context, AdSize.MEDIUM_RECTANGLE, listener);
    }

    private static AdView loadAdmobBanner(Context context, AdSize adSize, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(BuildConfig.adMob_BANNER_KEY);
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static View setFbBanner(Context context, com.facebook.ads.AdListener listener) {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, BuildConfig.fB_BANNER_KEY, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(listener);
        adView.loadAd();
        return adView;
    }

    public static View setStartAppBanner(Activity activity) {
        return new Banner(activity);
    }
}
