// Stand-in for Facebook Audience Network 5.x's NativeBannerAdView template renderer. No native
// banner ad ever loads here, so there is no content to draw: it returns an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeBannerAdView {

    public enum Type {
        HEIGHT_100
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        return new FrameLayout(context);
    }
}
