/*
 * Stand-in for the ad service's AdListener (play-services-ads is not served here): the callbacks
 * that the app overrides, onAdClosed when an interstitial closes and onAdFailedToLoad when a load
 * finds no ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
