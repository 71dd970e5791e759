// Stand-in for the StartApp InApp SDK's (adsCommon package) Ad: the type passed to the listeners.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
