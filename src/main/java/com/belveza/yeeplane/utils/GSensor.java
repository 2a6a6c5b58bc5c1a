package com.belveza.yeeplane.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tilt control. Listens to the accelerometer between onResume and onPause and hands each reading
 * on raw (onAcceleration) and as two 0..255 stick values (onOrientation), 128 for a level phone.
 * The screens are landscape with the device's top edge to the screen's left, so the screen's
 * right is the device's -Y and the screen's top is the device's +X.
 */
public abstract class GSensor {

    /** Tilt, in degrees, that gives full deflection (0 or 255). */
    private static final double FULL_TILT_DEGREES = 30;
    /** Acceleration along an axis at the full deflection tilt. */
    private static final float FULL_TILT = (float) (SensorManager.GRAVITY_EARTH
            * Math.sin(Math.toRadians(FULL_TILT_DEGREES)));

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean isOpen;

    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            onAcceleration(x, y, z);
            // Top edge down points +X down, so X goes negative. Right side down points -Y down,
            // so Y goes positive.
            onOrientation(toStick(-x), toStick(y));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Takes the accelerometer from the platform. A device without one leaves the mode silent.
     */
    public void initSensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public void onResume() {
        if (mSensor != null) {
            mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        isOpen = true;
    }

    public void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mListener);
        }
        isOpen = false;
    }

    public void onDestory() {
        onPause();
        mSensorManager = null;
        mSensor = null;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Maps an acceleration to 0..255: 0 gives 128, FULL_TILT or more gives 255, -FULL_TILT or
     * less gives 0.
     */
    private static int toStick(float acceleration) {
        int value = 128 + Math.round(acceleration / FULL_TILT * 128);
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Raw accelerometer reading in the device's axes, m/s².
     */
    public abstract void onAcceleration(float x, float y, float z);

    /**
     * Tilt as stick values in 0..255, 128 when level. frontBack grows as the screen's top edge
     * tips down, leftRight as its right side tips down.
     */
    public abstract void onOrientation(int frontBack, int leftRight);
}
