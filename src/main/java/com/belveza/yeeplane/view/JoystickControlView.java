/*
 * A square joystick view that draws a stretched background bitmap and a knob bitmap centred on
 * (xPosition, yPosition). Touch drags the knob, clamped to a circle of joystickRadius around the
 * view centre. Release animates it back to the centre, or only back to the horizontal centre when
 * reset is off. Positions go to an OnMoveChangeListener, and getXValue and getYValue map them onto
 * integer ranges using minY and maxY, which a runnable posted from init measures after layout.
 * Dragging above or below the centre starts the refuelling or brake sound through SoundPlayUtils
 * when SaveData.getRing() is on.
 */
package com.belveza.yeeplane.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;

/**
 * 方向盘控制
 */
public class JoystickControlView extends View {
    private Paint mainCircle;
    private Paint centerCircle;
    /**
     * Half the side of the square the knob is drawn in; onSizeChanged sets it to an eighth of the
     * view's shorter side.
     */
    private float offset;
    private float mainRadius;
    private float joystickRadius;// 中间按钮活动半径
    private float buttonRadius;// 中间按钮半径
    private float xPosition;
    private float yPosition;
    private float centerX;
    private float centerY;
    /**
     * minY and maxY are the knob's clamped y at the top and bottom edges; both stay 0 until the
     * runnable posted in init runs.
     */
    private float minY;
    private float maxY;
    private Bitmap centerCircleBitmap=null;
    private Bitmap controlDirectionsBitmap=null;//控制方向，上下左右
    /**
     * Set by each move, updatXY and move_static call, and cleared by action 200 ms after the last
     * of them.
     */
    private boolean isMoveing;
    public static final int POSITION_CENTER = 1;
    public static final int POSITION_BOTTOM = 2;
    /**
     * Holds the ring setting as read on the latest sound start or stop.
     */
    private boolean isRing;
    private boolean isCanTouch = true;
    private boolean isCanReset = true;
    private boolean isCanTouchLRMove = true;
    private boolean isCanTouchUDMove = true;

    private OnMoveChangeListener ocl;
    /**
     * True while a finger is down on the view.
     */
    public boolean isTouch;
    private ValueAnimator valueAnimatorMoveX;
    private ValueAnimator valueAnimatorMoveY;
    private ValueAnimator valueAnimatorResetX;
    private ValueAnimator valueAnimatorResetY;
    /**
     * These flags make each sound start once per drag direction and tell the stop methods which
     * sound is playing.
     */
    private boolean isBreakPlayVoice=false;
    private boolean isRefuelingPlayVoice=false;
    /**
     * init runs from the constructors while this is still true, so the view starts with the
     * steering-wheel bitmap until setDirection changes it.
     */
    boolean isDirection=true;

