package com.belveza.yeeplane;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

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
