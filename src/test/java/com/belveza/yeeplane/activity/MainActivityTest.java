/*
 * Robolectric tests that build MainActivity, optionally with a drone from TestDrone.start, and
 * wait for the activity's isLoadEnd flag. They then click its buttons and check the frames the
 * drone receives, the files in the phone snapshot and record folders, the toasts and the
 * visibility of views. Each test keeps its drone and controller in fields, so tearDown can hand
 * both to TestDrone.close after every test, including failed ones. The open helper comes first in
 * each test, and saved and size read the results from disk. A card folder made by the
 * TemporaryFolder rule sends photos and recordings to the drone's card instead of the phone
 * folders.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.TestDrone;
import com.belveza.yeeplane.entity.Control;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.dash.Const;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;

import drone.DroneStandIn;
import drone.FramePreview;

/**
 * The RT screen (runtop kit): flying, photo, record, the picture buttons and drone messages,
 * against the drone stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards; only the card test asks it
     * for one.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null when a test opens the screen without a drone; the no-stream test assigns it once
     * it starts one later.
     */
    private DroneStandIn drone;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed; drone is still null here when a test
        // never started one.
        TestDrone.close(controller, drone);
    }

    /** Starts the screen as Home does; with a drone (card in it or not), waits for its stream. */
    private MainActivity open(DroneStandIn withDrone) {
        // Set before the activity is built, so tearDown still has the drone if building the screen
        // throws.
        drone = withDrone;
        // setup() runs create, start and resume, so the screen is fully up before the wait below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        if (drone != null) {
            // Waits up to 5000 ms; without a drone the caller checks the still-loading state
            // itself.
            TestDrone.idleUntil("the stream", () -> a.isLoadEnd, 5000);
        }
        return a;
    }

    /** The non-empty files in the folder whose names end with ext. */
    private static File[] saved(String folder, String ext) {
        // listFiles gives null when the folder does not exist; an empty ext matches every name,
        // and zero-length files are left out.
        File[] files = new File(folder).listFiles(f -> f.getName().endsWith(ext) && f.length() > 0);
        // The empty array lets callers take a length even before anything has been saved.
        return files != null ? files : new File[0];
    }

    private static long size(File[] files) {
        // Returns -1 unless there is exactly one file, so with no file before and after, the
        // growth check compares -1 > -1 and fails rather than passing by chance.
        return files.length == 1 ? files[0].length() : -1;
    }

    @Test
    public void flySendsTheBuiltFramesUntilSwitchedOff() throws Exception {
        // The stored count of 5 is read when the screen opens, which is why the expected
        // left/right byte below adds 5.
        RuntimeEnvironment.getApplication().getSharedPreferences("LanguageActivity", Context.MODE_PRIVATE)
                .edit().putString("count", "5").commit();
        Control fb = ControlUtil.FINE_TUNING_BEFORE_AFTER;
        // The trim is stored as an offset from MIN, so MID - MIN + 3 puts it 3 steps above its
        // centre.
        SaveData.setCsbhUD(fb.MID - fb.MIN + 3);
        MainActivity a = open(TestDrone.start(null));
        // Control starts off, so within 300 ms nothing is sent even though the stream has loaded.
        assertNull(TestDrone.nextFrame(drone, 300));

        // The first click switches control on; assertSentUntil clicks the same button again to
        // switch it off.
        a.faruiBtnOff.performClick();
        a.faruiBtnUp.performClick();
        byte[] f = TestDrone.controlFrame(drone, 300);
        // the wheel's X on 0..255, plus count and the left/right trim's centre
        int lr = a.JoystickControlViewRight.getXValue(0, 255) + 5 + ControlUtil.FINE_TUNING_LEFT_RIGHT.MID;
        // Masking with 0xff reads the signed byte as 0..255, so values above 127 compare
        // correctly.
        assertEquals(lr, f[1] & 0xff);
        // speed 30 %: the left stick's Y on 89..166, plus the front/back trim (+3)
        assertEquals(a.JoystickControlViewLeft.getYValue(89, 166) + 3, f[3] & 0xff);
        // Only the bits under COMMAND_MASK are compared, so flag bits sharing byte 5 cannot break
        // the check.
        assertEquals(ControlUtil.COMMAND_FLY_UP, f[5] & ControlUtil.COMMAND_MASK);
        // Passing the click as a method reference lets the helper decide when to switch off while
        // it watches the frames stop.
        TestDrone.assertSentUntil(drone, a.faruiBtnOff::performClick);
    }

    @Test
    public void stopDisarmsFlipAndClearsFlyback() throws Exception {
        MainActivity a = open(TestDrone.start(null));
        // Control has to be on before the helper tries flip, stop and flyback and reads both
        // sticks.
        a.faruiBtnOff.performClick();
        TestDrone.assertStopDisarmsFlipAndFlyback(a.faruiBtnFlip, a.faruiBtnStop, a.faruiBtnFlyback,
                a.JoystickControlViewRight, a.JoystickControlViewLeft);
    }

    @Test
    public void withoutStreamDroneButtonsSayNoDeviceAndItLoadsOnceTheDroneComes() throws Exception {
        // No drone, so open does not wait and the screen stays in its loading state.
        MainActivity a = open(null);
        assertEquals(View.VISIBLE, a.faruiProgressbar.getVisibility());
        // Each of these buttons is clicked while no stream exists and must give the no-device
        // answer.
        TestDrone.assertEachSaysNoDevice(a, a.faruiBtnFix, a.faruiBtnFlyback, a.faruiBtnFlip, a.faruiBtnNohead,
                a.faruiBtnVoice, a.faruiBtnRotate);

        // The drone comes up after the screen is already showing; the screen must find it on its
        // own.
        drone = TestDrone.start(null);
        TestDrone.idleUntil("the stream", () -> a.isLoadEnd, 5000);
        assertEquals(View.GONE, a.faruiProgressbar.getVisibility());
        // a drop: loading again, so no frames are sent until the stream is back
        drone.stop();
        // Stopping the drone must turn isLoadEnd back to false and show the progress bar again.
        TestDrone.idleUntil("loading again", () -> !a.isLoadEnd, 5000);
        assertEquals(View.VISIBLE, a.faruiProgressbar.getVisibility());

        a.faruiBtnExit.performClick();
        // The exit button finishes the activity with no confirmation step, unlike the back key.
        assertTrue(a.isFinishing());
    }

    @Test
    public void photoModeTakesABurstOfThree() throws Exception {
        MainActivity a = open(TestDrone.start(null));
        // With no card, the burst goes to the phone snapshot folder.
        a.faruiBtnTakePic.performClick();
        assertEquals(a.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
        File[] photos = saved(Const.PHONE_SNAPSHOT_PATH, ".jpg");
        assertEquals(3, photos.length);
        for (int i = 1; i <= 3; i++) {
            // The three names end in -1, -2 and -3; [0] throws if a suffix is missing, and
            // ImageIO.read gives null for bytes it cannot decode.
            File shot = saved(Const.PHONE_SNAPSHOT_PATH, "-" + i + ".jpg")[0];
            assertNotNull(shot.getName(), ImageIO.read(shot));
        }
    }

    @Test
    public void recordWritesAGrowingFileWithTheRecTimer() throws Exception {
        MainActivity a = open(TestDrone.start(null));
        // The first click starts recording to the phone; the second click below stops it.
        a.faruiBtnVideo.performClick();
        assertEquals(View.VISIBLE, a.faruiTvRecTime.getVisibility());
        assertEquals("REC 00:00:00", a.faruiTvRecTime.getText().toString());
        // 15 frames a second: one second of frames saved
        TestDrone.idleUntil("REC 00:00:01", () -> "REC 00:00:01".equals(a.faruiTvRecTime.getText().toString()),
                4000);
        // An empty ext matches any name; size returns -1 unless exactly one recording exists.
        long before = size(saved(Const.PHONE_RECORD_PATH, ""));
        Thread.sleep(300);
        // After 300 ms the single file must be larger, which shows frames are still being
        // appended.
        assertTrue(size(saved(Const.PHONE_RECORD_PATH, "")) > before);

        a.faruiBtnVideo.performClick();
        assertEquals(View.INVISIBLE, a.faruiTvRecTime.getVisibility());
        long done = size(saved(Const.PHONE_RECORD_PATH, ""));
        Thread.sleep(300);
        // An unchanged size 300 ms after the stop shows that writing ended with the second click.
        assertEquals(done, size(saved(Const.PHONE_RECORD_PATH, "")));
    }

    @Test
    public void droneMessagesTakeAPhotoToggleRecordingOrToast() throws Exception {
        MainActivity a = open(TestDrone.start(null));
        // A SNAP_OK message from the drone makes the screen take a photo, as if the photo button
        // had been pressed.
        drone.sendMessage("SNAP_OK");
        // Waits until exactly one non-empty JPEG is in the folder, not the button's burst of
        // three.
        TestDrone.idleUntil("the photo", () -> saved(Const.PHONE_SNAPSHOT_PATH, ".jpg").length == 1, 3000);
        assertEquals(a.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());

        // The same REC_OK message toggles recording: the first one starts it and the one below
        // stops it.
        drone.sendMessage("REC_OK");
        TestDrone.idleUntil("recording", () -> a.faruiBtnVideo.isSelected(), 3000);
        TestDrone.idleUntil("the recording", () -> saved(Const.PHONE_RECORD_PATH, "").length == 1, 3000);
        drone.sendMessage("REC_OK");
        TestDrone.idleUntil("recording stopped", () -> !a.faruiBtnVideo.isSelected(), 3000);

        // Any other message text is shown unchanged as a toast.
        drone.sendMessage("battery low");
        TestDrone.idleUntil("the toast", () -> "battery low".equals(ShadowToast.getTextOfLatestToast()),
                3000);
    }

    @Test
    public void withACardPhotoAndRecordGoToTheDrone() throws Exception {
        File card = tmp.newFolder("card");
        SaveData.setView720p(false);
        MainActivity a = open(TestDrone.start(card));
        // Clears earlier toasts so the wait below ends only on the answer to this photo.
        ShadowToast.reset();
        a.faruiBtnTakePic.performClick();
        TestDrone.idleUntil("the card's answer", () -> ShadowToast.getTextOfLatestToast() != null, 3000);
        assertEquals(a.getString(R.string.take_picture_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved(card.getPath(), ".jpg").length);
        // The photo is on the card and nothing lands in the phone folder.
        assertEquals(0, saved(Const.PHONE_SNAPSHOT_PATH, ".jpg").length);

        a.faruiBtnVideo.performClick();
        TestDrone.idleUntil("the TF timer", () -> a.faruiTvRecTime.getVisibility() == View.VISIBLE, 3000);
        // The card's timer begins with TF, where a phone recording begins with REC.
        assertTrue(a.faruiTvRecTime.getText().toString().startsWith("TF "));
        assertEquals("record start", ShadowToast.getTextOfLatestToast());
        // The card keeps the recording as a .mjpg file.
        TestDrone.idleUntil("the card's recording", () -> saved(card.getPath(), ".mjpg").length == 1, 3000);
        a.faruiBtnVideo.performClick();
        TestDrone.idleUntil("the timer hidden", () -> a.faruiTvRecTime.getVisibility() != View.VISIBLE, 3000);
        assertEquals("record success", ShadowToast.getTextOfLatestToast());
        // Recording to the card leaves the phone record folder empty.
        assertEquals(0, saved(Const.PHONE_RECORD_PATH, "").length);
    }

    @Test
    public void threeDRotateMoreHeightAndDoubleBack() throws Exception {
        MainActivity a = open(TestDrone.start(null));
        ViewGroup content = a.findViewById(android.R.id.content);
        // Walks content, then its first child, then that view's first child, to reach the
        // FramePreview; a change to the layout order breaks this.
        ViewGroup preview = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        FramePreview picture = (FramePreview) preview.getChildAt(0);

        // 3D splits the picture and shows the 3D button layout; faruiBtn3d2 in that layout turns
        // 3D off and brings the normal layout back.
        a.faruiBtn3d.performClick();
        assertTrue(picture.isSplit());
        assertEquals(View.VISIBLE, a.layoutContent3d.getVisibility());
        a.faruiBtn3d2.performClick();
        assertFalse(picture.isSplit());
        assertEquals(View.VISIBLE, a.layoutContent.getVisibility());

        a.faruiBtnRotate.performClick();
        assertEquals(180f, picture.getRotation(), 0);

        // More shows the second row of buttons; control is switched on before the height button,
        // whose bottom panel is then checked.
        a.faruiBtnMore.performClick();
        assertEquals(View.VISIBLE, a.layoutContentSecond.getVisibility());
        a.faruiBtnOff.performClick();
        a.faruiBtnHeight.performClick();
        assertEquals(View.VISIBLE, a.layoutContentBottom.getVisibility());

        // The same ACTION_DOWN event is used for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows the toast; the second, with no delay in between,
        // finishes the screen.
        assertEquals(a.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
