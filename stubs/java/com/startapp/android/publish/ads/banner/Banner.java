// Stand-in for the StartApp InApp SDK's banner view. No ad ever fills, so the banner stays empty.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {

    public Banner(Activity activity) {
        super(activity);
    }
}
