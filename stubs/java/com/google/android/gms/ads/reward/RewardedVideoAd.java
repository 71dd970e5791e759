// Stand-in for Google Mobile Ads (play-services-ads 19.x) RewardedVideoAd: the app only declares
// fields of this type and never loads one, so no reward is ever given.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
