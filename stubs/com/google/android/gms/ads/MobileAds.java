/*
 * Stand-in for the AdMob SDK's MobileAds (an ad service that can't be had here): starting it
 * needs nothing, and it hands out rewarded-video ads of this stand-in.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** Initialise with the app id. */
    public static void a(Context context, String applicationId) {
    }

    /** The rewarded-video ad of this context. */
    public static RewardedVideoAd a(Context context) {
        return new RewardedVideoAd();
    }
}
