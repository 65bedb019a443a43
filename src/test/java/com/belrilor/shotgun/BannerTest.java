/*
 * Runs once per screen: it opens the screen from MainActivity and steps the main looper by the ad
 * network's answer delay to watch the banner fall through its networks. At each step it checks
 * which banner view is visible. It also checks the RelativeLayout rules on the views above the
 * banner, which must follow the banner that shows and drop to the bottom once none does.
 */
package com.belrilor.shotgun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** On every screen: the banner's networks in turn, and what sits above the banner. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BannerTest {
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row holds the test name, screen class, MainActivity button, AdMob banner view,
        // Appodeal banner view and the views laid out above the banner; the ringtone screen has
        // two such views.
        return Arrays.asList(new Object[][] {
            {"M4a1", M4a1.class, R.id.buttonM4a1, R.id.adMobM4a1, R.id.appodealBannerViewM4A1,
                new int[] {R.id.imageButtonM4a1}},
            {"M60", M60.class, R.id.buttonM60, R.id.adMobM60, R.id.appodealBannerViewM60,
                new int[] {R.id.imageButtonM60}},
            {"Mp5", Mp5.class, R.id.buttonMp5, R.id.adMobMP5, R.id.appodealBannerViewMP5,
                new int[] {R.id.imageButtonMp5}},
            {"Mp7", Mp7.class, R.id.buttonMp7, R.id.adMobMp7, R.id.appodealBannerViewMP7,
                new int[] {R.id.imageButtonMp7}},
            {"SS2", SS2.class, R.id.buttonSS2, R.id.adMobSS2, R.id.appodealBannerViewSS2,
                new int[] {R.id.imageButtonSS2}},
            {"Rpg7", Rpg7.class, R.id.buttonRpg7, R.id.adMobRPG, R.id.appodealBannerViewRPG,
                new int[] {R.id.imageButtonRPG}},
            {"Ringtone", Ringtone.class, R.id.buttonRingtone, R.id.adViewRingtone, R.id.appodealBannerViewRingtone,
                new int[] {R.id.button1, R.id.listViewRingtone}},
        });
    }

    private final Class<? extends Activity> screenClass;
    private final int mainButtonId;
    private final int adMobId;
    private final int appodealId;
    private final int[] anchoredIds;
    /**
     * Set by each test before the asserts read it.
     */
    private Activity screen;

    public BannerTest(String name, Class<? extends Activity> screenClass, int mainButtonId, int adMobId,
            int appodealId, int[] anchoredIds) {
        this.screenClass = screenClass;
        this.mainButtonId = mainButtonId;
        this.adMobId = adMobId;
        this.appodealId = appodealId;
        this.anchoredIds = anchoredIds;
    }

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void adMobFailsOverToAppodealAndThenToTheBottom() {
        screen = App.open(screenClass, mainButtonId).get();
        // AdMob is tried first by default, so it shows and the anchored views sit above it.
        assertShown(View.VISIBLE, View.GONE);
        assertAnchored(adMobId, 0);

        waitForTheNetwork();
        // After one answer delay AdMob has failed, and the Appodeal view takes over both the slot
        // and the anchoring.
        assertShown(View.GONE, View.VISIBLE);
        assertAnchored(appodealId, 0);

        waitForTheNetwork();
        assertShown(View.GONE, View.GONE);
        // With both networks failed, ABOVE is 0, meaning no anchor, and the views align to the
        // parent bottom; RelativeLayout.TRUE is the value a set boolean rule holds.
        assertAnchored(0, RelativeLayout.TRUE);
    }

    @Test
    public void anyOtherChoiceGoesStraightToAppodealAndThenToTheBottom() {
        // Any value but "admob" skips AdMob, so a single answer delay is enough to reach the
        // bottom.
        ExtendedActivity.adMobOrAppodealBanner = "appodeal";
        screen = App.open(screenClass, mainButtonId).get();
        assertShown(View.GONE, View.VISIBLE);
        assertAnchored(appodealId, 0);

        waitForTheNetwork();
        assertShown(View.GONE, View.GONE);
        assertAnchored(0, RelativeLayout.TRUE);
    }

    private static void waitForTheNetwork() {
        // Idling the main looper by AdView.ANSWER_DELAY_MS runs the queued network answer and the
        // layout change it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdView.ANSWER_DELAY_MS));
    }

    private void assertShown(int adMob, int appodeal) {
        assertEquals(adMob, screen.findViewById(adMobId).getVisibility());
        assertEquals(appodeal, screen.findViewById(appodealId).getVisibility());
    }

    /** Each anchored view's ABOVE and ALIGN_PARENT_BOTTOM rules. */
    private void assertAnchored(int above, int alignParentBottom) {
        for (int id : anchoredIds) {
            // getRules returns an array indexed by rule verb.
            int[] rules = ((RelativeLayout.LayoutParams) screen.findViewById(id).getLayoutParams()).getRules();
            assertEquals(above, rules[RelativeLayout.ABOVE]);
            assertEquals(alignParentBottom, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        }
    }
}
