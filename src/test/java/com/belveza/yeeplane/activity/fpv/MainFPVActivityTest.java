/*
 * Robolectric tests that build MainFPVActivity and check its control frames, photos, recordings
 * and picture buttons. loaded starts a drone, builds the activity and waits for isLoadEnd, while
 * the no-drone, trim and startup tests build the screen themselves. Unlike the other screens, the
 * front/back trim byte adds the stored value plus MIN, and rotating with control on sends a
 * command frame. The picture is mVideoView, which has a VR mode, and recording exposes its
 * recording flag and recPath. files() lists the snapshot folder by name, so new photos are found
 * by comparing the lists from before and after.
 */
package com.belveza.yeeplane.activity.fpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.TestDrone;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.dash.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import drone.DroneStandIn;

/** The FPV screen: flying, photo, record and the picture buttons, against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainFPVActivityTest {

    private DroneStandIn drone;
    private ActivityController<MainFPVActivity> controller;

    @After
    public void tearDown() {
        TestDrone.close(controller, drone);
    }

    /** The screen as the app opens it, with the drone's stream loaded. */
    private MainFPVActivity loaded() throws Exception {
        // The drone is started before the build, so the screen finds the stream on its first load.
        drone = TestDrone.start(null);
        controller = Robolectric.buildActivity(MainFPVActivity.class).setup();
        MainFPVActivity a = controller.get();
        TestDrone.idleUntil("the stream", () -> a.isLoadEnd, 5000);
        return a;
    }

    @Test
    public void controlOnSendsTheSticksAndTheFlagUntilSwitchedOff() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("LanguageActivity", Context.MODE_PRIVATE)
                .edit().putString("count", "5").commit();
        // With 25 stored, the front/back byte is expected to be the stick's Y + 25 + MIN.
        SaveData.setCsbhUD(25);
        MainFPVActivity a = loaded();
        a.faruiBtnOff.performClick();
        // Moves the right stick to 1.2 times its centre X at its centre Y, right of centre, so its
        // X value must fall between 128 and 250.
        a.JoystickControlViewRight.move(a.JoystickControlViewRight.getCenterX() * 1.2f,
                a.JoystickControlViewRight.getCenterY());
        a.faruiBtnUp.performClick();
        // Switching control on and pressing up must give a frame within 150 ms.
        byte[] f = TestDrone.controlFrame(drone, 150);
        int x = a.JoystickControlViewRight.getXValue(0, 255);
        assertTrue(x > 128 && x < 250);
        // The byte is x + the count of 5 + the centre of the left/right trim, read as 0..255.
        assertEquals(x + 5 + ControlUtil.FINE_TUNING_LEFT_RIGHT.MID, f[1] & 0xff);
        assertEquals(a.JoystickControlViewLeft.getYValue(89, 166) + 25 + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN,
                f[3] & 0xff);
        assertEquals(ControlUtil.COMMAND_FLY_UP, f[5] & ControlUtil.COMMAND_MASK);
        // Flyback on must set FLAG_FLY_BACK in byte 5 of the next frame; a second click must clear
        // it.
        a.faruiBtnFlyback.performClick();
        assertTrue(a.faruiBtnFlyback.isSelected());
        assertEquals(ControlUtil.FLAG_FLY_BACK, TestDrone.controlFrame(drone, 150)[5] & ControlUtil.FLAG_FLY_BACK);
        a.faruiBtnFlyback.performClick();
        assertEquals(0, TestDrone.controlFrame(drone, 150)[5] & ControlUtil.FLAG_FLY_BACK);
        // The off click passed here ends sending.
        TestDrone.assertSentUntil(drone, a.faruiBtnOff::performClick);
    }

    @Test
    public void stopDisarmsFlipAndClearsFlyback() throws Exception {
        MainFPVActivity a = loaded();
        a.faruiBtnOff.performClick();
        TestDrone.assertStopDisarmsFlipAndFlyback(a.faruiBtnFlip, a.faruiBtnStop, a.faruiBtnFlyback,
                a.JoystickControlViewRight, a.JoystickControlViewLeft);
    }

    @Test
    public void gravityEndedByVoiceControlOffOnOrLeavingGivesBothSticksBack() throws Exception {
        MainFPVActivity a = loaded();
        a.faruiBtnOff.performClick();
        TestDrone.assertGravityEndsFreeTheLeftStick(a.faruiBtnGravity, a.faruiBtnVoice, a.faruiBtnOff,
                a.JoystickControlViewLeft, controller);
    }

    @Test
    public void aCancelledTrimPressStopsStepping() throws Exception {
        // Built with no drone; only the trim button is exercised.
        controller = Robolectric.buildActivity(MainFPVActivity.class).setup();
        TestDrone.assertCancelledPressStops(controller.get().sbRightUp);
    }

    @Test
    public void rotateTurnsThePictureOrAsksTheDrone() throws Exception {
        MainFPVActivity a = loaded();
        // With control off, rotate turns the view itself by 180 degrees.
        a.faruiBtnRotate.performClick();
        assertEquals(180f, a.mVideoView.getRotation(), 0);

        a.faruiBtnOff.performClick();
        // With control on, rotate sends COMMAND_ROTATE_VIDEO within 500 ms, and the view stays at
        // 180 degrees.
        a.faruiBtnRotate.performClick();
        byte[] f = TestDrone.nextFrame(drone, 500);
        assertEquals(ControlUtil.COMMAND_ROTATE_VIDEO, f[5] & ControlUtil.COMMAND_MASK);
        assertEquals(180f, a.mVideoView.getRotation(), 0);
    }

    @Test
    public void photoModeSavesThreeFramesWithTheToast() throws Exception {
        // The 720p setting is stored before the screen opens, so it applies to this photo.
        SaveData.setView720p(true);
        MainFPVActivity a = loaded();
        // Names taken before the click, so only files added by the click are counted.
        Set<String> before = files();
        a.faruiBtnTakePic.performClick();
        // a photo's file is there before its bytes are
        TestDrone.idleUntil("three photos", () -> files().size() == before.size() + 3 && files().stream()
                .allMatch(name -> new File(Const.PHONE_SNAPSHOT_PATH, name).length() > 0), 3000);
        assertEquals(a.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
        // Removing the earlier names leaves just the three new photos.
        Set<String> taken = files();
        taken.removeAll(before);
        for (String name : taken) {
            assertTrue(name, new File(Const.PHONE_SNAPSHOT_PATH, name).length() > 0);
        }
    }

    @Test
    public void recordStartsAndStopsWithTheTimerAndLeavesAFile() throws Exception {
        MainFPVActivity a = loaded();
        a.faruiBtnVideo.performClick();
        // The recording flag is set after the click returns, so the test waits up to 2000 ms.
        TestDrone.idleUntil("recording", () -> a.recording, 2000);
        assertEquals(View.VISIBLE, a.faruiTvRecTime.getVisibility());
        // The timer's format string puts REC in front of the elapsed time.
        assertEquals("REC %s", a.faruiTvRecTime.getFormat());
        // recPath is the file the activity records into; its length shows frames arriving.
        File file = new File(a.recPath);
        TestDrone.idleUntil("frames in the file", () -> file.length() > 0, 2000);

        a.faruiBtnVideo.performClick();
        // After the stop the flag clears and the timer hides.
        TestDrone.idleUntil("stopped", () -> !a.recording, 2000);
        assertEquals(View.INVISIBLE, a.faruiTvRecTime.getVisibility());
        long size = file.length();
        Thread.sleep(300);
        // An unchanged length 300 ms after the stop shows that writing ended.
        assertEquals(size, file.length());
    }

    @Test
    public void threeDSplitsThePicture() throws Exception {
        MainFPVActivity a = loaded();
        a.faruiBtn3d.performClick();
        assertTrue(a.mVideoView.isVrMode());
        // In VR mode the second child of mVideoView becomes visible; it goes back to GONE when 3D
        // is clicked again.
        assertEquals(View.VISIBLE, a.mVideoView.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, a.layoutContent3d.getVisibility());
        a.faruiBtn3d.performClick();
        assertFalse(a.mVideoView.isVrMode());
        assertEquals(View.GONE, a.mVideoView.getChildAt(1).getVisibility());
    }

    @Test
    public void withoutTheDronePhotosFailAndTheStreamLoadsOnceItComes() throws Exception {
        // No drone is started, so the screen stays loading.
        controller = Robolectric.buildActivity(MainFPVActivity.class).setup();
        MainFPVActivity a = controller.get();
        // Only flyback is checked for the no-device answer on this screen.
        TestDrone.assertEachSaysNoDevice(a, a.faruiBtnFlyback);
        a.faruiBtnTakePic.performClick();
        // Without a stream, the photo click ends with the fail toast within 1000 ms.
        TestDrone.idleUntil("the fail toast",
                () -> a.getString(R.string.take_picture_fail).equals(ShadowToast.getTextOfLatestToast()), 1000);
        assertFalse(a.isLoadEnd);

        // The drone is started after the screen; loading must then end on its own.
        drone = TestDrone.start(null);
        TestDrone.idleUntil("the stream", () -> a.isLoadEnd, 5000);
        // back from another screen: onStart reloads, and the next frame ends the loading again
        controller.pause().stop().restart().resume();
        TestDrone.idleUntil("the stream again", () -> a.isLoadEnd, 2000);
    }

    private static Set<String> files() {
        String[] names = new File(Const.PHONE_SNAPSHOT_PATH).list();
        // list() gives null when the folder is missing, which is treated as an empty set.
        return new HashSet<>(Arrays.asList(names == null ? new String[0] : names));
    }
}
