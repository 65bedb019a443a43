/*
 * Stand-in for the AdMob banner view, an ad service that cannot be had here. No ad network is
 * reachable, so every request is answered "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View in this stub, while AdMob's AdView is a ViewGroup that holds the ad.
 */
public class AdView extends View {
    /** How long the answer to a request takes, as a network's would. */
    public static final long ANSWER_DELAY_MS = 1000;

    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The answer comes on the main thread, to the listener set by then. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        }, ANSWER_DELAY_MS);
    }

    /**
     * Here this only stops the pending answer; AdMob's destroy also frees the ad.
     */
    public void destroy() {
        destroyed = true;
    }
}
