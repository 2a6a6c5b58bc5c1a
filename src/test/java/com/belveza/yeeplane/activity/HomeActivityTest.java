/*
 * Tests the launcher screen and the screens it opens. Each check clicks a button, reads the intent
 * that click started from Robolectric's shadow, and sometimes builds the target screen from that
 * intent to check what it shows. The phone's Wi-Fi address, set through TestDrone, decides which
 * control screen Start opens and the FH extra that Start and Settings pass. Sound checks read the
 * shadow of SoundPlayUtils' player, cleared before each press.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.TestDrone;
import com.belveza.yeeplane.activity.fpv.MainFPVActivity;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;
import com.dash.Const;
import com.runtop.ui.fileui.RtFilePhoneImageActivity;
import com.runtop.ui.fileui.RtFilePhoneVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The launcher screen and what its buttons open: the control screens, media and help. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A fresh screen for each click means the intent read next comes from that click alone.
     */
    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, and returns null if the click started
     * nothing.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void launchShowsTheManifestVersion() {
        // The version label must show the app's manifest version.
        assertEquals("v1.0.0", ((TextView) home().findViewById(R.id.farui_tv_version)).getText().toString());
    }

    @Test
    public void startOpensTheScreenThePhoneAddressPicks() throws Exception {
        TestDrone.setPhoneAddress("172.16.10.2");
        Intent fh = click(home(), R.id.home_start_iv);
        assertEquals(MainFHActivity.class.getName(), fh.getComponent().getClassName());
        assertTrue(fh.getBooleanExtra("FH", false));
        TestDrone.setPhoneAddress("192.168.1.100");
        assertEquals(MainFPVActivity.class.getName(), click(home(), R.id.home_start_iv).getComponent().getClassName());
        TestDrone.setPhoneAddress("192.168.99.2");
        assertEquals(MainActivity.class.getName(), click(home(), R.id.home_start_iv).getComponent().getClassName());
    }

    @Test
    public void startDingsOnlyWhileSoundIsOn() throws Exception {
        TestDrone.setPhoneAddress("192.168.99.2");
        // With sound on, Start plays the ding. With sound off, it does not. The played list is
        // cleared before each press, so each check sees only its own click.
        SaveData.setRing(true);
        shadowOf(SoundPlayUtils.mSoundPlayer).clearPlayed();
        click(home(), R.id.home_start_iv);
        assertTrue(shadowOf(SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.ding));
        SaveData.setRing(false);
        shadowOf(SoundPlayUtils.mSoundPlayer).clearPlayed();
        click(home(), R.id.home_start_iv);
        assertFalse(shadowOf(SoundPlayUtils.mSoundPlayer).wasResourcePlayed(R.raw.ding));
    }

    @Test
    public void settingsGetsTheFhFlagFromTheAddress() throws Exception {
        TestDrone.setPhoneAddress("192.168.99.2");
        Intent rt = click(home(), R.id.home_set_iv);
        assertEquals(Setting2Activity.class.getName(), rt.getComponent().getClassName());
        // The default of true means a false result proves the extra was set to false. Below, a
        // default of false proves it was set to true.
        assertFalse(rt.getBooleanExtra("FH", true));
        TestDrone.setPhoneAddress("172.16.10.2");
        assertTrue(click(home(), R.id.home_set_iv).getBooleanExtra("FH", false));
    }

    @Test
    public void mediaListsSavedPhotosAndVideosAndReturnsHome() throws Exception {
        Intent pick = click(home(), R.id.home_photo_iv);
        FileMediaPickActivity media = Robolectric.buildActivity(FileMediaPickActivity.class, pick).setup().get();
        assertEquals(View.VISIBLE, media.findViewById(R.id.iv_remote_photo).getVisibility());

        // An empty file in the snapshot folder gives the photo list an entry, which must show up
        // by its name. Parent folders are created first.
        File photo = new File(Const.PHONE_SNAPSHOT_PATH, "home-test.jpg");
        photo.getParentFile().mkdirs();
        new FileOutputStream(photo).close();
        Intent list = click(media, R.id.iv_remote_photo);
        assertEquals(RtFilePhoneImageActivity.class.getName(), list.getComponent().getClassName());
        Activity photos = Robolectric.buildActivity(RtFilePhoneImageActivity.class, list).setup().get();
        assertTrue(shows(photos.getWindow().getDecorView(), "home-test.jpg"));
        assertEquals(RtFilePhoneVideoActivity.class.getName(), click(media, R.id.iv_remote_video).getComponent().getClassName());

        // Back finishes the media screen and starts the home screen again.
        Intent back = click(media, R.id.back);
        assertTrue(media.isFinishing());
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void folderScreenOpensCardOrLocalMedia() {
        // The folder screen is built with activityName "rt". Its local-video button sets isLocal
        // true, and its local-photo button sets it false, proven against a default of true.
        Intent rt = new Intent().putExtra("activityName", "rt");
        FileFromPickActivity from = Robolectric.buildActivity(FileFromPickActivity.class, rt).setup().get();
        Intent local = click(from, R.id.iv_local_video);
        assertTrue(local.getBooleanExtra("isLocal", false));
        FileMediaPickActivity media = Robolectric.buildActivity(FileMediaPickActivity.class, local).setup().get();
        assertEquals(RtFilePhoneImageActivity.class.getName(), click(media, R.id.iv_local_photo).getComponent().getClassName());
        assertFalse(click(from, R.id.iv_local_photo).getBooleanExtra("isLocal", true));
    }

    @Test
    public void helpOpensAndCloses() {
        Intent help = click(home(), R.id.home_help_iv);
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help screen must show START somewhere in its texts, and its back button must finish
        // it.
        assertTrue(shows(screen.getWindow().getDecorView(), "START"));
        screen.findViewById(R.id.help_back_iv).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Whether some shown text contains the given words. */
    static boolean shows(View v, String words) {
        // A depth-first search that stops at the first match. Unlike AppHost.print, it does not
        // check visibility, so hidden texts count too.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }
}
