/*
 * Test helpers that launch the app through its launcher intent and open screens by clicking
 * MainActivity's buttons, so each screen is created with the exact intent MainActivity sent. reset
 * must run before each test because the ad fields are static and keep their values between tests
 * in one process.
 */
package com.belrilor.shotgun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.appodeal.ads.Appodeal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as the launcher does and opens its screens from MainActivity. */
final class App {
    private App() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app-wide ad choices back at their defaults with no ad loaded, a phone with an
     * accelerometer, and reload sounds that play.
     */
    static void reset() {
        ExtendedActivity.adMobOrAppodealBanner = "admob";
        ExtendedActivity.adMobOrAppodealInter = "admob";
        ExtendedActivity.interOrNot = true;
        MainActivity.interstitialAd = null;
        // Showing both kinds with no activity uses up any ad that a previous test marked as
        // loaded.
        Appodeal.show(null, Appodeal.INTERSTITIAL | Appodeal.VIDEO);
        SensorManager sensorManager = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // Screens listen for shakes, which needs an accelerometer that getDefaultSensor can
        // return.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (int raw : new int[] {R.raw.ak47reload, R.raw.m60reload, R.raw.rpgreload}) {
            // ShadowMediaPlayer needs media info for each data source the screens play; each
            // reload sound is given as 500 ms long and ready with no delay.
            ShadowMediaPlayer.addMediaInfo(dataSource(raw), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    static DataSource dataSource(int raw) {
        // The same resource URI form that WeaponScreenTest compares with a screen's MediaPlayer
        // data source.
        return DataSource.toDataSource(context(), Uri.parse("android.resource://com.belrilor.shotgun/" + raw));
    }

    static ActivityController<MainActivity> start() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // Fails if the manifest's launcher activity is not MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start, resume and visible in order.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Presses the main screen's button and starts the screen that it asks for. */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, int buttonId) {
        return open(start().get(), screen, buttonId);
    }

    static <T extends Activity> ActivityController<T> open(MainActivity main, Class<T> screen, int buttonId) {
        main.findViewById(buttonId).performClick();
        // Robolectric records the intent instead of starting the activity; building the screen
        // from that intent gives it exactly what MainActivity sent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
