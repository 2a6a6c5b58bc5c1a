/*
 * Drives GSensor with fake accelerometer events through Robolectric's shadow sensor manager and
 * records what its callbacks receive. Tilt is expected to map to a front-back and a left-right
 * value in 0..255, centred on 128, with signs that follow a landscape screen. Pausing must stop
 * readings, and destroying must remove the listener.
 */
package com.belveza.yeeplane.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class GSensorTest {

    private static final float G = SensorManager.GRAVITY_EARTH;

    private ShadowSensorManager shadowManager;
    private Sensor accelerometer;
    /**
     * Starts at -1, outside 0..255, so a missing onOrientation call fails the checks.
     */
    private int frontBack = -1;
    private int leftRight = -1;
    private int readings;

    private final GSensor gSensor = new GSensor() {
        @Override
        public void onAcceleration(float x, float y, float z) {
            readings++;
        }

        @Override
        public void onOrientation(int fb, int lr) {
            frontBack = fb;
            leftRight = lr;
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        shadowManager = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowManager.addSensor(accelerometer);
        gSensor.initSensor(context);
    }

    private void send(float x, float y, float z) {
        shadowManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    @Test
    public void levelPhoneGivesCentre() {
        gSensor.onResume();
        assertTrue(gSensor.isOpen());
        // Gravity lies wholly on z, so the phone is flat and both axes must read the centre, 128.
        send(0, 0, G);
        assertEquals(128, frontBack);
        assertEquals(128, leftRight);
        assertEquals(1, readings);
    }

    @Test
    public void tiltSignsFollowTheLandscapeScreen() {
        gSensor.onResume();
        // Screen's top edge tipped down a little (device +X down), right side level.
        send(-2f, 0, G);
        // With x at -2 m/s² against g, the test only needs front-back to rise more than 10 above
        // the centre, not to reach an exact value.
        assertTrue(frontBack > 138);
        assertEquals(128, leftRight);
        // Screen's right side tipped down a little (device -Y down).
        send(0, 2f, G);
        assertEquals(128, frontBack);
        assertTrue(leftRight > 138);
    }

    @Test
    public void fullTiltClampsAtTheEnds() {
        gSensor.onResume();
        // Full gravity on x and y with none on z is tilt beyond any normal range, so both values
        // must clamp at 255; the opposite signs clamp at 0.
        send(-G, G, 0);
        assertEquals(255, frontBack);
        assertEquals(255, leftRight);
        send(G, -G, 0);
        assertEquals(0, frontBack);
        assertEquals(0, leftRight);
    }

    @Test
    public void pauseStopsReadings() {
        gSensor.onResume();
        gSensor.onPause();
        assertFalse(gSensor.isOpen());
        send(-G, G, 0);
        // Stays 0 because the event sent while paused must not reach onAcceleration.
        assertEquals(0, readings);
        gSensor.onResume();
        gSensor.onDestory();
        // After a resume, onDestory must leave the shadow manager with no listeners at all.
        assertTrue(shadowManager.getListeners().isEmpty());
    }
}
