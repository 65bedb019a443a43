/*
 * Runs a single-shot rocket launcher screen. A touch on the fire button plays a launch sound,
 * shows the light frame, can vibrate, and decrements a round counter that a phone shake refills. A
 * repeating touch listener fires the shots while the button is held, and it shares shotCount, the
 * frame resources and both banner views with the activity. onCreate builds the sound pool, shows
 * an AdMob or Appodeal banner with the button moved above it, and may show an interstitial.
 * onResume attaches the shake detector, and onPause detaches it and cancels repeats, reloads,
 * sound and vibration.
 */
package com.belrilor.shotgun;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Rpg7 extends ExtendedActivity {

    ImageButton fireButton;
    /**
     * The click and touch handlers swap these two frames: light while a shot is live, dark on
     * release or when the load is empty.
     */
    public int darkImageRes = R.drawable.rpgdark;
    public int lightImageRes = R.drawable.rpglight;
    Vibrator vibrator;

    // Admob
    private AdView adMobView;
    public RelativeLayout.LayoutParams layoutParams;

    //Appodeal
    private View bannerView;

    //sound
    public SoundPool soundPool;
    /**
     * Key 1 holds the SoundPool id of the launch clip and key 2 that of the emptysound clip,
     * matching the numbers the click listener passes to playSound.
     */
    public SparseIntArray soundIds;

    // motion detector
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeDetector shakeDetector;

    // runnable for reload
    Handler handler = new Handler();
    /**
     * Restores the full load. The shake listener posts it, and onPause removes it so it cannot
     * fire while the screen is paused.
     */
    Runnable reloadRunnable;

    /**
     * Rounds per load. With reloading on, this launcher fires once and then clicks empty until a
     * shake reloads it.
     */
    public int maxShots = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The load starts full, so the first touch after launch always fires.
        shotCount = maxShots;
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        // add rocket sounds and load to soundpool
        soundIds = new SparseIntArray();
        // SoundPool.Builder needs API 21; older devices use the constructor on the music stream.
        // Both allow two streams to play at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }

        soundIds.put(1, soundPool.load(this, R.raw.rpg72, 1));
        soundIds.put(2, soundPool.load(this, R.raw.emptysound, 1));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rpg7);
        fireButton = findViewById(R.id.imageButtonRPG);


        //get layout parameters of fire button
             layoutParams = (RelativeLayout.LayoutParams) fireButton.getLayoutParams();

        //Appodeal banner
        bannerView = findViewById(R.id.appodealBannerViewRPG);
        //Admob banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("F0B4C16C41990FAD0E9FBACE5EA8C776").build();
        adMobView = findViewById(R.id.adMobRPG);
        adMobView.setBackgroundColor(Color.BLACK);
        // When the AdMob banner fails, the screen switches to the Appodeal banner using the same
        // steps as the non-admob branch below.
        adMobView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("gun2", "AdmobBannerFailedToLoad");
                adMobView.setVisibility(View.GONE);
                //show appodeal banner
                Appodeal.setBannerViewId(R.id.appodealBannerViewRPG);
                bannerView.setVisibility(View.VISIBLE);
                Appodeal.initialize(Rpg7.this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
                Appodeal.show(Rpg7.this, Appodeal.BANNER);
                bannerView.setBackgroundColor(Color.BLACK);
                //place fire button above appodeal banner
                Log.d("AppBrain", adMobOrAppodealBanner);
                // An anchor of 0 drops any earlier ABOVE rule on the shared params before the
                // button is pinned above the Appodeal banner view.
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewRPG);
                fireButton.setLayoutParams(layoutParams);
            }

            @Override
            public void onAdClosed() {
            }
        });

        // decide which banner to show first
        if (adMobOrAppodealBanner.equals("admob")) {
            // With the admob setting, the Appodeal banner is only shown later, if onAdFailedToLoad
            // fires.
            Log.d("AppBrain", adMobOrAppodealBanner);
            adMobView.loadAd(adRequest);
            adMobView.setVisibility(View.VISIBLE);
        }else {
            adMobView.setVisibility(View.GONE);
            //show appodeal banner
            Appodeal.setBannerViewId(R.id.appodealBannerViewRPG);
            bannerView.setVisibility(View.VISIBLE);
            Appodeal.initialize(Rpg7.this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
            Appodeal.show(Rpg7.this, Appodeal.BANNER);
            bannerView.setBackgroundColor(Color.BLACK);
            //place fire button above appodeal banner
            Log.d("AppBrain", adMobOrAppodealBanner);
            layoutParams.addRule(RelativeLayout.ABOVE, 0);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewRPG);
            fireButton.setLayoutParams(layoutParams);
        }


        // These callbacks are set after the banner choice, so they also cover an Appodeal banner
        // that the AdMob failure path shows later.
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                Log.d("AppoDeal", "Appodeal banner loaded");
            }

            @Override
            public void onBannerFailedToLoad() {
                Log.d("AppoDeal", "Appodeal failed to load banner");
                Appodeal.hide(Rpg7.this, Appodeal.BANNER);
                bannerView.setVisibility(View.GONE);
                //hide appodeal banner and align fire button to the bottom
                Log.d("AppBrain", adMobOrAppodealBanner);
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                // With the banner gone, the ABOVE rule is cleared and the button is pinned to the
                // parent's bottom edge instead.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                fireButton.setLayoutParams(layoutParams);
            }

            @Override
            public void onBannerShown() {
                Log.d("AppoDeal", "Appodeal banner shown");
            }

            @Override
            public void onBannerClicked() {
                Log.d("AppoDeal", "Appodeal banner clicked");
            }
        });



        Toast.makeText(Rpg7.this, getToastString(R.string.rpg_toast, R.string.rocket_toast),Toast.LENGTH_LONG).show();

        // setup motion detector for Reloading
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Default value of SHAKE_SLOP_TIME_MS = 3000, here we change it to 1000
        shakeDetector = new ShakeDetector();
        // The 1000 ms gap matches the 1000 ms reload delay, so a new shake is accepted only once
        // the previous reload could have completed.
        shakeDetector.SHAKE_SLOP_TIME_MS = 1000;
        // The listener reads reloadRunnable only when a shake arrives. Sensor registration happens
        // in onResume, after onCreate has assigned that field below.
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                //check if reload preference is enabled
                if (reloadTorF) {
                    // The load is emptied first, so a shot during the reload clip plays the empty
                    // sound until reloadRunnable restores maxShots.
                    shotCount = 0;
                    // Each shake creates a new player in the shared mp field. The completion
                    // listener releases it, and onPause releases the latest one if the screen
                    // pauses during the clip.
                    mp = MediaPlayer.create(Rpg7.this, R.raw.rpgreload);
                    //release at end of sound
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();

                    // wait 1 second before reloading
                    handler.postDelayed(reloadRunnable, 1000);

                }
            }
        });

        // reloads after 1 second
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                shotCount = maxShots;
            }
        };

        // The touchListener field is built when the activity is constructed. Its callbacks reach
        // fireButton and the banner views only on touches, after they are assigned above.
        fireButton.setOnTouchListener(touchListener);

        // show interstitial if not already shown on main activity
        if (adMobOrAppodealInter.equals("appodeal") && interOrNot) {
            // An interOrVideo of 8 or more prefers an Appodeal video and falls back to an
            // interstitial; below 8 the order is reversed. If neither is loaded, nothing is shown.
            if(interOrVideo >= 8){
                if (Appodeal.isLoaded(Appodeal.VIDEO)) {
                    Appodeal.show(this, Appodeal.VIDEO);
                } else {
                    if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                        Appodeal.show(this, Appodeal.INTERSTITIAL);
                    }
                }
            } else {
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
                } else if (Appodeal.isLoaded(Appodeal.VIDEO)) {
                    Appodeal.show(this, Appodeal.VIDEO);
                }
            }
        }
        // The AdMob interstitial held statically by MainActivity is checked separately from the
        // Appodeal branch. interOrNot is cleared only when this one is shown.
        if (interOrNot && MainActivity.interstitialAd != null) {
            if (MainActivity.interstitialAd.isLoaded()) {
                MainActivity.interstitialAd.show();
                Log.d("gun2", "InterstitialShown");
                interOrNot = false;
            }
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        // The Appodeal banner is resumed only once it has loaded. The shake detector is registered
        // on every resume because onPause unregisters it.
        if (Appodeal.isLoaded(Appodeal.BANNER)) {
            Appodeal.onResume(this, Appodeal.BANNER);
        }
        sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);

    }


    @Override
    public void onPause() {
        // Stops a held trigger from repeating while paused. The outer class can reach the inner
        // listener's private handler and runnable.
        touchListener.handler.removeCallbacks(touchListener.repeatRunnable);
        if (mp != null) {
            mp.release();
        }
        // A reload still pending at pause is dropped, so shotCount stays 0 until the next shake.
        handler.removeCallbacks(reloadRunnable);
        vibrator.cancel();
        // Pauses every active stream while keeping the loaded samples in the pool.
        soundPool.autoPause();
        sensorManager.unregisterListener(shakeDetector);
        super.onPause();

    }

    @Override
    public void onStop() {

        soundPool.autoPause();
        super.onStop();

    }


    @Override
    public void onDestroy() {

        if (adMobView != null) {
            adMobView.destroy();
        }
        soundPool.autoPause();
        // Frees the loaded samples. The pool is not played again by this activity instance.
        soundPool.release();
        vibrator = null;
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }


    /**
     * Touch listener for the fire button.
     * It cyclically runs a clickListener, emulating keyboard-like behaviour. First
     * click is fired immediately, next one after the initial delay, and subsequent
     * ones after the normal interval.
     */
    public class RepeatTouchListener implements View.OnTouchListener {

        /**
         * This handler is separate from the activity's reload handler, so clearing it never
         * cancels a pending reload.
         */
        private Handler handler = new Handler();

        /**
         * Delay before the second click; the first one fires directly in onTouch.
         */
        private int initialDelayMs;
        private final int intervalMs;
        private final View.OnClickListener clickListener;
        private View touchedView;

        /**
         * Reposts itself before firing, so it repeats every intervalMs until ACTION_UP,
         * ACTION_CANCEL or onPause removes it.
         */
        private Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, intervalMs);
                clickListener.onClick(touchedView);
            }
        };


        public RepeatTouchListener(int initialDelayMs, int normalDelayMs,
                                   View.OnClickListener clickListener) {
            // Zero delays pass these checks and make the repeats run back-to-back on the main
            // looper.
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if (initialDelayMs < 0 || normalDelayMs < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialDelayMs = initialDelayMs;
            this.intervalMs = normalDelayMs;
            this.clickListener = clickListener;
        }


        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Shows the light frame and white banner backgrounds only if reloading is off
                    // or rounds remain. With an empty load the frame stays dark, and the click
                    // below plays the empty sound.
                    if (!reloadTorF) {
                        fireButton.setImageResource(lightImageRes);
                        adMobView.setBackgroundColor(Color.WHITE);
                        bannerView.setBackgroundColor(Color.WHITE);
                    } else if (shotCount != 0) {
                        fireButton.setImageResource(lightImageRes);
                        adMobView.setBackgroundColor(Color.WHITE);
                        bannerView.setBackgroundColor(Color.WHITE);
                    }

                    // Clearing first keeps a second ACTION_DOWN from stacking two repeat chains.
                    handler.removeCallbacks(repeatRunnable);
                    handler.postDelayed(repeatRunnable, initialDelayMs);

                    // Setting this after the post still works, because the runnable runs later on
                    // the same main thread, after onTouch returns.
                    touchedView = view;
                    clickListener.onClick(view); // 1st. click

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // On release or cancel, stop any vibration still running and the repeat chain,
                    // and restore the dark frame regardless of the round count.
                    vibrator.cancel();
                    fireButton.setImageResource(darkImageRes);
                    adMobView.setBackgroundColor(Color.BLACK);
                    bannerView.setBackgroundColor(Color.BLACK);
                    handler.removeCallbacks(repeatRunnable);
                    touchedView = null;
                    break;
            }

            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still runs.
            return false;
        }

    }

