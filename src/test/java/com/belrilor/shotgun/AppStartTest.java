/*
 * Checks that the launcher reaches every screen, and that the two checkboxes save preferences that
 * screens and later launches read.
 */
package com.belrilor.shotgun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void theLauncherOpensEveryScreen() {
        App.open(M4a1.class, R.id.buttonM4a1);
        App.open(M60.class, R.id.buttonM60);
        App.open(Mp5.class, R.id.buttonMp5);
        App.open(Mp7.class, R.id.buttonMp7);
        App.open(SS2.class, R.id.buttonSS2);
        App.open(Rpg7.class, R.id.buttonRpg7);
        App.open(Ringtone.class, R.id.buttonRingtone);
    }

    @Test
    public void theCheckBoxesSetThePreferencesThatScreensRead() {
        MainActivity main = App.start().get();
        CheckBox reload = main.findViewById(R.id.checkBoxReload);
        CheckBox vibrate = main.findViewById(R.id.checkBoxVibrate);
        // Nothing is saved yet, so both boxes show the true defaults.
        assertTrue(reload.isChecked());
        assertTrue(vibrate.isChecked());
        reload.performClick();

        M4a1 screen = App.open(M4a1.class, R.id.buttonM4a1).get();
        // A screen opened after the click reads reload off, while vibrate keeps its default.
        assertFalse(screen.reloadTorF);
        assertTrue(screen.vibrateTorF);
        // A new MainActivity also starts with the box unchecked, since the value was saved.
        assertFalse(((CheckBox) App.start().get().findViewById(R.id.checkBoxReload)).isChecked());
    }
}
