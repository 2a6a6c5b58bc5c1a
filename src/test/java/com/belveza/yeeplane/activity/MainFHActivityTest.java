/*
 * Robolectric tests that build MainFHActivity and check the frames it sends, the photos,
 * recordings and toasts it produces, and its picture buttons. open starts the drone before the
 * activity is built and then waits for isLoadEnd, so the screen finds the drone on its first load.
 * Photos are looked up through Const.getPhoneSnapshotPath(), while recordings are looked up as
 * .mp4 files in Const.PHONE_RECORD_PATH. tearDown hands the controller and drone to
 * TestDrone.close after every test.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import drone.DroneStandIn;
import drone.FramePreview;

/** The FH screen (yeelens kit): flying, photo, record and the picture buttons, against the drone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainFHActivityTest {

    private DroneStandIn drone;
    private ActivityController<MainFHActivity> controller;

    @After
    public void tearDown() {
        TestDrone.close(controller, drone);
    }

    /** Starts the screen as the app does; with a drone, waits until its stream shows. */
    private MainFHActivity open(boolean withDrone) throws Exception {
        if (withDrone) {
            // Started before the build, so the stream is there when the screen first tries to load
            // it.
            drone = TestDrone.start(null);
        }
        controller = Robolectric.buildActivity(MainFHActivity.class).setup();
        MainFHActivity a = controller.get();
        if (withDrone) {
            // Waits up to 5000 ms; with no drone the screen is returned still loading.
            TestDrone.idleUntil("the stream", () -> a.isLoadEnd, 5000);
        }
        return a;
    }

    /** The non-empty files in the folder whose names end with ext. */
    private static File[] saved(String folder, String ext) {
        // A missing folder gives null from listFiles; zero-length files are skipped, and an empty
        // ext matches every name.
        File[] files = new File(folder).listFiles(f -> f.getName().endsWith(ext) && f.length() > 0);
        return files != null ? files : new File[0];
    }

    @Test
    public void startsAndLoadsTheStream() throws Exception {
        MainFHActivity a = open(false);
        // With no drone, the normal button layout shows while the progress bar keeps loading.
        assertEquals(View.VISIBLE, a.layoutContent.getVisibility());
        assertEquals(View.VISIBLE, a.faruiProgressbar.getVisibility());
    }

    @Test
    public void flySendsTheBuiltFramesUntilSwitchedOff() throws Exception {
        // The count of 5 read at startup is added into the left/right byte checked below.
        RuntimeEnvironment.getApplication().getSharedPreferences("LanguageActivity", Context.MODE_PRIVATE)
                .edit().putString("count", "5").commit();
        // MID - MIN + 3 places the front/back trim 3 steps above its centre.
        SaveData.setCsbhUD(ControlUtil.FINE_TUNING_BEFORE_AFTER.MID - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN + 3);
        MainFHActivity a = open(true);
        // With control still off, no frame arrives within 300 ms.
        assertNull(TestDrone.nextFrame(drone, 300));

        // The first click switches control on; assertSentUntil clicks it again to switch control
        // off.
        a.faruiBtnOff.performClick();
        a.faruiBtnUp.performClick();
        byte[] f = TestDrone.controlFrame(drone, 300);
        // The byte is the right stick's X on 0..255, plus the count of 5, plus the centre of the
        // left/right trim.
        assertEquals(a.JoystickControlViewRight.getXValue(0, 255) + 5 + ControlUtil.FINE_TUNING_LEFT_RIGHT.MID,
                f[1] & 0xff);
        // speed 30 %: the left stick's Y on 89..166, plus the front/back trim (+3)
        assertEquals(a.JoystickControlViewLeft.getYValue(89, 166) + 3, f[3] & 0xff);
        // Only the command bits are compared, so flags in the same byte are ignored.
        assertEquals(ControlUtil.COMMAND_FLY_UP, f[5] & ControlUtil.COMMAND_MASK);
        TestDrone.assertSentUntil(drone, a.faruiBtnOff::performClick);
    }

    @Test
    public void stopDisarmsFlipAndClearsFlyback() throws Exception {
        MainFHActivity a = open(true);
        // Control is switched on before the helper tries flip, stop and flyback.
        a.faruiBtnOff.performClick();
        TestDrone.assertStopDisarmsFlipAndFlyback(a.faruiBtnFlip, a.faruiBtnStop, a.faruiBtnFlyback,
                a.JoystickControlViewRight, a.JoystickControlViewLeft);
    }

    @Test
    public void gravityEndedByVoiceControlOffOnOrLeavingGivesBothSticksBack() throws Exception {
        MainFHActivity a = open(true);
        // The helper gets the gravity, voice and off buttons, the left stick and the controller,
        // so gravity can be ended by voice control, by switching control off and on, or by leaving
        // the screen.
        a.faruiBtnOff.performClick();
        TestDrone.assertGravityEndsFreeTheLeftStick(a.faruiBtnGravity, a.faruiBtnVoice, a.faruiBtnOff,
                a.JoystickControlViewLeft, controller);
    }

    @Test
    public void aCancelledTrimPressStopsStepping() throws Exception {
        // Needs no drone; the helper checks that the trim button stops stepping once its press is
        // cancelled.
        TestDrone.assertCancelledPressStops(open(false).sbRightUp);
    }

    @Test
    public void withoutStreamDroneButtonsSayNoDevice() throws Exception {
        MainFHActivity a = open(false);
        // Each listed button is clicked without a stream and must give the no-device answer.
        TestDrone.assertEachSaysNoDevice(a, a.faruiBtnFix, a.faruiBtnFlyback, a.faruiBtnFlip, a.faruiBtnNohead,
                a.faruiBtnVoice, a.faruiBtnRotate);
    }

    @Test
    public void photoAndRecordingLandInTheAppFolders() throws Exception {
        MainFHActivity a = open(true);
        a.faruiBtnTakePic.performClick();
        // Waits up to 3000 ms, since the photo is written after the click returns.
        TestDrone.idleUntil("the photo", () -> saved(Const.getPhoneSnapshotPath(), ".jpg").length > 0, 3000);
        assertEquals(a.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());

        a.faruiBtnVideo.performClick();
        assertEquals(View.VISIBLE, a.faruiTvRecTime.getVisibility());
        // The phone recording timer text starts with REC.
        assertTrue(a.faruiTvRecTime.getText().toString().startsWith("REC "));
        // Records for 500 ms before the second click stops it.
        Thread.sleep(500);
        a.faruiBtnVideo.performClick();
        assertEquals(View.INVISIBLE, a.faruiTvRecTime.getVisibility());
        // Exactly one non-empty .mp4 must remain after the stop.
        assertEquals(1, saved(Const.PHONE_RECORD_PATH, ".mp4").length);
    }

    @Test
    public void threeDSplitsAndRotateTurnsTheDronePicture() throws Exception {
        MainFHActivity a = open(true);
        ViewGroup content = a.findViewById(android.R.id.content);
        // Here the FramePreview is the first child of the content view's first child, one level
        // higher than on the RT screen.
        FramePreview picture = (FramePreview) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        a.faruiBtn3d.performClick();
        assertTrue(picture.isSplit());
        assertEquals(View.VISIBLE, a.layoutContent3d.getVisibility());

        a.faruiBtnRotate.performClick();
        // Waits 500 ms between rotating and taking the photo.
        Thread.sleep(500);
        a.faruiBtnTakePic.performClick();
        TestDrone.idleUntil("the photo", () -> saved(Const.getPhoneSnapshotPath(), ".jpg").length > 0, 3000);
        BufferedImage img = ImageIO.read(saved(Const.getPhoneSnapshotPath(), ".jpg")[0]);
        // (160, 30) is a point near the top of the saved photo.
        int rgb = img.getRGB(160, 30);
        // upright this spot is sky (blue); turned, it is ground (green)
        assertTrue(Integer.toHexString(rgb), ((rgb >> 8) & 0xff) > (rgb & 0xff));
    }
}
