/*
 * Robolectric tests for Setting2Activity that click its rows, switches and trim buttons, then read
 * the labels back. Each open() builds a new activity, so opening a second one and reading its
 * labels checks that a change was stored and is loaded again at start. Other checks read the
 * stored values directly through SaveData.
 */
package com.belveza.yeeplane.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, and what it keeps across restarts. */
@RunWith(RobolectricTestRunner.class)
public class Setting2ActivityTest {

    private static Setting2Activity open() {
        // Each call builds and shows a new instance, so a later call shows only what was stored.
        return Robolectric.buildActivity(Setting2Activity.class).setup().get();
    }

    private static String text(Setting2Activity a, int id) {
        // Reads the shown label as a String by casting the view to TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void offsetStepsWithinPlusMinus24AndResets() {
        Setting2Activity s = open();
        assertEquals("0", text(s, R.id.set_fine_tv));
        // 30 presses, more than the 24 allowed, show that the value stops at -24.
        for (int i = 0; i < 30; i++) {
            s.findViewById(R.id.set_minus_line).performClick();
        }
        assertEquals("-24", text(s, R.id.set_fine_tv));
        // A newly opened screen also shows -24, so every step was stored.
        assertEquals("-24", text(open(), R.id.set_fine_tv));
        s.findViewById(R.id.set_add_line).performClick();
        // One add from -24 gives -23.
        assertEquals("-23", text(s, R.id.set_fine_tv));
        // Reset returns the offset to 0 and confirms it with a toast.
        s.findViewById(R.id.set_reset_tv).performClick();
        assertEquals("0", text(s, R.id.set_fine_tv));
        assertEquals(s.getString(R.string.reset_to_default_succcess), ShadowToast.getTextOfLatestToast());
        // 30 adds from 0 stop at +24, checked on a newly opened screen.
        for (int i = 0; i < 30; i++) {
            s.findViewById(R.id.set_add_line).performClick();
        }
        assertEquals("24", text(open(), R.id.set_fine_tv));
    }

    @Test
    public void rowsFlipLabelsAndSwitchesAndKeepThem() {
        Setting2Activity s = open();
        // The defaults: the mode switch is off, and the sound and photo switches are on.
        assertEquals("左手模式", text(s, R.id.set_mode_tv));
        assertEquals("开", text(s, R.id.set_sound_tv));
        assertEquals("开", text(s, R.id.set_photo_tv));
        assertFalse(((Switch) s.findViewById(R.id.set_swc_mode)).isChecked());
        assertTrue(((Switch) s.findViewById(R.id.set_swc_sound)).isChecked());
        assertTrue(((Switch) s.findViewById(R.id.set_swc_photo)).isChecked());

        // A click on each row toggles its setting; mode maps to getRightHand, sound to getRing and
        // photo to getView720p.
        s.findViewById(R.id.set_mode_line).performClick();
        s.findViewById(R.id.set_sound_line).performClick();
        s.findViewById(R.id.set_photo_line).performClick();
        assertTrue(SaveData.getRightHand());
        assertFalse(SaveData.getRing());
        assertFalse(SaveData.getView720p());

        // A new screen must show the flipped labels and switches, read back from storage.
        Setting2Activity again = open();
        assertEquals("右手模式", text(again, R.id.set_mode_tv));
        assertEquals("关", text(again, R.id.set_sound_tv));
        assertEquals("关", text(again, R.id.set_photo_tv));
        assertTrue(((Switch) again.findViewById(R.id.set_swc_mode)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.set_swc_sound)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.set_swc_photo)).isChecked());
        // The version label is checked on the reopened screen.
        assertEquals("V1.0.0", text(again, R.id.set_version_tv));
    }

    @Test
    public void aSwitchTappedDirectlyMovesItsRowLabelToo() {
        Setting2Activity s = open();
        // Tapping the switch itself, not its row, must store the value and change the row's label
        // as well.
        s.findViewById(R.id.set_swc_sound).performClick();
        assertFalse(SaveData.getRing());
        assertEquals("关", text(s, R.id.set_sound_tv));
        assertEquals("关", text(open(), R.id.set_sound_tv));
    }
}
