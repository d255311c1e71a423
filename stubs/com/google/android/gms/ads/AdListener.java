/*
 * Stand-in for the AdMob SDK's AdListener (an ad service): a() is "ad loaded".
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad has loaded. */
    public void a() {
    }
}
