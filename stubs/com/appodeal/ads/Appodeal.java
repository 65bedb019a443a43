/*
 * Stand-in for the Appodeal SDK, an ad service that cannot be had here. No ad network is
 * reachable, so a banner request is answered "no fill" and no ad type is loaded.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int VIDEO = 2;
    public static final int BANNER = 4;

    /** How long the answer to a request takes, as a network's would. */
    public static final long ANSWER_DELAY_MS = 1000;

    private static BannerCallbacks bannerCallbacks;
    private static int loadedTypes;

    /** The banner's answer comes on the main thread, to the callbacks set by then. */
    public static void initialize(Activity activity, String appKey, int adTypes) {
        // Only a banner request gets an answer in this stub, and it is always a failure; Appodeal
        // would start loading every requested type.
        if ((adTypes & BANNER) == 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bannerCallbacks != null && !isLoaded(BANNER)) {
                    bannerCallbacks.onBannerFailedToLoad();
                }
            }
        }, ANSWER_DELAY_MS);
    }

    /**
     * Ignored in this stub, unlike Appodeal, which shows banners in the view with this id.
     */
    public static void setBannerViewId(int bannerViewId) {
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return (loadedTypes & adTypes) != 0;
    }

    /** A shown interstitial or video is used up; a banner stays. */
    public static boolean show(Activity activity, int adTypes) {
        if (!isLoaded(adTypes)) {
            return false;
        }
        loadedTypes &= ~(adTypes & ~BANNER);
        return true;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    /** Only a test calls this, to stand for a network that filled these ad types. */
    public static void markLoaded(int adTypes) {
        loadedTypes |= adTypes;
    }
}
