/*
 * Launcher screen: onCreate draws a random number, starts loading the chosen network's
 * interstitial, wires each button to start its screen and wires each checkbox to write its
 * preference. The AdMob ad is kept in the static interstitialAd field and the draw in
 * interOrVideo, and the weapon screens read both later. Each new MainActivity replaces both
 * values.
 */
package com.belrilor.shotgun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * The launcher: opens each weapon screen and the ringtone screen, switches the reload and vibrate
 * preferences, and sets up the interstitial that the weapon screens show.
 */
public class MainActivity extends ExtendedActivity {
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // nextInt(10) yields 0 to 9, so draws 8 and 9, about two in ten, put Appodeal's video
        // first.
        interOrVideo = new Random().nextInt(10);
        if (adMobOrAppodealInter.equals("appodeal")) {
            // Only this branch initializes Appodeal, for both interstitial and video;
            // interstitialAd keeps whatever it held before.
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL | Appodeal.VIDEO);
        } else {
            interstitialAd = new InterstitialAd(this);
            // Loading starts here, at launch, so an ad may be ready by the time a weapon screen
            // opens.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        opens(R.id.buttonM4a1, M4a1.class);
        opens(R.id.buttonM60, M60.class);
        opens(R.id.buttonMp5, Mp5.class);
        opens(R.id.buttonMp7, Mp7.class);
        opens(R.id.buttonSS2, SS2.class);
        opens(R.id.buttonRpg7, Rpg7.class);
        opens(R.id.buttonRingtone, Ringtone.class);

        // Each box starts from the value onCreate read, which is true when nothing is saved.
        saves(R.id.checkBoxReload, RELOAD_KEY, reloadTorF);
        saves(R.id.checkBoxVibrate, VIBRATE_KEY, vibrateTorF);
    }

    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a fresh instance of the screen.
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private void saves(int checkBoxId, final String key, boolean value) {
        CheckBox checkBox = findViewById(checkBoxId);
        checkBox.setChecked(value);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes in the background. Screens created afterwards read the new value in
                // their onCreate, while this activity's own fields keep what it read at creation.
                getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}
