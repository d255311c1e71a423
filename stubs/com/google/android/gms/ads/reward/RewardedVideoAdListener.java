/*
 * Stand-in for the AdMob SDK's RewardedVideoAdListener (an ad service). q: opened, r: closed,
 * s: started, c: failed to load, t: loaded, u: left the app, a: rewarded, v: completed.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void q();

    void r();

    void s();

    void c(int errorCode);

    void t();

    void u();

    void a(RewardItem rewardItem);

    void v();
}
