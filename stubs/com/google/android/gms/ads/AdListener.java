/*
 * Stand-in for the ad service's AdListener (play-services-ads is not served here): the callbacks
 * that the app overrides, a() when an interstitial closes and onAdFailedToLoad when a load finds
 * no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
