package com.belveza.yeeplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.view.JoystickControlView;
import com.belveza.yeeplane.view.RotationWheelView;
import com.belveza.yeeplane.view.SeekBarControlView;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import drone.DroneStandIn;

/** Test helper: the drone stand-in on this machine, and waiting for what the app does with it. */
public final class TestDrone {

    private TestDrone() {
    }

    /** Starts a drone (with a memory card when cardDir is not null). */
    public static DroneStandIn start(File cardDir) throws Exception {
        DroneStandIn drone = new DroneStandIn(cardDir, 15);
        drone.start();
        return drone;
    }

    /** Ends a test's screen and drone, whichever were started. */
    public static void close(ActivityController<?> screen, DroneStandIn drone) {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (drone != null) {
            drone.stop();
        }
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void idleUntil(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest control frame the drone received within the given time after the call. */
    public static byte[] frameAfter(DroneStandIn drone, long waitMs) throws InterruptedException {
        drone.controlFrames.clear();
        Thread.sleep(waitMs);
        byte[] last = null;
        for (byte[] f; (f = drone.controlFrames.poll()) != null; ) {
            last = f;
        }
        return last;
    }

    /**
     * The newest control frame within the given time, checked whole: 0x66, XOR of bytes 1-5,
     * 0x99, and the flag byte ControlUtil holds now.
     */
    public static byte[] controlFrame(DroneStandIn drone, long waitMs) throws InterruptedException {
        byte[] f = frameAfter(drone, waitMs);
        assertNotNull("no control frame", f);
        String described = DroneStandIn.describe(f);
        assertTrue(described, described.endsWith("check ok"));
        assertEquals(described, ControlUtil.CONTROL_FLAG, f[5] & 0xff);
        return f;
    }

    /** Frames come about every 50 ms, and none once switchOff has run. */
    public static void assertSentUntil(DroneStandIn drone, Runnable switchOff) throws InterruptedException {
        drone.controlFrames.clear();
        Thread.sleep(1000);
        int perSecond = drone.controlFrames.size();
        assertTrue("frames in 1 s: " + perSecond, perSecond >= 12 && perSecond <= 25);
        switchOff.run();
        Thread.sleep(100);
        assertNull(nextFrame(drone, 300));
    }

    /** Each button, pressed without a drone, only says so: the flag byte stays as it was. */
    public static void assertEachSaysNoDevice(Activity screen, View... buttons) {
        int flag = ControlUtil.CONTROL_FLAG;
        for (View b : buttons) {
            ShadowToast.reset();
            b.performClick();
            assertEquals(screen.getString(R.string.no_connect_device), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(flag, ControlUtil.CONTROL_FLAG);
    }

    /**
     * On a screen with control on, stop disarms an armed flip (a push to the wheel's edge rolls
     * no more) and clears fly-back.
     */
    public static void assertStopDisarmsFlipAndFlyback(View flip, View stop, View flyback, RotationWheelView wheel,
            JoystickControlView throttle) {
        flip.performClick();
        stop.performClick();
        wheel.move(0, wheel.getCenterY());
        assertEquals(0, ControlUtil.CONTROL_FLAG & ControlUtil.FLAG_360_ROLL);
        // fly-back wants the throttle above 40 %
        throttle.move(throttle.getCenterX(), throttle.getCenterY());
        flyback.performClick();
        assertTrue(flyback.isSelected());
        stop.performClick();
        assertFalse(flyback.isSelected());
    }

    /**
     * On a screen with control on, gravity ended by voice, by control off and on, or by leaving the
     * screen and coming back gives the left stick back to touch.
     */
    public static void assertGravityEndsFreeTheLeftStick(View gravity, View voice, View off, JoystickControlView left,
            ActivityController<?> screen) {
        gravity.performClick();
        voice.performClick();
        assertTrue(left.isCanTouch());
        voice.performClick();
        gravity.performClick();
        off.performClick();
        off.performClick();
        assertTrue(left.isCanTouch());
        gravity.performClick();
        screen.pause().stop().restart().resume();
        assertTrue(left.isCanTouch());
    }

    /** A trim's plus button pressed, then cancelled instead of released: the repeat stops. */
    public static void assertCancelledPressStops(SeekBarControlView bar) throws InterruptedException {
        View plus = ((ViewGroup) bar.getParent()).getChildAt(2);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, 1, 1, 0);
            plus.dispatchTouchEvent(e);
            e.recycle();
        }
        int progress = -1;
        for (int t = 0; t < 600; t += 20) {
            if (t == 300) {
                progress = bar.getCurrentProgress();
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertEquals("the repeat stops on cancel", progress, bar.getCurrentProgress());
    }

    /** Waits up to the timeout for the next control frame; null if none came. */
    public static byte[] nextFrame(DroneStandIn drone, long timeoutMs) throws InterruptedException {
        drone.controlFrames.clear();
        return drone.controlFrames.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Gives the phone this Wi-Fi address. */
    public static void setPhoneAddress(String ip) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
    }
}
