// Stand-in for Facebook Audience Network 5.x's NativeAdView template renderer. No native ad ever
// loads here, so there is no content to draw: it returns an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {

    public static View render(Context context, NativeAd nativeAd) {
        return new FrameLayout(context);
    }
}