/**
 * The initial and repeat delays are both 6000 ms, so a held button fires at 0, 6000 and 12000 ms.
 * With one round and reloading on, the shot at 6000 ms already plays the empty sound.
 */
RepeatTouchListener touchListener = new RepeatTouchListener(6000, 6000, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With reloading off, the count is never changed and every click plays the launch
            // sound.
            if (!reloadTorF) {
                playSound(1,soundPool);
            } else if (shotCount != 0){
                fireButton.setImageResource(lightImageRes);
                adMobView.setBackgroundColor(Color.WHITE);
                bannerView.setBackgroundColor(Color.WHITE);
                // One round is used: 1 becomes 0 here, so the next click takes the empty branch.
                shotCount--;
                playSound(1,soundPool);
            }else{
                // Empty load: the dark frame and black backgrounds replace the light ones that
                // onTouch may have set, and sound 2 plays.
                fireButton.setImageResource(darkImageRes);
                adMobView.setBackgroundColor(Color.BLACK);
                bannerView.setBackgroundColor(Color.BLACK);
                playSound(2,soundPool);
            }
            if(vibrateTorF){
                // A 100 ms buzz per click; ACTION_UP, ACTION_CANCEL and onPause cancel one that is
                // still running.
                vibrator.vibrate(100);
            }
        }

});

}
