/*
 * Stand-in for the AdMob SDK's interstitial ad (an ad service): a load finishes on the main
 * looper; showing a loaded ad uses it up, so the next call loads again.
 */
package app.alert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdMobInterstitial {

    private String adUnitId;
    private boolean loading;
    private boolean loaded;

    public AdMobInterstitial(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdLoadRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // With no ad unit ID this stub stays unloaded, whereas the AdMob SDK's loadAd
                // throws.
                loaded = adUnitId != null;
            }
        });
    }

    public void show() {
        loaded = false;
    }
}
