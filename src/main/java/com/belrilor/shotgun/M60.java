/*
 * Simulates a machine gun on a single image button. A press fires one shot at once, then repeats
 * every 95 ms while held; each shot plays a sound, shows the fire image, whitens the banner
 * backgrounds and can vibrate. With reloadTorF on, shotCount is a 70-round magazine. When it is
 * empty only the empty sound plays, and a shake plays a reload clip, empties the magazine and
 * refills it 8000 ms later. onCreate wires up sounds, the AdMob or Appodeal banner with fallbacks,
 * the shake detector and an optional interstitial or video. onPause cancels the repeats, the
 * pending refill, vibration, sounds and the accelerometer listener that onResume registers.
 */
package com.belrilor.shotgun;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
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

public class M60 extends ExtendedActivity {
    public RelativeLayout.LayoutParams buttonLayoutParams;
    /**
     * Magazine size, copied into shotCount by onCreate and by resetShotsRunnable after a reload.
     */
    public int maxShots = 70;
    public SoundPool soundPool;
    /**
     * Key 1 holds the sample ID of the single-shot sound and key 2 the empty sound; playSound
     * below is called with these same keys.
     */
    public SparseIntArray sounds;
    private SensorManager sensorManager;
    private Sensor sensor;
    private ShakeDetector shakeDetector;
    public int darkDrawable = R.drawable.m60dark;
    public int fireDrawable = R.drawable.m60fire;
    Vibrator vibrator;
    private AdView adMobBanner;
    private View appodealBanner;
    ImageButton button;
    /**
     * Held in a field so the refill posted after a shake can be removed by onPause.
     */
    Runnable resetShotsRunnable;
    Handler handler = new Handler();

    @Override

    public void onCreate(Bundle savedInstanceState) {
        shotCount = maxShots;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sounds = new SparseIntArray();
        // Uses the SoundPool constructor on every API level, on the music stream, allowing at most
        // two sounds to overlap.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // load returns a sample ID immediately while decoding continues in the background.
        sounds.put(1, soundPool.load(this, R.raw.m60single, 1));
        sounds.put(2, soundPool.load(this, R.raw.emptysound, 1));


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_m60);


        button = findViewById(R.id.imageButtonM60);
        // The callbacks below change these RelativeLayout rules and reapply them to move the
        // button relative to the banners.
        buttonLayoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();

