/*
 * Turns accelerometer readings into shake events. Each sample's total acceleration is measured in
 * g and compared with a fixed threshold, and an accepted shake calls the listener with a running
 * count. Shakes within SHAKE_SLOP_TIME_MS of the last accepted one are dropped. The count restarts
 * after more than SHAKE_COUNT_RESET_TIME_MS without an accepted shake.
 */
package com.belrilor.shotgun;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {



public interface OnShakeListener {
    public void onShake(int count);
}


/**
 * A sample counts only above 2.3 g, about 22.6 m/s² of total acceleration.
 */
private static final float SHAKE_THRESHOLD_GRAVITY = 2.3F; // change this to change sensitivity

/**
 * Public and mutable so an activity can set it before registering the detector.
 */
public int SHAKE_SLOP_TIME_MS = 3000;
private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

private OnShakeListener mListener;
private long mShakeTimestamp;
private int mShakeCount;

public void setOnShakeListener(OnShakeListener listener) {
    this.mListener = listener;
}

@Override
public void onSensorChanged(SensorEvent event) {
    if (mListener != null) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            final long now = System.currentTimeMillis();
            // ignore shake events too close to each other
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }

            // reset the shake count after 3 seconds of no shakes
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                // The gap must be strictly over 3000 ms. With the default 3000 ms slop, only a gap
                // of exactly 3000 ms keeps counting.
                mShakeCount = 0;
            }

            mShakeTimestamp = now;
            mShakeCount++;

            // mShakeTimestamp starts at 0, so the first shake passes both checks and reports a
            // count of 1.
            mListener.onShake(mShakeCount);
        }
    }
}

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
