/*
 * Feeds readings to ShakeDetector directly through onSensorChanged and records each count its
 * listener receives. A reading counts as a shake only when the overall force exceeds 2.3 G, and a
 * reading within the slop time of the last shake is ignored.
 */
package com.belrilor.shotgun;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private static final float G = SensorManager.GRAVITY_EARTH;

    private final ShakeDetector detector = new ShakeDetector();
    private final List<Integer> shakes = new ArrayList<>();

    @Before
    public void setUp() {
        detector.setOnShakeListener(shakes::add);
    }

    @Test
    public void onlyATotalAbove2Point3GIsAShake() {
        // 2.29 G on one axis falls short. 1.3 G on each axis totals about 2.25 G, which is 1.3
        // times the square root of 3, and also falls short.
        read(0, 0, 2.29f * G);
        read(1.3f * G, 1.3f * G, 1.3f * G);
        assertEquals(Arrays.asList(), shakes);
        // 1.4 G on each axis totals about 2.42 G, over the threshold, so the listener gets count
        // 1.
        read(1.4f * G, 1.4f * G, 1.4f * G);
        assertEquals(Arrays.asList(1), shakes);
    }

    @Test
    public void shakesCloserThanTheSlopTimeAreIgnored() throws InterruptedException {
        // The slop time is a writable instance field; 300 ms keeps the sleep below short.
        detector.SHAKE_SLOP_TIME_MS = 300;
        read(0, 0, 3 * G);
        read(0, 0, 3 * G);
        assertEquals(Arrays.asList(1), shakes);
        // Waiting past the slop time lets the third reading count, and the count rises to 2.
        Thread.sleep(350);
        read(0, 0, 3 * G);
        assertEquals(Arrays.asList(1, 2), shakes);
    }

    private void read(float x, float y, float z) {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        detector.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
    }
}
