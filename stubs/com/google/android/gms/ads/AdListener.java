/*
 * Stand-in for the AdMob listener, part of an ad service that cannot be had here.
 */
package com.google.android.gms.ads;

/**
 * AdMob's version also has onAdLoaded and other callbacks.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
