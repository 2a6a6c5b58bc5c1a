/*
 * Draws a translucent white track inset by the radius at both ends, a vertical centre line, and a
 * yellow circle whose position follows progress over max; each setter stores its value and calls
 * invalidate so the next onDraw shows it.
 */
package com.belveza.yeeplane.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A trim bar: shows a progress of 0..max as a marker on a track, with the centre marked. The
 * minus and plus buttons beside it step the progress.
 */
public class SeekBarControlView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int max = 100;
    private volatile int progress;

    public SeekBarControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x88FFFFFF);
        track.setStrokeWidth(4);
        marker.setColor(Color.YELLOW);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setCurrentProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getCurrentProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        canvas.drawLine(r, r, w - r, r, track);
        canvas.drawLine(w / 2, 0, w / 2, h, track);
        // Example: width 200, height 20, progress 20 of max 40 gives r 10 and x = 10 + 180 * 20 /
        // 40 = 100, the centre; a max of 0 or less puts the marker at the centre instead of
        // dividing by it.
        float x = max > 0 ? r + (w - 2 * r) * progress / max : w / 2;
        canvas.drawCircle(x, r, r * 0.8f, marker);
    }
}