    public void setDirection(boolean direction){
        // Swaps only the bitmap and does not invalidate, so the change shows on the next draw.
        controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(),
                direction ? R.mipmap.btn_steer_wheel : R.mipmap.btn_sliderbg);
        isDirection=direction;
    }
    public boolean isMoveing() {
        return isMoveing;
    }

    public boolean isCanReset() {
        return isCanReset;
    }

    public void setCanReset(boolean isCanReset) {
        this.isCanReset = isCanReset;
        if (isCanReset) {
            // Posted so the animation runs after layout, when the centre and radius are known.
            post(new Runnable() {

                @Override
                public void run() {
                    reset();
                }
            });
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    // Targets the bottom edge (twice centerY); moveY clamps it, so the knob ends
                    // joystickRadius below the centre.
                    moveAnima(getPositionX(), getCenterY()*2);
                    Log.d("setCanReset", "x："+getPositionX()+",y"+getCenterY());
                    resetLR();
                }
            });
        }
    }

    public boolean isCanTouch() {
        return isCanTouch;
    }

    public void setCanTouch(boolean isCanTouch) {
        this.isCanTouch = isCanTouch;
        // Each touch-permission setter also animates the knob back to the centre.
        reset();
    }

    public void setCanTouchLRMove(boolean isCanTouchLRMove) {
        this.isCanTouchLRMove = isCanTouchLRMove;
        reset();
    }

    public void setCanTouchUPMove(boolean isCanTouchUDMove) {
        this.isCanTouchUDMove = isCanTouchUDMove;
        reset();
    }

    public float getButtonRadius() {
        return buttonRadius;
    }

    public JoystickControlView(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int min = Math.min(w, h);
        int layoutWidth = getWidth();
        int layoutHeight = getHeight();
        // Example: a 400 by 400 view gives offset 50, buttonRadius (int)(200 * 0.25) = 50 and
        // joystickRadius (int)(200 * 0.7) = 140, with the centre at (200, 200).
        offset = min / 8f;
        buttonRadius = (int) (min / 2 * 0.25);
        joystickRadius = (int) (min / 2 * 0.7);
        xPosition = (float) layoutWidth / 2;
        // Starts at half the width, which equals centerY when the view is laid out square, as
        // onMeasure requests.
        yPosition = (float) layoutWidth / 2;
        centerX = (float) layoutWidth / 2;
        centerY = (float) layoutHeight / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        // The smaller of the two sizes is used for both sides.
        int d = Math.min(width, height);
        setMeasuredDimension(d, d);
    }

    private int measure(int origin) {
        int result = 200;
        int specMode = MeasureSpec.getMode(origin);
        int specSize = MeasureSpec.getSize(origin);
        // With no limit from the parent the view is 200 px; AT_MOST and EXACTLY both take the
        // given size.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JoystickControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        mainCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainCircle.setColor(Color.WHITE);
        mainCircle.setStyle(Paint.Style.FILL);

        centerCircle = new Paint();
        centerCircle.setColor(0xFF2191DA);
        centerCircle.setStyle(Paint.Style.FILL);
        centerCircleBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.btn_control);
        if (isDirection){
            controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.btn_steer_wheel);
        }else{
            controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.btn_sliderbg);
        }
        // 布局完成后测出按钮在Y方向上的最小、最大位置，再恢复原位置
        post(new Runnable() {

            @Override
            public void run() {
                float bakX = xPosition;
                float bakY = yPosition;
                // Each probe goes through move, so the listener also sees these probe positions.
                // Example for a 400 px view: move(200, 0) is 200 from the centre, more than 140,
                // so y becomes (0 - 200) * 140 / 200 + 200 = 60 and minY is 60; the bottom probe
                // gives maxY 340.
                move(getWidth() / 2, 0);
                minY = yPosition;
                move(getWidth() / 2, getHeight());
                maxY = yPosition;
                System.err.println("maxY=" + maxY + ",minY=" + minY);
                move(bakX, bakY);
            }
        });
    }
    public void setMainBackground(int resid){
        controlDirectionsBitmap = BitmapFactory.decodeResource(getResources(),resid);
        postInvalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The background is stretched over the whole view whatever the bitmap's size.
        canvas.drawBitmap(controlDirectionsBitmap, new Rect(0, 0, controlDirectionsBitmap.getWidth(), controlDirectionsBitmap.getHeight()), new Rect(0, 0, getWidth(), getHeight()), centerCircle);


        Log.d("onDraw", "yPosition："+this.yPosition);
        Log.d("onDraw", "centerY："+this.centerY);

        // The knob is drawn in a square of side 2 * offset centred on the current position.
        canvas.drawBitmap(centerCircleBitmap, new Rect(0, 0, centerCircleBitmap.getWidth(), centerCircleBitmap.getHeight()), new RectF(xPosition - offset, yPosition - offset, xPosition + offset, yPosition + offset), centerCircle);
    }

    private void startPlaySound(){
        // A smaller y means the knob is above the centre. At exactly centerY neither branch runs
        // and the sound state stays as it is.
        if (centerY>yPosition){//加油
            // Switching direction stops the other sound first, so only one of the two plays.
            if (isBreakPlayVoice){
                htcarBreakStopVoice();
                isBreakPlayVoice=false;
            }
            if (!isRefuelingPlayVoice){
                htcarRefuelingPlayVoice();
                isRefuelingPlayVoice=true;
            }
        }else if (centerY<yPosition){//刹车
            if (isRefuelingPlayVoice){
                htcarRefuelingStopVoice();
                isRefuelingPlayVoice=false;
            }
            if (!isBreakPlayVoice){
                htcarBreaksPlayVoice();
                isBreakPlayVoice=true;
            }
        }
    }
    private void stopPlaySound(){
        if (isRefuelingPlayVoice){
            htcarRefuelingStopVoice();
        }
        if (isBreakPlayVoice){
            htcarBreakStopVoice();
        }
        // Both flags are cleared even when the ring setting kept the sounds from playing.
        isRefuelingPlayVoice=false;
        isBreakPlayVoice=false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action except ACTION_UP and ACTION_CANCEL is handled as a drag. All events are
        // consumed while touch is enabled.
        if (isCanTouch) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isTouch = false;
                if( isCanReset)
                    reset();
                else
                    resetLR();
                stopPlaySound();//停止声音
            } else {
                isTouch = true;
                // Detaching the reset animators' listeners stops a release animation that is still
                // running from pulling the knob away from the finger.
                if (null != valueAnimatorResetX) {
                    valueAnimatorResetX.removeAllUpdateListeners();
                }
                if (valueAnimatorResetY != null) {
                    valueAnimatorResetY.removeAllUpdateListeners();
                }
                float x = event.getX();
                float y = event.getY();
                // A locked axis keeps the knob's current coordinate, so the drag moves only the
                // free axis.
                if (!isCanTouchLRMove) {
                    x = xPosition;
                }
                if (!isCanTouchUDMove) {
                    y = yPosition;
                }
                move(x, y);
                int yz= (int) event.getY();
                Log.d("onTouchEvent","yz："+yz);
                Log.d("onTouchEvent", "x："+event.getX()+",y"+event.getY());


                startPlaySound();//播放声音
            }
            if (ocl != null) {
                // move has already reported the raw touch point, so a drag reaches the listener
                // twice, first raw and then clamped.
                ocl.onMoveChange(xPosition, yPosition);
            }
            return true;
        }
        // Returning false while touch is disabled lets the event go to other views.
        return false;
	    }

    private void resetLR() {
        // A new animator is made on each call and runs from the current x to centerX over 200 ms,
        // writing xPosition each frame.
        valueAnimatorResetX = new ValueAnimator();
        valueAnimatorResetX.setFloatValues(xPosition, centerX);
        valueAnimatorResetX.setDuration(200);
        valueAnimatorResetX.start();
        valueAnimatorResetX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                xPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    private void resetTB() {
        valueAnimatorResetY = new ValueAnimator();
        valueAnimatorResetY.setFloatValues(yPosition, centerY);
        valueAnimatorResetY.setDuration(200);
        valueAnimatorResetY.start();
        valueAnimatorResetY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                yPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void move(float x, float y) {
        isMoveing = true;
        this.xPosition = x;
        this.yPosition = y;
        // Points beyond joystickRadius from the centre are scaled back onto the circle along the
        // same line. Example: with the centre at (200, 200) and radius 140, a touch at (400, 200)
        // is 200 away, so x becomes 200 + 200 * 140 / 200 = 340.
        double tempRadius = Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY) * (yPosition - centerY));
        if (tempRadius > joystickRadius) {
            xPosition = (float) ((xPosition - centerX) * joystickRadius / tempRadius + centerX);
            yPosition = (float) ((yPosition - centerY) * joystickRadius / tempRadius + centerY);
        }

        invalidate();

        if (ocl != null) {
            // The listener gets the unclamped arguments, not the clamped position.
            ocl.onMoveChange(x, y);
        }
        // Removing the pending action before posting it again means isMoveing clears only 200 ms
        // after the latest move.
        removeCallbacks(action);
        postDelayed(action, 200);
    }
    /**
     * 短刹时播放声音
     */
    private void htcarBreaksPlayVoice(){
        // The setting is read on each call. When ring is off, no sound starts and the stored
        // stream ID is left unchanged.
        isRing= SaveData.getRing();
        if(isRing){
            htcarBreakPlayVoiceStreamID= SoundPlayUtils.play(SoundPlayUtils.SOUND_BREAK_SHORT);
        }
    }

    /**
     * 无人机加油时的提示音
     */
    private int htcarRefuelingPlayVoiceStreamID;
    private void htcarRefuelingPlayVoice(){
        isRing= SaveData.getRing();
        if(isRing){
            htcarRefuelingPlayVoiceStreamID= SoundPlayUtils.play(SoundPlayUtils.SOUND_REFUELING);
        }
    }
    /**
     * 无人机短刹提示音
     */
    private int htcarBreakPlayVoiceStreamID;
    /**
     * The stop methods check the ring setting again, so a sound that starts while ring is on keeps
     * playing if the setting is turned off before release.
     */
    private void htcarRefuelingStopVoice(){
        isRing= SaveData.getRing();
        if(isRing){
            SoundPlayUtils.stop(htcarRefuelingPlayVoiceStreamID);
        }
    }
    /**
     * 无人机短刹停止声音
     */
    private void htcarBreakStopVoice(){
        isRing= SaveData.getRing();
        if(isRing){
            SoundPlayUtils.stop(htcarBreakPlayVoiceStreamID);
        }
    }


    /**
     * Clamps and notifies like move, but does not invalidate, so the knob is redrawn only when
     * something else triggers a draw.
     */
    public void updatXY(float x, float y) {
    	isMoveing = true;
        this.xPosition = x;
        this.yPosition = y;
        
        double tempRadius = Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY) * (yPosition - centerY));
        if (tempRadius > joystickRadius) {
        	xPosition = (float) ((xPosition - centerX) * joystickRadius / tempRadius + centerX);
            yPosition = (float) ((yPosition - centerY) * joystickRadius / tempRadius + centerY);
        }

        if (ocl != null) {
            ocl.onMoveChange(x, y);
        }
        removeCallbacks(action);
        postDelayed(action, 200);
	}
    /**
     * Clamps the position without redrawing or notifying the listener.
     */
    public void move_static(float x, float y) {
    	isMoveing = true;
        this.xPosition = x;
        this.yPosition = y;
        
        double tempRadius = Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY) * (yPosition - centerY));
        if (tempRadius > joystickRadius) {
        	xPosition = (float) ((xPosition - centerX) * joystickRadius / tempRadius + centerX);
            yPosition = (float) ((yPosition - centerY) * joystickRadius / tempRadius + centerY);
        }
        removeCallbacks(action);
        postDelayed(action, 200);
	}

    /**
     * 只会移动Y轴
     *
     * @param y Y的按钮位置
     */
    public void moveY(float y) {
        this.yPosition = y;
        Log.d("moveY1","yPosition："+yPosition);
        // Only y is rescaled, by the same factor move uses; x stays as it is.
        double tempRadius = Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY) * (yPosition - centerY));
        if (tempRadius > joystickRadius) {
            yPosition = (float) ((yPosition - centerY) * joystickRadius / tempRadius + centerY);
            Log.d("moveY2","yPosition："+yPosition);
        }

        invalidate();
    }

    /**
     * 只会移动X轴
     *
     * @param x X的按钮位置
     */
    public void moveX(float x) {
        this.xPosition = x;
        // Only x is rescaled here; y is left as it is.
        double tempRadius = Math.sqrt((xPosition - centerX) * (xPosition - centerX) + (yPosition - centerY) * (yPosition - centerY));
        if (tempRadius > joystickRadius) {
            xPosition = (float) ((xPosition - centerX) * joystickRadius / tempRadius + centerX);
        }

        invalidate();
    }

    public void moveAnima(float x, float y) {
        // Detaching the previous move animators' listeners stops them from writing positions once
        // a new target is set.
        if (valueAnimatorMoveX != null) {
            valueAnimatorMoveX.removeAllUpdateListeners();
        }
        if (valueAnimatorMoveY != null) {
            valueAnimatorMoveY.removeAllUpdateListeners();
        }
        // Both axes animate together over 100 ms, and each frame passes through moveX or moveY so
        // the circle clamp is applied.
        valueAnimatorMoveX = new ValueAnimator();
        valueAnimatorMoveX.setFloatValues(xPosition, x);
        valueAnimatorMoveX.setDuration(100);
        valueAnimatorMoveX.start();
        valueAnimatorMoveX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valueX = (Float) animation.getAnimatedValue();
                moveX(valueX);
            }
        });

        valueAnimatorMoveY = new ValueAnimator();
        valueAnimatorMoveY.setFloatValues(yPosition, y);
        valueAnimatorMoveY.setDuration(100);
        valueAnimatorMoveY.start();
        valueAnimatorMoveY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float valueY = (Float) animation.getAnimatedValue();
                moveY(valueY);
            }
        });
    }

    public void reset() {
        // Both axes run back to the centre at the same time over 200 ms.
        resetLR();
        resetTB();
    }

    public void setDefaultPosition(int position) {
        switch (position) {
            case POSITION_BOTTOM:
                // setCanReset(false) already animates the knob down; the posted move then places
                // it at the clamped bottom at once.
                setCanReset(false);
                post(new Runnable() {

                    @Override
                    public void run() {
                        move(getPositionX(), getCenterY()*2);
                    }
                });

                break;
            // POSITION_CENTER and any other value turn the release reset back on.
            default:
                setCanReset(true);
                break;
        }
    }

    /**
     * Cleared only after 200 ms with no new move, because each move call reposts this.
     */
    private Runnable action = new Runnable() {

        @Override
        public void run() {
            isMoveing = false;
        }
    };

    /**
     * 返回x控制的值
     */
    public int getXValue(int min, int max) {
        int result = -1;
        // Uses the vertical limits minY and maxY for x as well; when centerX equals centerY these
        // match the horizontal limits. Example: minY 60, maxY 340, range 0 to 100 and x 200 gives
        // 140 * 100 / 280 = 50. While minY and maxY are both 0 the float division gives infinity
        // or NaN, which Math.round turns into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        result = Math.round((xPosition - minY) * (max - min) / (maxY - minY) + min);
        return result;
    }

    public int getYValue(int min, int max) {
        int result = -1;
        // Inverted, so the top gives max and the bottom gives min. Example with minY 60, maxY 340
        // and range 0 to 100: y 60 gives 100, y 200 gives 50 and y 340 gives 0.
        result = Math.round((max - min) - (yPosition - minY) * (max - min) / (maxY - minY) + min);

        if(max==166)
            Log.d("getYValue", "maxRangeY: " + max + ", minRangeY: " + min
                    + ", getYValue: " + yPosition + ", minY: " + minY + ", maxY: " + maxY + " value:"+result);
        return result;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getPositionX() {
        return xPosition;
    }

    public float getPositionY() {
        return yPosition;
    }

    public void setOnMoveChangeListener(OnMoveChangeListener ocl) {
        this.ocl = ocl;
    }

    /**
     * Coordinates are view pixels: raw ones from move and updatXY, and clamped ones from
     * onTouchEvent.
     */
    public interface OnMoveChangeListener {
        void onMoveChange(float x, float y);
    }

    public float getMin() {
        return minY;
    }

    public float getMax() {
        return maxY;
    }

}
