package com.belveza.yeeplane.utils;

import com.belveza.yeeplane.entity.Control;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The control frame's flag byte and the trim ranges.
 *
 * <p>The flag byte's low four bits carry one command at a time: take-off, land, emergency stop,
 * calibrate or rotate the picture. A command goes out in the frames for {@link #COMMAND_MS} and
 * then clears by itself; a newer command replaces it. The high four bits are held modes:
 * headless, fly-back, flip and light, each on until set false.
 */
public class ControlUtil {

    /** Trims: a bar runs 0..MAX-MIN and sends progress+MIN, so a centred bar adds nothing. */
    public static final Control FINE_TUNING_LEFT_RIGHT = new Control(-20, 0, 20);
    public static final Control FINE_TUNING_BEFORE_AFTER = new Control(-20, 0, 20);
    public static final Control FINE_TUNING_LEFT_RIGHT_TURN = new Control(-20, 0, 20);

    public static final int COMMAND_MASK = 0x0f;
    public static final int COMMAND_FLY_UP = 1;
    public static final int COMMAND_FLY_DOWN = 2;
    public static final int COMMAND_FLY_STOP = 3;
    public static final int COMMAND_CALIBRATION = 4;
    public static final int COMMAND_ROTATE_VIDEO = 5;
    public static final int FLAG_NO_HEAD = 0x10;
    public static final int FLAG_FLY_BACK = 0x20;
    public static final int FLAG_360_ROLL = 0x40;
    public static final int FLAG_LIGHT = 0x80;

    /** How long a command stays in the frames. */
    public static final long COMMAND_MS = 1000;

    /** The flag byte sent in every control frame. */
    public static volatile int CONTROL_FLAG = 0;

    private static int commandCount;
    private static final ScheduledExecutorService clearer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "control-flag");
        t.setDaemon(true);
        return t;
    });

    /** Take off. */
    public static void setFlyUp() {
        command(COMMAND_FLY_UP);
    }

    /** Land. */
    public static void setFlyDown() {
        command(COMMAND_FLY_DOWN);
    }

    /** Emergency stop: the motors stop. */
    public static void setFlyStop() {
        command(COMMAND_FLY_STOP);
    }

    /** Calibrate the drone's sensors. */
    public static void setFlyCalibration() {
        command(COMMAND_CALIBRATION);
    }

    /** Turn the camera picture. */
    public static void setRotateVideo() {
        command(COMMAND_ROTATE_VIDEO);
    }

    public static void setFlyNoHead(boolean on) {
        hold(FLAG_NO_HEAD, on);
    }

    public static void setFlyBack(boolean on) {
        hold(FLAG_FLY_BACK, on);
    }

    public static void setFly360Roll(boolean on) {
        hold(FLAG_360_ROLL, on);
    }

    public static void setLight(boolean on) {
        hold(FLAG_LIGHT, on);
    }

    private static synchronized void command(int command) {
        CONTROL_FLAG = (CONTROL_FLAG & ~COMMAND_MASK) | command;
        final int count = ++commandCount;
        clearer.schedule(() -> clearCommand(count), COMMAND_MS, TimeUnit.MILLISECONDS);
    }

    private static synchronized void clearCommand(int count) {
        if (count == commandCount) {
            CONTROL_FLAG &= ~COMMAND_MASK;
        }
    }

    private static synchronized void hold(int flag, boolean on) {
        CONTROL_FLAG = on ? CONTROL_FLAG | flag : CONTROL_FLAG & ~flag;
    }
}
