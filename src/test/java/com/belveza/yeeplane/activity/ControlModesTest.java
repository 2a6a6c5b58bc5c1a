/*
 * Exercises MainActivity's extra control modes against a local drone object. Most tests wait for
 * the stream, switch control on, drive views with clicks, touch events, accelerometer readings or
 * speech results, and read the control frames the drone receives. Bytes 1 and 3 of a frame are
 * compared with a frame taken before the action, and byte 5 with ControlUtil's flag bits. run
 * advances real time and the main looper together, because frames are sent on real timing while
 * the screen's work is posted to the looper. tearDown closes whatever screen and drone a test
 * started.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.TestDrone;
import com.belveza.yeeplane.entity.Control;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import drone.DroneStandIn;

/** Beyond plain flying, on the RT screen: trims, settings, gravity, path and voice. */
@RunWith(RobolectricTestRunner.class)
public class ControlModesTest {

    /**
     * Either field may stay null in a test. TestDrone.close skips nulls, so tearDown needs no
     * checks.
     */
    private DroneStandIn drone;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        TestDrone.close(controller, drone);
    }

    /**
     * setup takes the screen to resumed. The controller is kept so tests can pause, stop or
     * destroy it and tearDown can close it.
     */
    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The screen with its stream loaded and control switched on. */
    private MainActivity flying() throws Exception {
        // The drone starts without a card directory. idleUntil fails the test if the stream has
        // not loaded within 5 s.
        drone = TestDrone.start(null);
        MainActivity a = open();
        TestDrone.idleUntil("the stream", () -> a.isLoadEnd, 5000);
        a.faruiBtnOff.performClick();
        return a;
    }

    private byte[] frame() throws InterruptedException {
        // Takes the newest frame within 200 ms, already checked for its header, checksum and
        // current flag byte.
        return TestDrone.controlFrame(drone, 200);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are 0. X and Y are relative to the view the event is dispatched to.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lets real time pass with the screen's clock and main thread following. */
    private static void run(long ms) throws InterruptedException {
        // Works in 20 ms steps: the sleep lets the frame-sending threads run in real time, and
        // idleFor moves the paused main looper by the same amount. For example, run(300) makes 15
        // steps.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void holdingATrimButtonStepsTheBarSoundsItsMiddleAndSavesIt() throws Exception {
        Control fb = ControlUtil.FINE_TUNING_BEFORE_AFTER;
        // Starts the bar two steps below its middle. Holding plus until it reaches MID - MIN + 1
        // therefore crosses the middle, which must play the middle sound.
        SaveData.setCsbhUD(fb.MID - fb.MIN - 2);
        MainActivity a = open();
        // Child 2 of the bar's parent is its plus button, the same one TestDrone uses.
        View plus = ((ViewGroup) a.sbRightUp.getParent()).getChildAt(2);
        // Clears earlier sounds, so only those caused by this press are checked.
        shadowOf(SoundPlayUtils.mSoundPlayer).clearPlayed();
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        TestDrone.idleUntil("three steps", () -> a.sbRightUp.getCurrentProgress() >= fb.MID - fb.MIN + 1, 2000);
        touch(plus, MotionEvent.ACTION_UP, 1, 1);
        // After release, 300 ms gives the screen time to save the value. The saved value must
        // equal the bar's progress, and another 300 ms must not change it.
        run(300);
        int progress = a.sbRightUp.getCurrentProgress();
        assertEquals(progress, SaveData.getCsbhUD());
        assertTrue(shadowOf(SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.btn_middle));
        assertTrue(shadowOf(SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.btn_turn));
        run(300);
        assertEquals("the repeat stops on release", progress, a.sbRightUp.getCurrentProgress());
        TestDrone.assertCancelledPressStops(a.sbRightUp);
    }

    @Test
    public void rightHandSwapsTheSticks() throws Exception {
        MainActivity left = open();
        run(100);
        assertTrue(left.layoutContentJoyLeft.getX() < left.layoutContentJoyRight.getX());
        // The first screen is destroyed before the right-hand setting is saved and a second screen
        // is opened with it. run(100) lets the layout settle before positions are read.
        controller.pause().stop().destroy();
        SaveData.setRightHand(true);
        MainActivity right = open();
        run(100);
        assertTrue(right.layoutContentJoyLeft.getX() > right.layoutContentJoyRight.getX());
    }

    @Test
    public void tiltingThePhoneMovesTheSticksUntilGravityIsOff() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must exist before gravity is switched on, so the screen can register a
        // listener on it.
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity a = flying();
        // Taken before gravity starts, as the level reference for bytes 1 and 3.
        byte[] level = frame();
        a.faruiBtnGravity.performClick();
        // While gravity drives the right stick, it stops taking touch.
        assertFalse(a.JoystickControlViewRight.isCanTouch());
        run(300);
        // right side and top edge tipped down
        tilt(sensors, accelerometer, -4f, 4f);
        byte[] tilted = frame();
        assertTrue((tilted[1] & 0xff) > (level[1] & 0xff) + 40);
        assertTrue((tilted[3] & 0xff) > (level[3] & 0xff) + 20);
        // a slight tilt (136 on 0..255) is inside the screen's dead band 118..138, a little more (141) is not
        tilt(sensors, accelerometer, 0f, 0.3f);
        assertEquals(level[1], frame()[1]);
        tilt(sensors, accelerometer, 0f, 0.5f);
        assertTrue((frame()[1] & 0xff) > (level[1] & 0xff));
        tilt(sensors, accelerometer, 0f, 0f);
        byte[] back = frame();
        assertEquals(level[1], back[1]);
        assertEquals(level[3], back[3]);
        // Switching gravity off again must hand the right stick back to touch and unregister every
        // sensor listener.
        a.faruiBtnGravity.performClick();
        assertTrue(a.JoystickControlViewRight.isCanTouch());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void gravityEndedByVoiceControlOffOnOrLeavingGivesBothSticksBack() throws Exception {
        MainActivity a = flying();
        TestDrone.assertGravityEndsFreeTheLeftStick(a.faruiBtnGravity, a.faruiBtnVoice, a.faruiBtnOff,
                a.JoystickControlViewLeft, controller);
    }

    /** One accelerometer reading: x, y as given, the rest of gravity on z. */
    private static void tilt(SensorManager sensors, Sensor accelerometer, float x, float y) throws InterruptedException {
        // z brings the vector's length to standard gravity. For example, x = -4 and y = 4 give z =
        // sqrt(96.17 - 32), about 8.01. The run afterwards lets the screen turn the reading into a
        // frame.
        float z = (float) Math.sqrt(SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH - x * x - y * y);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, y, z}).build());
        run(100);
    }

    @Test
    public void aDrawnPathIsFlownThenTheSticksTakeOver() throws Exception {
        MainActivity a = flying();
        byte[] sticks = frame();
        // Path mode shows the track view. The stroke starts at its centre, goes right to the edge
        // and then up to the top.
        a.faruiBtnPath.performClick();
        View track = a.faruiTrackView;
        assertEquals(View.VISIBLE, track.getVisibility());
        float w = track.getWidth();
        float h = track.getHeight();
        touch(track, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(track, MotionEvent.ACTION_MOVE, w * 0.75f, h / 2);
        touch(track, MotionEvent.ACTION_MOVE, w, h / 2);
        touch(track, MotionEvent.ACTION_MOVE, w, 0);
        touch(track, MotionEvent.ACTION_UP, w, 0);
        // Within 700 ms the drawn path is being flown, and byte 1 is far above centre.
        run(700);
        assertTrue(a.faruiTrackView.isMove());
        byte[] flown = frame();
        assertTrue((flown[1] & 0xff) > 200);
        // After 2.5 s more the path is done, and byte 1 is back at what the sticks gave before.
        run(2500);
        assertFalse(a.faruiTrackView.isMove());
        assertEquals(sticks[1], frame()[1]);
    }

    @Test
    public void spokenCommandsPushTheWheelOrTakeOff() throws Exception {
        MainActivity a = flying();
        byte[] before = frame();
        a.faruiBtnVoice.performClick();
        run(300);
        // Turning voice on creates the recognizer that the results below are sent to.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        say(recognizer, "go left");
        // "go left" lowers byte 1 by more than 40, and it is back to its earlier value after 800
        // ms.
        assertTrue((frame()[1] & 0xff) < (before[1] & 0xff) - 40);
        run(800);
        assertEquals(before[1], frame()[1]);

        // A phrase the screen does not know changes neither byte 1 nor any command bit of the
        // flag.
        say(recognizer, "hello drone");
        assertEquals(before[1], frame()[1]);
        assertEquals(0, ControlUtil.CONTROL_FLAG & ControlUtil.COMMAND_MASK);

        // This phrase must put the fly-up command into the flag byte of the next frame.
        say(recognizer, "起飞");
        assertEquals(ControlUtil.COMMAND_FLY_UP, frame()[5] & ControlUtil.COMMAND_MASK);
    }

    private static void say(SpeechRecognizer recognizer, String words) throws InterruptedException {
        Bundle results = new Bundle();
        // One result string per call, then 400 ms for the screen to act and send frames.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList(words)));
        shadowOf(recognizer).triggerOnResults(results);
        run(400);
    }
}
