/*
 * Stand-in for the Facebook Audience Network interstitial (an ad service): a load finishes on the
 * main looper; showing a loaded ad uses it up, so the next call loads again.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final String placementId;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = placementId != null;
            }
        });
    }

    public void show() {
        loaded = false;
    }
}
