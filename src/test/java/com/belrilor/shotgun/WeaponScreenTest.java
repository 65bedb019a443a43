/*
 * Runs once per weapon screen, opened from MainActivity, and drives the fire button with raw touch
 * events while stepping the main looper's clock to time each repeat. Shots and empty clicks are
 * counted by resource from the screen's SoundPool, and vibration is read from the shadow vibrator.
 * Reloads are triggered by an accelerometer event sent through the SensorManager, which reaches
 * only the listeners the screen has registered.
 */
package com.belrilor.shotgun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Firing, reloading and the opening toast on each weapon screen, opened from MainActivity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WeaponScreenTest {
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row holds name, screen, main button, fire button, AdMob and Appodeal banner views,
        // idle and firing images, shot and reload sounds, magazine size, ms to the first repeat,
        // ms between repeats, buzz ms, ms from shake to refill and the opening toast. The M4a1,
        // for example, holds 35 rounds, repeats first after 200 ms and then every 100 ms, buzzes
        // for 50 ms and refills 3000 ms after a shake; the Rpg7 holds 1 round.
        return Arrays.asList(new Object[][] {
            {"M4a1", M4a1.class, R.id.buttonM4a1, R.id.imageButtonM4a1, R.id.adMobM4a1, R.id.appodealBannerViewM4A1,
                R.drawable.m4a1dark, R.drawable.m4a1fire, R.raw.m4a1singleshottest, R.raw.ak47reload,
                35, 200, 100, 50, 3000, "M4A1 automatic"},
            {"M60", M60.class, R.id.buttonM60, R.id.imageButtonM60, R.id.adMobM60, R.id.appodealBannerViewM60,
                R.drawable.m60dark, R.drawable.m60fire, R.raw.m60single, R.raw.m60reload,
                70, 200, 95, 50, 8000, "M60 automatic"},
            {"Mp5", Mp5.class, R.id.buttonMp5, R.id.imageButtonMp5, R.id.adMobMP5, R.id.appodealBannerViewMP5,
                R.drawable.mp5dark, R.drawable.mp5fire, R.raw.mp5single2, R.raw.ak47reload,
                35, 200, 100, 35, 3000, "MP5 automatic"},
            {"Mp7", Mp7.class, R.id.buttonMp7, R.id.imageButtonMp7, R.id.adMobMp7, R.id.appodealBannerViewMP7,
                R.drawable.mp7dark, R.drawable.mp7fire, R.raw.mp7single, R.raw.ak47reload,
                35, 200, 65, 35, 3000, "MP7 automatic"},
            {"SS2", SS2.class, R.id.buttonSS2, R.id.imageButtonSS2, R.id.adMobSS2, R.id.appodealBannerViewSS2,
                R.drawable.ss2dark, R.drawable.ss2fire, R.raw.ss2single, R.raw.ak47reload,
                30, 200, 100, 50, 3000, "SS2 automatic"},
            {"Rpg7", Rpg7.class, R.id.buttonRpg7, R.id.imageButtonRPG, R.id.adMobRPG, R.id.appodealBannerViewRPG,
                R.drawable.rpgdark, R.drawable.rpglight, R.raw.rpg72, R.raw.rpgreload,
                1, 6000, 6000, 100, 1000, "RPG-7 rocket launcher"},
        });
    }

    private final Class<? extends ExtendedActivity> screenClass;
    private final int mainButtonId;
    private final int fireButtonId;
    private final int adMobId;
    private final int appodealId;
    private final int darkImage;
    private final int fireImage;
    private final int shotSound;
    private final int reloadSound;
    private final int magazine;
    private final int initialDelay;
    private final int interval;
    /**
     * Held as a long so that it compares equal to the vibrator's millisecond reading.
     */
    private final long buzz;
    private final int reloadDelay;
    private final String toast;

    /**
     * Set by open from the controller it builds.
     */
    private ExtendedActivity screen;
    private ImageButton button;

    public WeaponScreenTest(String name, Class<? extends ExtendedActivity> screenClass, int mainButtonId,
            int fireButtonId, int adMobId, int appodealId, int darkImage, int fireImage, int shotSound,
            int reloadSound, int magazine, int initialDelay, int interval, int buzz, int reloadDelay,
            String toast) {
        this.screenClass = screenClass;
        this.mainButtonId = mainButtonId;
        this.fireButtonId = fireButtonId;
        this.adMobId = adMobId;
        this.appodealId = appodealId;
        this.darkImage = darkImage;
        this.fireImage = fireImage;
        this.shotSound = shotSound;
        this.reloadSound = reloadSound;
        this.magazine = magazine;
        this.initialDelay = initialDelay;
        this.interval = interval;
        this.buzz = buzz;
        this.reloadDelay = reloadDelay;
        this.toast = toast;
    }

    @Before
    public void setUp() {
        App.reset();
    }

    private ActivityController<? extends ExtendedActivity> open() {
        ActivityController<? extends ExtendedActivity> controller = App.open(screenClass, mainButtonId);
        screen = controller.get();
        button = screen.findViewById(fireButtonId);
        // Both banner networks answer first: the layout that follows moves the host's clock.
        idle(2 * AdView.ANSWER_DELAY_MS);
        return controller;
    }

    @Test
    public void firesWhileHeldRunsDryAndReloadsOnAShake() {
        open();
        // The opening toast joins the weapon name with its kind.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());

        // A press fires at once: one shot, the firing image, white banner backgrounds and a buzz
        // of the row's length.
        touch(MotionEvent.ACTION_DOWN);
        assertEquals(1, shots());
        assertLooks(fireImage, Color.WHITE);
        assertTrue(vibrator().isVibrating());
        assertEquals(buzz, vibrator().getMilliseconds());

        // The first repeat comes exactly initialDelay after the press, and each later repeat
        // exactly one interval after the last.
        idle(initialDelay - 1);
        assertEquals(1, plays());
        idle(1);
        assertEquals(2, plays());
        idle(interval - 1);
        assertEquals(2, plays());
        idle(1);
        assertEquals(3, plays());

        // Plays run until one click past the magazine, but never fewer than the three already
        // counted. For the M4a1 that is 36 plays, so 3300 ms more gives 35 shots and 1 click. For
        // the Rpg7 it is 3 plays, 1 shot and 2 clicks, with no extra wait.
        int ticks = Math.max(3, magazine + 1);
        idle((ticks - 3) * interval);
        assertEquals(magazine, shots());
        assertEquals(ticks - magazine, clicks());
        // Once the magazine is empty, the screen shows the idle image and black banners even while
        // the button is held.
        assertLooks(darkImage, Color.BLACK);

        // Release stops the buzz and the repeats: three more intervals add no plays.
        touch(MotionEvent.ACTION_UP);
        assertFalse(vibrator().isVibrating());
        idle(3 * interval);
        assertEquals(ticks, plays());

        // A shake starts the MediaPlayer on the weapon's reload sound.
        shake();
        MediaPlayer player = screen.mp;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(App.dataSource(reloadSound), shadowOf(player).getDataSource());

        // One ms before the refill a tap only clicks. At reloadDelay the refill lands and a tap
        // fires, which leaves the new magazine one round down.
        idle(reloadDelay - 1);
        tap();
        assertEquals(ticks - magazine + 1, clicks());
        idle(1);
        tap();
        assertEquals(magazine + 1, shots());
        assertEquals(magazine - 1, screen.shotCount);
        // After the release, the idle image and black banners return.
        assertLooks(darkImage, Color.BLACK);
    }

    @Test
    public void aTouchCancelledByTheSystemStopsFiringAsAReleaseDoes() {
        open();
        // ACTION_CANCEL must end firing exactly as ACTION_UP does: no buzz, the idle look, and no
        // repeat after the first shot.
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_CANCEL);
        assertFalse(vibrator().isVibrating());
        assertLooks(darkImage, Color.BLACK);
        idle(initialDelay + interval);
        assertEquals(1, plays());
    }

    @Test
    public void withReloadAndVibrateOffShotsNeverRunOutAndShakesAndBuzzesStop() {
        // Unchecking both boxes saves false, and the screen opened next reads both values.
        MainActivity main = App.start().get();
        main.findViewById(R.id.checkBoxReload).performClick();
        main.findViewById(R.id.checkBoxVibrate).performClick();
        open();

        touch(MotionEvent.ACTION_DOWN);
        assertLooks(fireImage, Color.WHITE);
        // The press, one repeat at initialDelay and magazine more repeats give magazine + 2 shots,
        // 37 for the M4a1. There is no click, shotCount is never decremented and there is no buzz.
        idle(initialDelay + magazine * interval);
        assertEquals(magazine + 2, shots());
        assertEquals(0, clicks());
        assertEquals(magazine, screen.shotCount);
        assertEquals(0, vibrator().getMilliseconds());
        touch(MotionEvent.ACTION_UP);

        // With reload off, a shake neither creates a MediaPlayer nor changes the count.
        shake();
        assertNull(screen.mp);
        assertEquals(magazine, screen.shotCount);
    }

    @Test
    public void onlyAResumedScreenReloadsAndAPauseDropsTheRefillAndTheRepeats() {
        ActivityController<? extends ExtendedActivity> controller = open();
        touch(MotionEvent.ACTION_DOWN);
        // Pausing while the button is held stops the repeats, and a shake while paused reloads
        // nothing, so only the first shot counts and the magazine is one round down.
        controller.pause();
        shake();
        idle(initialDelay + interval);
        assertEquals(1, plays());
        assertEquals(magazine - 1, screen.shotCount);

        controller.resume();
        // Once the screen is resumed, a shake empties the count at once, with the refill due
        // reloadDelay later.
        shake();
        assertEquals(0, screen.shotCount);
        controller.pause();
        // Pausing before reloadDelay drops that refill, so the count stays 0.
        idle(reloadDelay);
        assertEquals(0, screen.shotCount);
    }

    @Test
    public void theRepeatListenerRejectsANullListenerOrANegativeInterval() throws Exception {
        open();
        // The listener is an inner class of each screen, so its public constructor takes the
        // screen first, then the first delay, the repeat interval and the click listener.
        Class<?> listenerClass = Class.forName(screenClass.getName() + "$RepeatTouchListener");
        Constructor<?> constructor =
                listenerClass.getConstructor(screenClass, int.class, int.class, View.OnClickListener.class);
        View.OnClickListener click = v -> { };
        // A null listener or a negative value for either delay is rejected with an
        // IllegalArgumentException carrying these messages; zero for both delays is accepted.
        assertRejected(constructor, "null runnable", 200, 100, null);
        assertRejected(constructor, "negative interval", -1, 100, click);
        assertRejected(constructor, "negative interval", 200, -1, click);
        constructor.newInstance(screen, 0, 0, click);
    }

    private void assertRejected(Constructor<?> constructor, String message, int initial, int normal,
            View.OnClickListener click) throws Exception {
        try {
            constructor.newInstance(screen, initial, normal, click);
            fail("accepted " + initial + ", " + normal + ", " + click);
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
            assertEquals(message, e.getCause().getMessage());
        }
    }

    private void touch(int action) {
        // Every event has time 0 and sits at 0,0; only the action differs.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
    }

    private void shake() {
        SensorManager sensorManager = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 2.4 G along one axis, above the 2.3 G shake threshold that ShakeDetectorTest checks.
        float strong = 2.4f * SensorManager.GRAVITY_EARTH;
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, strong}).build());
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock, running every task that falls due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ShadowSoundPool pool() {
        try {
            // The screen's public soundPool field, read by reflection because ExtendedActivity
            // does not declare it.
            return shadowOf((SoundPool) screenClass.getField("soundPool").get(screen));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private int shots() {
        return pool().getResourcePlaybacks(shotSound).size();
    }

    private int clicks() {
        // The empty-magazine sound.
        return pool().getResourcePlaybacks(R.raw.emptysound).size();
    }

    private int plays() {
        return shots() + clicks();
    }

    private ShadowVibrator vibrator() {
        return shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE));
    }

    private void assertLooks(int image, int bannerColor) {
        // Checks which drawable resource the button's current image was made from.
        assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
        for (int banner : new int[] {adMobId, appodealId}) {
            // Both banner views get the same background colour, whichever one is visible.
            assertEquals(bannerColor, ((ColorDrawable) screen.findViewById(banner).getBackground()).getColor());
        }
    }
}
