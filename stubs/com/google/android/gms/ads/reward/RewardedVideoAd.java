/*
 * Stand-in for the AdMob SDK's RewardedVideoAd (an ad service). A load finishes on the main
 * looper and reports "loaded"; showing a loaded video plays nothing and grants no reward: it
 * reports the video opened, then closed.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.alert.AdLoadRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdClosed();
        }
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    public void loadAd(String adUnitId, AdLoadRequest request) {
        // Always loads, so onRewardedVideoAdFailedToLoad is never called, whereas the SDK reports
        // no fill and bad unit IDs through it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
    }
}
