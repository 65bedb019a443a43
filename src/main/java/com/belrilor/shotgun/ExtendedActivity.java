/*
 * Base for the app's screens: onCreate reads the reload and vibrate switches from the private
 * "settings" preferences, and the static ad fields carry choices between screens for as long as
 * the process lives. MainActivity writes the same keys that this onCreate reads, so a screen
 * created after a checkbox change sees the new value.
 */
package com.belrilor.shotgun;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;

/**
 * Base of every screen: the magazine count, the reload and vibrate preferences read when a screen
 * opens, the app-wide ad choices and the sound and toast helpers.
 */
public class ExtendedActivity extends Activity {
    public static final String PREFERENCES = "settings";
    public static final String RELOAD_KEY = "reloadTorF";
    public static final String VIBRATE_KEY = "vibrateTorF";

    // "admob" loads the AdMob banner first; any other value goes straight to Appodeal.
    public static String adMobOrAppodealBanner = "admob";
    // "appodeal" shows Appodeal's interstitial or video; any other value AdMob's interstitial.
    public static String adMobOrAppodealInter = "admob";
    // Set until an interstitial has been shown, so one shows once while the app runs.
    public static boolean interOrNot = true;
    // From 0 to 9, drawn by MainActivity: 8 or more tries Appodeal's video first.
    public static int interOrVideo;

    /**
     * Rounds left in the magazine; the tests see it drop by one per shot and sit at zero between a
     * shake and the refill.
     */
    public int shotCount;
    public boolean reloadTorF;
    public boolean vibrateTorF;
    public MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        // Both switches default to on when nothing has been saved yet, as on first launch.
        reloadTorF = preferences.getBoolean(RELOAD_KEY, true);
        vibrateTorF = preferences.getBoolean(VIBRATE_KEY, true);
    }

    /** The weapon's name and the text after it, such as its kind. */
    public String getToastString(int nameId, int textId) {
        return getString(nameId) + " " + getString(textId);
    }

    /** Plays the pool's sound under key, the id that SoundPool.load gave it. */
    public void playSound(int key, SoundPool soundPool) {
        // Full volume on both channels, priority 1, no loop and normal rate; the returned stream
        // id is dropped.
        soundPool.play(key, 1, 1, 1, 0, 1);
    }
}
