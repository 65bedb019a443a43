/*
 * Shows a hold-to-fire screen: a press fires once right away, then after 200 ms keeps firing every
 * 65 ms until release, each shot playing a sound from a two-stream SoundPool and, if vibrateTorF
 * is set, a 35 ms vibration. With reloadTorF set, shotCount counts down from 35, an empty count
 * plays the empty sound, and a shake empties the count and refills it 3000 ms later. onCreate also
 * sets up an AdMob or Appodeal banner, keeps the fire button above whichever shows, and may open a
 * full-screen ad. onPause stops the burst, a pending refill, sounds and shake sensing.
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

public class Mp7 extends ExtendedActivity {
    /**
     * Keys 1 and 2 map to the pool ids of the shot sound and the empty-magazine sound, matching
     * the keys the click listener passes to playSound.
     */
    public SparseIntArray soundIds;
    public SoundPool soundPool;

    /**
     * Held so the banner callbacks can change the fire button's anchor in place and reapply it.
     */
    public RelativeLayout.LayoutParams buttonLayoutParams;

    /**
     * Idle image, shown on release and when a counted magazine is empty; fireImageRes is shown
     * only while a shot is accepted.
     */
    public int darkImageRes = R.drawable.mp7dark;
    public int fireImageRes = R.drawable.mp7fire;

    ImageButton fireButton;
    Vibrator vibrator;
    /**
     * Main-thread handler that only posts and cancels the refill after a shake.
     */
    Handler handler = new Handler();

    /**
     * Rounds per reload, read at creation and by each refill; it only limits firing when
     * reloadTorF is set.
     */
    public int magazineSize =  35;

    Runnable reloadRunnable;

    /**
     * The press fires at once, the first repeat comes 200 ms later and the rest every 65 ms, so a
     * 1 s hold gives about 14 shots (0, 200, 265 ... 980 ms) and 35 rounds are spent 2345 ms after
     * the press.
     */
    RepeatTouchListener repeatTouchListener = new RepeatTouchListener(200, 65, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without reloadTorF no count is kept and firing never stops on its own; the lit image
            // for this case comes from ACTION_DOWN.
            if(!reloadTorF) {
                playSound(1, soundPool);
            } else if(shotCount!=0) {
                fireButton.setImageResource(fireImageRes);
                adMobBanner.setBackgroundColor(Color.WHITE);
                appodealBannerView.setBackgroundColor(Color.WHITE);
                shotCount--;
                playSound(1, soundPool);
            } else {
                // Empty count, from a spent magazine or a shake during reload: go dark and play
                // the empty sound, leaving the count at 0.
                fireButton.setImageResource(darkImageRes);
                adMobBanner.setBackgroundColor(Color.BLACK);
                appodealBannerView.setBackgroundColor(Color.BLACK);
                playSound(2, soundPool);
            }
            // Empty clicks vibrate too; release and onPause cancel the vibration.
            if(vibrateTorF){
                vibrator.vibrate(35);
            }
        }
    });

    private View appodealBannerView;
    private AdView adMobBanner;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeDetector shakeDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Filled before super.onCreate and before any touch can arrive, so the first press starts
        // from a full magazine.
        shotCount = magazineSize;
        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        soundIds=new SparseIntArray();
        // The builder needs API 21, so older devices use the constructor on the music stream;
        // either way at most two sounds play at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(2).build();
        }
        else {
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }

        // load hands back an id at once while the sound decodes in the background; ids go under
        // the fixed keys the click listener uses.
        soundIds.put(1, soundPool.load(this, R.raw.mp7single, 1));
        soundIds.put(2, soundPool.load(this, R.raw.emptysound, 1));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp7);

        fireButton = findViewById(R.id.imageButtonMp7);
        buttonLayoutParams = (RelativeLayout.LayoutParams) fireButton.getLayoutParams();
        appodealBannerView = findViewById(R.id.appodealBannerViewMP7);

        AdRequest adRequest = new AdRequest.Builder()
                // Check the LogCat to get your test device ID
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        // Starts black; the fire handlers switch this and the Appodeal view to white while
        // shooting and back to black on release.
        adMobBanner = findViewById(R.id.adMobMp7);
        adMobBanner.setBackgroundColor(Color.BLACK);
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            // On an AdMob failure the Appodeal banner takes its place and the fire button is
            // re-anchored above the Appodeal view.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("gun2", "AdmobBannerFailedToLoad");
                adMobBanner.setVisibility(View.GONE);
                Appodeal.setBannerViewId(R.id.appodealBannerViewMP7);
                appodealBannerView.setVisibility(View.VISIBLE);
                Appodeal.initialize(Mp7.this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
                Appodeal.show(Mp7.this, Appodeal.BANNER);
                appodealBannerView.setBackgroundColor(Color.BLACK);
                Log.d("AppBrain", adMobOrAppodealBanner);
                // Anchor 0 clears the old ABOVE rule before the new anchor is added;
                // setLayoutParams applies the edited params.
                buttonLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                buttonLayoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewMP7);
                fireButton.setLayoutParams(buttonLayoutParams);
            }
        });

        // Any value other than "admob" skips AdMob and starts Appodeal directly, with the same
        // layout change as the fallback above.
        if (adMobOrAppodealBanner.equals("admob")) {
            Log.d("AppBrain", adMobOrAppodealBanner);
            adMobBanner.loadAd(adRequest);
            adMobBanner.setVisibility(View.VISIBLE);
        } else {
            adMobBanner.setVisibility(View.GONE);
            Appodeal.setBannerViewId(R.id.appodealBannerViewMP7);
            appodealBannerView.setVisibility(View.VISIBLE);
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER);
            Appodeal.show(this, Appodeal.BANNER);
            appodealBannerView.setBackgroundColor(Color.BLACK);
            Log.d("AppBrain", adMobOrAppodealBanner);
            buttonLayoutParams.addRule(RelativeLayout.ABOVE, 0);
            buttonLayoutParams.addRule(RelativeLayout.ABOVE, R.id.appodealBannerViewMP7);
            fireButton.setLayoutParams(buttonLayoutParams);
        }

        // Handles both the direct Appodeal path and the fallback from a failed AdMob load.
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                Log.d("AppoDeal", "Appodeal banner loaded");
            }

            @Override
            public void onBannerFailedToLoad() {
                Log.d("AppoDeal", "Appodeal failed to load banner");
                // No banner remains, so the ABOVE rule is cleared and the button is pinned to the
                // bottom of its parent.
                Appodeal.hide(Mp7.this, Appodeal.BANNER);
                appodealBannerView.setVisibility(View.GONE);
                Log.d("AppBrain", adMobOrAppodealBanner);
                buttonLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                fireButton.setLayoutParams(buttonLayoutParams);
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

        Toast.makeText(this, getToastString(R.string.mp7_toast, R.string.automatic_toast), Toast.LENGTH_LONG).show();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector = new ShakeDetector();
        // Set on this instance to 3000, the same span as the refill delay posted below.
        shakeDetector.SHAKE_SLOP_TIME_MS = 3000;
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake(int count) {
                // Shaking reloads: empty the magazine, play the reload sound, refill after a delay
                if (reloadTorF) {
                    // A count of 0 turns every press into an empty click until the refill runs;
                    // another shake meanwhile posts one more refill, and each sets the same value.
                    shotCount = 0;
                    // Each shake makes a new player that releases itself on completion; onPause
                    // also releases the one last stored in mp.
                    mp = MediaPlayer.create(Mp7.this, R.raw.ak47reload);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }

                    });
                    mp.start();
                    // reloadRunnable is assigned after this listener, but shakes can only arrive
                    // once onResume registers the listener, by which point it is set.
                    handler.postDelayed(reloadRunnable, 3000);
                }
            }
        });

        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                // Refills to the full 35, 3000 ms after the shake that zeroed the count.
                shotCount = magazineSize;
            }
        };

        fireButton.setOnTouchListener(repeatTouchListener);

        // Appodeal full-screen ad on entry, only when that network is chosen for interstitials and
        // interOrNot is set.
        if (adMobOrAppodealInter.equals("appodeal") && interOrNot) {
            // At 8 or more, a video is tried before an interstitial; otherwise the interstitial
            // comes first.
            if (interOrVideo >= 8) {
                if (Appodeal.isLoaded(Appodeal.VIDEO)) {
                    Appodeal.show(this, Appodeal.VIDEO);
                } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
                }
            } else {
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(this, Appodeal.INTERSTITIAL);
                } else if (Appodeal.isLoaded(Appodeal.VIDEO)) {
                    Appodeal.show(this, Appodeal.VIDEO);
                }
            }
        }

        // The AdMob interstitial from MainActivity is checked separately; interOrNot is cleared
        // only after it shows, so the Appodeal branch above does not stop this one.
        if (interOrNot) {
            if(MainActivity.interstitialAd != null){
                if (MainActivity.interstitialAd.isLoaded()) {
                    MainActivity.interstitialAd.show();
                    Log.d("gun2", "InterstitialShown");
                    interOrNot = false;
                }
            }
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Resumes the Appodeal banner only once it has loaded.
        if (Appodeal.isLoaded(Appodeal.BANNER)) {
            Appodeal.onResume(this, Appodeal.BANNER);
        }

        // Shake sensing is active only between onResume and onPause, so no shake arrives before
        // onCreate has finished.
        sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);

    }


    @Override
    public void onPause(){

        // Ends a held burst so nothing fires while the screen is paused.
        repeatTouchListener.handler.removeCallbacks(repeatTouchListener.repeatRunnable);
        if (mp != null ) {
            mp.release();
        }
        // Drops a pending refill; a reload interrupted by pausing leaves shotCount at 0 until the
        // next shake.
        handler.removeCallbacks(reloadRunnable);
        vibrator.cancel();
        soundPool.autoPause();
        sensorManager.unregisterListener(shakeDetector);
        super.onPause();
    }

    @Override
    public void onStop(){
        soundPool.autoPause();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }
        // Streams are paused before the pool and its sounds are freed.
        soundPool.autoPause();
        soundPool.release();
        vibrator = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    // Fires the click listener on press and keeps repeating it while the button is held
    public class RepeatTouchListener implements View.OnTouchListener {

        /**
         * Rejects a null listener and negative intervals; this screen uses 200 ms before the first
         * repeat and 65 ms between the rest.
         */
        public RepeatTouchListener(int initialInterval, int normalInterval,
                                   View.OnClickListener clickListener)
        {
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if (initialInterval < 0 || normalInterval < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialInterval = initialInterval;
            repeatInterval = normalInterval;
            this.clickListener = clickListener;
        }

        private int initialInterval;
        private final int repeatInterval;
        private final View.OnClickListener clickListener;
        /**
         * View from the latest press, passed to the listener on each repeat and cleared on
         * release.
         */
        private View touchedView;
        private Handler handler = new Handler();

        /**
         * Posting the next run before firing keeps the spacing at repeatInterval; the chain ends
         * only through removeCallbacks on release, cancel or pause.
         */
        private Runnable repeatRunnable = new Runnable() {
            public void run() {
                handler.postDelayed(this, repeatInterval);
                clickListener.onClick(touchedView);
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                // Image and banners light only when a shot will fire; an empty counted magazine
                // leaves them dark.
                case MotionEvent.ACTION_DOWN: {
                    if (!reloadTorF) {
                        fireButton.setImageResource(fireImageRes);
                        adMobBanner.setBackgroundColor(Color.WHITE);
                        appodealBannerView.setBackgroundColor(Color.WHITE);
                    } else if (shotCount != 0) {
                        fireButton.setImageResource(fireImageRes);
                        adMobBanner.setBackgroundColor(Color.WHITE);
                        appodealBannerView.setBackgroundColor(Color.WHITE);
                    }
                    // Clearing first means a repeated down event restarts the chain rather than
                    // running two side by side.
                    handler.removeCallbacks(repeatRunnable);
                    handler.postDelayed(repeatRunnable, initialInterval);
                    touchedView = view;
                    // The first shot fires on the press itself, before any delay.
                    clickListener.onClick(view);
                    break;
                }

                // Cancel ends the burst like a release, so a gesture taken over by the system
                // stops firing too.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    vibrator.cancel();
                    fireButton.setImageResource(darkImageRes);
                    handler.removeCallbacks(repeatRunnable);
                    adMobBanner.setBackgroundColor(Color.BLACK);
                    appodealBannerView.setBackgroundColor(Color.BLACK);
                    touchedView = null;
                    break;
                }
            }
            // Returning false lets the button's own touch handling run as well.
            return false;
        }

    }
}
