/*
 * Draws a path on a 200 by 200 TrackView with MotionEvents and advances the main looper clock to
 * follow the point flown along it. Points read back relative to the centre, scaled by half the
 * size, with y up: pixel (20, 100) gives (-0.8, 0), and pixel (180, 80) gives (0.8, 0.2).
 */
package com.belveza.yeeplane.view.path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrackViewTest {

    private TrackView trackView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        trackView = new TrackView(activity, null);
        activity.setContentView(trackView, new ViewGroup.LayoutParams(200, 200));
        idle(0);
        // Idling for 0 ms still runs the queued layout, so the view has its 200 px width before
        // any touch.
        assertEquals(200, trackView.getWidth());
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        trackView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Right along the middle from x 20 to 180, then up to y 20: 240 px. */
    private void drawPath() {
        touch(MotionEvent.ACTION_DOWN, 20, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 180, 100);
        // Flying must not begin while the finger is still down.
        assertFalse(trackView.isMove());
        touch(MotionEvent.ACTION_UP, 180, 20);
    }

    private void assertPoint(float x, float y) {
        PointF point = trackView.getCurrentTouchPoint();
        assertEquals(x, point.x, 0.02f);
        assertEquals(y, point.y, 0.02f);
    }

    @Test
    public void releasedPathIsFlownToItsEnd() {
        trackView.setSpeedLevel(1);
        drawPath();
        assertTrue(trackView.isMove());
        // Right after release, the point sits at the path's start, pixel (20, 100).
        assertPoint(-0.8f, 0);
        // Level 1 covers half the width a second: 100 px, so 40 px in 0.4 s.
        idle(400);
        assertPoint(-0.4f, 0);
        // 1.8 s: 180 px, past the corner at 160 px and 20 px up.
        idle(1400);
        assertTrue(trackView.isMove());
        assertPoint(0.8f, 0.2f);
        // A total of 2.5 s is past the 2.4 s that the 240 px path takes at 100 px a second, so the
        // flight has ended.
        idle(700);
        assertFalse(trackView.isMove());
    }

    @Test
    public void higherLevelIsFasterAndResetStops() {
        trackView.setSpeedLevel(3);
        drawPath();
        idle(200);
        // At level 3 the point covers 40 px in 0.2 s, which is 200 px a second, twice the speed of
        // level 1.
        assertPoint(-0.2f, 0);
        trackView.reset();
        assertFalse(trackView.isMove());
        idle(200);
        assertFalse(trackView.isMove());
        // After a reset the point reads as the centre.
        assertPoint(0, 0);
    }
}
