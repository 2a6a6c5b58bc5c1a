package com.belveza.yeeplane.view.path;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Path flight. The user draws a path with a finger; on release a point runs along it at the speed
 * level's pace, and while it runs getCurrentTouchPoint gives that point in -1..1 (centre 0, right
 * and up positive) for the sender thread to fly.
 */
public class TrackView extends View {

    /** Time between two steps of the moving point, ms. */
    private static final long FRAME_TIME = 20;
    /** Share of the view's width the point covers per second at speed level 1. */
    private static final float WIDTHS_PER_SECOND = 0.5f;

    // Drawn path in view pixels. Only the main thread touches it.
    private final List<PointF> mPoints = new ArrayList<>();
    private int mSpeedLevel = 1;
    private int mSegment;
    private float mSegmentOffset;
    private float mPointX;
    private float mPointY;

    // Read by the sender thread. The point is replaced, never changed in place.
    private volatile boolean isMove;
    private volatile PointF mCurrentPoint = new PointF(0, 0);

    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPathPaint.setColor(Color.WHITE);
        mPathPaint.setStrokeWidth(3 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointPaint.setColor(Color.RED);
    }

    /**
     * Sets the pace of the moving point; higher is faster.
     */
    public void setSpeedLevel(int level) {
        mSpeedLevel = level;
    }

    public boolean isMove() {
        return isMove;
    }

    /**
     * The moving point in -1..1 both ways: centre 0, right and up positive.
     */
    public PointF getCurrentTouchPoint() {
        PointF point = mCurrentPoint;
        return new PointF(point.x, point.y);
    }

    /**
     * Clears the path and stops the point.
     */
    public void reset() {
        removeCallbacks(mStep);
        mPoints.clear();
        isMove = false;
        mCurrentPoint = new PointF(0, 0);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new path replaces the old one, even in flight.
                reset();
                mPoints.add(new PointF(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                mPoints.add(new PointF(x, y));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mPoints.add(new PointF(x, y));
                startFlight();
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        return true;
    }

    private void startFlight() {
        PointF start = mPoints.get(0);
        mSegment = 0;
        mSegmentOffset = 0;
        setPoint(start.x, start.y);
        isMove = true;
        postDelayed(mStep, FRAME_TIME);
        invalidate();
    }

    /**
     * Moves the point one frame's distance along the path, over as many segments as needed, and
     * stops at the path's end.
     */
    private void step() {
        float left = mSpeedLevel * WIDTHS_PER_SECOND * getWidth() * FRAME_TIME / 1000f;
        while (mSegment < mPoints.size() - 1) {
            PointF a = mPoints.get(mSegment);
            PointF b = mPoints.get(mSegment + 1);
            float length = (float) Math.hypot(b.x - a.x, b.y - a.y);
            if (mSegmentOffset + left < length) {
                mSegmentOffset += left;
                float t = mSegmentOffset / length;
                setPoint(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
                postDelayed(mStep, FRAME_TIME);
                invalidate();
                return;
            }
            left -= length - mSegmentOffset;
            mSegment++;
            mSegmentOffset = 0;
        }
        // Path flown: the point stops and the sticks take over again.
        isMove = false;
        mCurrentPoint = new PointF(0, 0);
        invalidate();
    }

    private void setPoint(float x, float y) {
        mPointX = x;
        mPointY = y;
        float halfWidth = getWidth() / 2f;
        float halfHeight = getHeight() / 2f;
        float nx = (x - halfWidth) / halfWidth;
        float ny = (halfHeight - y) / halfHeight;
        mCurrentPoint = new PointF(Math.max(-1, Math.min(1, nx)), Math.max(-1, Math.min(1, ny)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < mPoints.size(); i++) {
            PointF a = mPoints.get(i - 1);
            PointF b = mPoints.get(i);
            canvas.drawLine(a.x, a.y, b.x, b.y, mPathPaint);
        }
        if (isMove) {
            canvas.drawCircle(mPointX, mPointY, mPathPaint.getStrokeWidth() * 3, mPointPaint);
        }
    }
}
