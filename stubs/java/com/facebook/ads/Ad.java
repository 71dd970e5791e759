// Stand-in for Facebook Audience Network 5.x's Ad: the common type of the ad objects passed to listeners.
package com.facebook.ads;

public interface Ad {
}
