/*
 * Stand-in for the AdMob SDK's RewardItem (an ad service): b() is the reward amount.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {

    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    /** The amount. */
    public int b() {
        return amount;
    }
}
