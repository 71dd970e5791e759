// Stand-in for the StartApp InApp SDK's (adsCommon package) StartAppAd interstitial. No ad ever
// fills: a load reports onFailedToReceiveAd and a show reports adNotDisplayed, both on the main looper.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode adMode, AdEventListener adEventListener) {
        new Handler(Looper.getMainLooper()).post(() -> adEventListener.onFailedToReceiveAd(this));
    }

    // Nothing is ever loaded, so nothing is displayed.
    public void showAd(AdDisplayListener adDisplayListener) {
        new Handler(Looper.getMainLooper()).post(() -> adDisplayListener.adNotDisplayed(this));
    }
}
