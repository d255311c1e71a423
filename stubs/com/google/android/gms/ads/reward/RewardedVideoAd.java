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

    /** Is a video loaded? */
    public boolean a() {
        return loaded;
    }

    /** Show the loaded video. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.q();
            listener.r();
        }
    }

    public void a(RewardedVideoAdListener rewardedVideoAdListener) {
        listener = rewardedVideoAdListener;
    }

    /** Load a video for the ad unit. */
    public void a(String adUnitId, AdLoadRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.t();
                }
            }
        });
    }

    /** Pause. */
    public void a(Context context) {
    }

    /** Resume. */
    public void c(Context context) {
    }

    /** Destroy. */
    public void b(Context context) {
        destroyed = true;
        loaded = false;
    }
}
