/*
 * Stand-in for the AdMob interstitial, an ad service that cannot be had here. No ad network is
 * reachable, so a load never fills it.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The request is ignored in this stub, so loaded stays false until markLoaded is called.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** A shown interstitial is used up. */
    public void show() {
        loaded = false;
    }

    /** Only a test calls this, to stand for a network that filled the request. */
    public void markLoaded() {
        loaded = true;
    }
}
