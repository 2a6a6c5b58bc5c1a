/*
 * Checks ControlUtil's static CONTROL_FLAG in real time. One-shot commands are expected to show
 * for COMMAND_MS and then clear to 0, while the light, no-head, fly-back and 360-roll bits stay
 * until set false. The flag is shared by every test, so each one starts from a cleared state.
 */
package com.belveza.yeeplane.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The flag byte's rules: one-shot commands clear by themselves, held modes stay. */
public class ControlUtilTest {

    @Before
    public void clear() throws InterruptedException {
        ControlUtil.setFlyNoHead(false);
        ControlUtil.setFlyBack(false);
        ControlUtil.setFly360Roll(false);
        ControlUtil.setLight(false);
        // Sleeps past COMMAND_MS so that a command left over from an earlier test has cleared too.
        Thread.sleep(ControlUtil.COMMAND_MS + 200);
    }

    @Test
    public void aCommandGoesOutForAboutASecondThenClears() throws InterruptedException {
        ControlUtil.setFlyUp();
        assertEquals(ControlUtil.COMMAND_FLY_UP, ControlUtil.CONTROL_FLAG);
        Thread.sleep(ControlUtil.COMMAND_MS / 2);
        assertEquals(ControlUtil.COMMAND_FLY_UP, ControlUtil.CONTROL_FLAG);
        // Two halves plus 300 ms lands 300 ms past COMMAND_MS, by which time the command must be
        // gone.
        Thread.sleep(ControlUtil.COMMAND_MS / 2 + 300);
        assertEquals(0, ControlUtil.CONTROL_FLAG);
    }

    @Test
    public void aNewerCommandReplacesTheOldAndKeepsItsFullTime() throws InterruptedException {
        ControlUtil.setFlyUp();
        Thread.sleep(ControlUtil.COMMAND_MS / 2);
        ControlUtil.setFlyStop();
        assertEquals(ControlUtil.COMMAND_FLY_STOP, ControlUtil.CONTROL_FLAG);
        // The first command's time would be over here, yet the stop command, set half a period
        // later, must still show.
        Thread.sleep(ControlUtil.COMMAND_MS / 2 + 200);
        assertEquals(ControlUtil.COMMAND_FLY_STOP, ControlUtil.CONTROL_FLAG);
    }

    @Test
    public void heldModesStayBesideCommandsUntilSetFalse() throws InterruptedException {
        ControlUtil.setLight(true);
        ControlUtil.setFlyNoHead(true);
        ControlUtil.setFlyCalibration();
        assertEquals(ControlUtil.FLAG_LIGHT | ControlUtil.FLAG_NO_HEAD | ControlUtil.COMMAND_CALIBRATION,
                ControlUtil.CONTROL_FLAG);
        Thread.sleep(ControlUtil.COMMAND_MS + 300);
        assertEquals(ControlUtil.FLAG_LIGHT | ControlUtil.FLAG_NO_HEAD, ControlUtil.CONTROL_FLAG);
        ControlUtil.setFlyNoHead(false);
        ControlUtil.setFlyBack(true);
        ControlUtil.setFly360Roll(true);
        assertEquals(ControlUtil.FLAG_LIGHT | ControlUtil.FLAG_FLY_BACK | ControlUtil.FLAG_360_ROLL,
                ControlUtil.CONTROL_FLAG);
    }
}