        appodealBanner = findViewById(R.id.appodealBannerViewM60);
// Create an ad request. Check logcat output for the hashed device ID to
// get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adMobBanner = findViewById(R.id.adMobM60);
        adMobBanner.setBackgroundColor(Color.BLACK);
        // On an AdMob failure the code falls back to the Appodeal banner, repeating the else
        // branch below, and anchors the button above it.
        adMobBanner.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("gun2", "AdmobBannerFailedToLoad");
                adMobBanner.setVisibility(View.GONE);
                Appodeal.setBannerViewId(R.id.appodealBannerViewM60);
                appodealBanner.setVisibility(View.VISIBLE);
                Appodeal.initialize(M60.this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
                Appodeal.show(M60.this, Appodeal.BANNER);
                appodealBanner.setBackgroundColor(Color.BLACK);
                Log.d("AppBrain", adMobOrAppodealBanner);
                // Subject 0 clears the existing ABOVE rule before the Appodeal banner becomes the
                // new anchor.
                buttonLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                buttonLayoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewM60);
                button.setLayoutParams(buttonLayoutParams);

            }

            //Not used
            @Override
            public void onAdClosed() {


            }

        });

        // Only the exact string "admob" selects AdMob; anything else shows Appodeal. The field
        // must not be null, since equals is called on it.
        if (adMobOrAppodealBanner.equals("admob")) {
            Log.d("AppBrain", adMobOrAppodealBanner);
            adMobBanner.loadAd(adRequest);
            adMobBanner.setVisibility(View.VISIBLE);

        } else {
            adMobBanner.setVisibility(View.GONE);
            Appodeal.setBannerViewId(R.id.appodealBannerViewM60);
            appodealBanner.setVisibility(View.VISIBLE);
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
            Appodeal.show(this, Appodeal.BANNER);
            appodealBanner.setBackgroundColor(Color.BLACK);
            Log.d("AppBrain", adMobOrAppodealBanner);
            buttonLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            buttonLayoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewM60);
            button.setLayoutParams(buttonLayoutParams);
        }



        // Registered after both branches, so it applies whether Appodeal was the first choice or
        // the AdMob fallback.
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                Log.d("AppoDeal", "Appodeal banner loaded");
            }

            @Override
            public void onBannerFailedToLoad() {
                Log.d("AppoDeal", "Appodeal failed to load banner");
                Appodeal.hide(M60.this, Appodeal.BANNER);
                appodealBanner.setVisibility(View.GONE);
                Log.d("AppBrain", adMobOrAppodealBanner);
                // Without a banner, the button is pinned to the parent's bottom instead of sitting
                // above a hidden view.
                buttonLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                button.setLayoutParams(buttonLayoutParams);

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

        Toast.makeText(this, getToastString(R.string.m60_toast, R.string.automatic_toast), Toast.LENGTH_LONG).show();


        //Shake detector
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no accelerometer.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector = new ShakeDetector();
        // 8000 ms here equals the refill delay posted in onShake.
        shakeDetector.SHAKE_SLOP_TIME_MS = 8000;
        // Shakes reach this listener only after onResume registers it, which happens after
        // resetShotsRunnable below has been assigned.
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake(int count) {
                if (reloadTorF) {
                    // The magazine is emptied at once, so firing during the reload plays the empty
                    // sound. Example: shake at t=0 sets shotCount to 0; at t=8000 ms it becomes
                    // 70.
                    shotCount = 0;
                    mp = MediaPlayer.create(M60.this, R.raw.m60reload);
                    // Each reload clip gets a new player in mp, released by this listener when the
                    // clip finishes.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mp.start();
                    // Another shake before the delay ends queues a second refill, which sets
                    // shotCount to 70 again at the later time.
                    handler.postDelayed(resetShotsRunnable, 8000);

                }
            }
        });

        //Start the delay for reloading from shake
        resetShotsRunnable = new Runnable() {
            @Override
            public void run() {
                shotCount = maxShots;
            }
        };



        // touchListener exists from construction, but it reads button and the banners only on
        // touch, after they are assigned above.
        button.setOnTouchListener(touchListener);

        //Interstitial show
        if(adMobOrAppodealInter.equals("appodeal")&&interOrNot) {
            // At 8 or more, interOrVideo puts video before interstitial; below 8 the interstitial
            // comes first. Nothing is shown if neither is loaded.
            if(interOrVideo >=8){
                if(Appodeal.isLoaded(Appodeal.VIDEO)) {
                    Appodeal.show(this, Appodeal.VIDEO);
                }else if(Appodeal.isLoaded(Appodeal.INTERSTITIAL)){
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
                }
            }else{
                if(Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
                }else if(Appodeal.isLoaded(Appodeal.VIDEO)) {
                    Appodeal.show(this, Appodeal.VIDEO);
                }

            }
        }
        // Independent of the Appodeal block above. interOrNot is set to false only once this
        // interstitial is actually shown.
        if (interOrNot&&MainActivity.interstitialAd!=null) {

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
        if (Appodeal.isLoaded(Appodeal.BANNER)) {
            Appodeal.onResume(this, Appodeal.BANNER);
        }
        // Paired with unregisterListener in onPause, so shake detection runs only while this
        // screen is in the foreground.
        sensorManager.registerListener(shakeDetector, sensor, SensorManager.SENSOR_DELAY_UI);
    }
    @Override
    public void onPause() {
        // Stops any delayed repeats when activity loses focus
        touchListener.handler.removeCallbacks(touchListener.repeatRunnable);
        // Stops a reload clip still playing when the screen is left.
        if (mp != null) {
            mp.release();
        }
        // Drops a pending refill; a magazine emptied by a shake then stays at 0 until the next
        // shake.
        handler.removeCallbacks(resetShotsRunnable);
        vibrator.cancel();

        // Pause all sounds
        soundPool.autoPause();

        sensorManager.unregisterListener(shakeDetector);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Pause all sounds
        soundPool.autoPause();

        super.onStop();
    }

    @Override
    public void onDestroy() {

        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        // Explicitly free the sound pool to free native sound resources
        soundPool.autoPause();

        // The pool cannot be used after release, so nothing may play through soundPool after this
        // point.
        soundPool.release();
        vibrator = null;

        super.onDestroy();

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * First shot on press, the second after 200 ms, then one every 95 ms. Example: 70 rounds empty
     * after 200 + 68 × 95 = 6660 ms of holding.
     */
    RepeatTouchListener touchListener = new RepeatTouchListener(200, 95, new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without reloadTorF every call plays a shot and shotCount is not used.
            if (reloadTorF) {
                if (shotCount != 0) {
                    button.setImageResource(fireDrawable);
                    adMobBanner.setBackgroundColor(Color.WHITE);
                    appodealBanner.setBackgroundColor(Color.WHITE);
                    // Reached only when shotCount is above 0, so it stops at 0.
                    shotCount--;
                    playSound(1, soundPool);
                } else {
                    // Empty magazine: each repeat shows the dark image and plays the empty sound
                    // until the finger lifts.
                    button.setImageResource(darkDrawable);
                    adMobBanner.setBackgroundColor(Color.BLACK);
                    appodealBanner.setBackgroundColor(Color.BLACK);
                    playSound(2, soundPool);
                }
            } else {
                playSound(1, soundPool);
            }
            // A 50 ms pulse per call; ACTION_UP cancels one still running.
            if (vibrateTorF) {
                vibrator.vibrate(50);
            }
        }
    });
        /**
         * Converts a held touch into a click on ACTION_DOWN, another after initialDelay and then
         * one per repeatInterval, until ACTION_UP or ACTION_CANCEL. It uses the activity's button,
         * banners, vibrator and reload fields directly.
         */
        public class RepeatTouchListener implements View.OnTouchListener {

            /**
             * The handler whose repeat chain onPause removes, separate from the activity's refill
             * handler.
             */
            private Handler handler = new Handler();
            private View view;
            private int initialDelay;
            private final int repeatInterval;
            private final View.OnClickListener clickListener;

            public RepeatTouchListener(int initialDelay,
                                       int repeatInterval, View.OnClickListener clickListener) {
                if (clickListener == null)
                    throw new IllegalArgumentException("null runnable");
                if (initialDelay < 0 || repeatInterval < 0)
                    throw new IllegalArgumentException("negative interval");

                this.initialDelay = initialDelay;
                this.repeatInterval = repeatInterval;
                this.clickListener = clickListener;
            }

            /**
             * Schedules its next run before calling onClick, so repeats continue until
             * removeCallbacks is called.
             */
            private Runnable repeatRunnable = new Runnable() {

                @Override
                public void run() {
                    handler.postDelayed(this, repeatInterval);
                    clickListener.onClick(view);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Calls whatever you do when the button is pressed
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press flash is shown unless reloading is on and shotCount is 0.
                        if (!reloadTorF) {
                            button.setImageResource(fireDrawable);
                            adMobBanner.setBackgroundColor(Color.WHITE);
                            appodealBanner.setBackgroundColor(Color.WHITE);
                        } else if (shotCount != 0) {
                            button.setImageResource(fireDrawable);
                            adMobBanner.setBackgroundColor(Color.WHITE);
                            appodealBanner.setBackgroundColor(Color.WHITE);
                        }
                        // Clearing first ensures only one repeat chain exists, even after a second
                        // ACTION_DOWN without an UP.
                        handler.removeCallbacks(repeatRunnable);
                        handler.postDelayed(repeatRunnable, initialDelay);
                        // Saved so each later tick passes the pressed view to onClick.
                        view = v;
                        clickListener.onClick(v);
                        break;
                    // CANCEL is handled like UP, so firing also stops when a parent view takes
                    // over the gesture.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        vibrator.cancel();
                        button.setImageResource(darkDrawable);
                        adMobBanner.setBackgroundColor(Color.BLACK);
                        appodealBanner.setBackgroundColor(Color.BLACK);
                        handler.removeCallbacks(repeatRunnable);
                        view = null;
                    default:
                        break;
                }
                // Returns false so the ImageButton still runs its own touch handling, such as its
                // pressed state.
                return false;
            }
        }





}
