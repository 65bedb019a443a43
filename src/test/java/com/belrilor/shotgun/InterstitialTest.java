/*
 * Opens each weapon screen from a fresh MainActivity and checks which interstitial the screen uses
 * up. With AdMob, the first opening shows the loaded ad and clears interOrNot, and the next
 * opening leaves the ad loaded. With Appodeal, the draw in interOrVideo picks which kind is tried
 * first and the other kind is the fallback. A shown ad is no longer loaded.
 */
package com.belrilor.shotgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appodeal.ads.Appodeal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On every weapon screen: which interstitial shows as the screen opens, and only once. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private static final Object[][] SCREENS = {
        {M4a1.class, R.id.buttonM4a1}, {M60.class, R.id.buttonM60}, {Mp5.class, R.id.buttonMp5},
        {Mp7.class, R.id.buttonMp7}, {SS2.class, R.id.buttonSS2}, {Rpg7.class, R.id.buttonRpg7},
    };

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void theAdMobInterstitialShowsOnceWhileTheAppRuns() {
        for (Object[] screen : SCREENS) {
            // The previous iteration left the flag cleared.
            ExtendedActivity.interOrNot = true;
            MainActivity main = App.start().get();
            // Each start builds a new ad that has not loaded; this marks it ready.
            MainActivity.interstitialAd.markLoaded();
            open(main, screen);
            assertFalse(MainActivity.interstitialAd.isLoaded());
            assertFalse(ExtendedActivity.interOrNot);

            main = App.start().get();
            MainActivity.interstitialAd.markLoaded();
            open(main, screen);
            assertTrue(MainActivity.interstitialAd.isLoaded());
        }
    }

    @Test
    public void appodealTriesTheVideoFirstFrom8AndTheInterstitialFirstBelow() {
        ExtendedActivity.adMobOrAppodealInter = "appodeal";
        for (Object[] screen : SCREENS) {
            // With draw 8 and both kinds ready, the video shows; with draw 7 and both kinds ready,
            // the interstitial shows next.
            Appodeal.markLoaded(Appodeal.VIDEO | Appodeal.INTERSTITIAL);
            open(8, screen);
            assertLoaded(false, true);
            Appodeal.markLoaded(Appodeal.VIDEO);
            open(7, screen);
            assertLoaded(true, false);
            // With draw 7 and only the video ready, the screen falls back to the video.
            open(7, screen);
            assertLoaded(false, false);
            Appodeal.markLoaded(Appodeal.INTERSTITIAL);
            // With draw 8 and only the interstitial ready, the screen falls back to it, and none
            // of these showings clears interOrNot.
            open(8, screen);
            assertLoaded(false, false);
            assertTrue(ExtendedActivity.interOrNot);

            ExtendedActivity.interOrNot = false;
            Appodeal.markLoaded(Appodeal.INTERSTITIAL);
            // With interOrNot cleared the opening shows nothing, so the interstitial stays loaded.
            open(7, screen);
            assertLoaded(false, true);
            // Uses up the leftover interstitial and sets the flag again, so the next screen starts
            // from the same state.
            Appodeal.show(null, Appodeal.INTERSTITIAL);
            ExtendedActivity.interOrNot = true;
        }
    }

    @SuppressWarnings("unchecked")
    private static void open(MainActivity main, Object[] screen) {
        App.open(main, (Class<ExtendedActivity>) screen[0], (int) screen[1]);
    }

    private static void open(int interOrVideo, Object[] screen) {
        MainActivity main = App.start().get();
        // Set after start, because MainActivity.onCreate overwrites it with a random draw.
        ExtendedActivity.interOrVideo = interOrVideo;
        open(main, screen);
    }

    private static void assertLoaded(boolean video, boolean interstitial) {
        assertEquals(video, Appodeal.isLoaded(Appodeal.VIDEO));
        assertEquals(interstitial, Appodeal.isLoaded(Appodeal.INTERSTITIAL));
    }
}
