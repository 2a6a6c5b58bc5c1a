/*
 * Shows JoystickControlView and RotationWheelView alone in a bare Robolectric activity and feeds
 * them MotionEvents. It checks that a stick built in code draws and has a valid range, and that a
 * cancelled drag lets go and returns the stick to the centre. It also checks that a wheel wider
 * than it is tall rests at mid-height and maps its x onto a value range.
 */
package com.belveza.yeeplane.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The control screens' sticks on their own: drawn, dragged, let go and read. */
@RunWith(RobolectricTestRunner.class)
public class StickViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void show(View v, int width, int height) {
        activity.setContentView(v, new ViewGroup.LayoutParams(width, height));
        // Idles 300 ms so that layout, and any short movement started by the view, finishes before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aStickMadeInCodeDrawsAndACancelledDragLetsGo() {
        JoystickControlView stick = new JoystickControlView(activity);
        show(stick, 200, 200);
        stick.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertTrue(stick.getMin() < stick.getMax());
        touch(stick, MotionEvent.ACTION_DOWN, 100, 10);
        assertTrue(stick.isTouch);
        touch(stick, MotionEvent.ACTION_CANCEL, 100, 10);
        // A cancel must act like a release. The idle lets the stick settle, so its y ends within 1
        // px of the centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(stick.isTouch);
        assertEquals(stick.getCenterY(), stick.getPositionY(), 1);
    }

    @Test
    public void aWideWheelRestsCentredAndReadsItsXWithinRange() {
        RotationWheelView wheel = new RotationWheelView(activity, Robolectric.buildAttributeSet().build());
        show(wheel, 200, 100);
        // The 200 by 100 wheel rests at half its height, 50, and a centred x maps to 128 out of
        // 0..255.
        assertEquals(50, wheel.getPositionY(), 0.01);
        assertEquals(128, wheel.getXValue(0, 255));
        wheel.move(0, 50);
        assertEquals(0, wheel.getXValue(0, 255));
    }
}
