/*
 * Draws a bitmap that tilts toward the finger and tracks a ball position held within a circle
 * around the view centre. The ball's position can be read back as integers in any range.
 * onSizeChanged sets the circle's radius and finds its top and bottom y (minY, maxY), which the
 * value getters depend on. Touch down and move feed the angle into rotate and the point into move,
 * which clamps it and notifies the listener. On release, ValueAnimators return the ball to the
 * centre, on both axes or only horizontally depending on isCanReset.
 */
package com.belveza.yeeplane.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belveza.yeeplane.R;

public class RotationWheelView extends View {

	/**
	 * Receives the unclamped coordinates passed to move, including the probe calls made during
	 * onSizeChanged.
	 */
	private JoystickControlView.OnMoveChangeListener ocl;
	/**
	 * Last angle from mDegree, in degrees, in the range -90 to 90.
	 */
	public float mdegree = 0;
	/**
	 * Bitmap transform, always rebuilt as a rotation about the bitmap centre followed by the fixed
	 * (20, 100) offset.
	 */
	private Matrix matrix = new Matrix();
	private Bitmap mbitmap;
	private PointF mCurMove = new PointF();
	/**
	 * Reference point for mDegree; it stays (0, 0) until onDraw has run with a bitmap.
	 */
	private PointF viewCenter = new PointF();
	public boolean isTouch;
	private float viewHalfWidth, viewHalfHeight;

	/**
	 * Centring animators; touch strips their listeners so a running reset stops moving the ball
	 * under the finger.
	 */
	private ValueAnimator valueAnimatorResetX;
	private ValueAnimator valueAnimatorResetY;
	/**
	 * Driven by moveAnima; a new call strips the old listeners so two animations never write the
	 * position at once.
	 */
	private ValueAnimator valueAnimatorMoveX;
	private ValueAnimator valueAnimatorMoveY;

	public RotationWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final TypedArray mTyped = getContext().obtainStyledAttributes(attrs,
				R.styleable.RotationWheelView);
		// Reads the styleable entry at index 1; anything other than a BitmapDrawable leaves
		// mbitmap null and nothing is drawn.
		final Drawable src = mTyped.getDrawable(1);
		if (src instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) src;
			mbitmap = bd.getBitmap();
		}
		// The same offset rotate adds, so the unrotated bitmap starts where rotated ones are
		// drawn.
		matrix.postTranslate(20, 100);
		mTyped.recycle();
	}

	private float centerX; // 摇杆盘中心点的位置
	private float centerY;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		/**
		 *
		 * 以下是关于球球的尺寸的计算
		 */
		final int d = Math.min(w, h);
		// 摇杆盘的直径
		final int width = getWidth();
		final int height = getHeight();

		// 摇杆图片的半径
		joystickRadius = (int) (d / 2 * 0.98);

		// 位置
		xPosition = width / 2f;
		yPosition = height / 2f;

		// 中间点位置
		centerX = width / 2f;
		centerY = height / 2f;

		// move overwrites the position, so it is saved here and restored once the two probes are
		// done.
		float bakX = xPosition;
		float bakY = yPosition;

		// Probes the top of the circle. For w=200, h=300: d=200, radius=(int)(100*0.98)=98,
		// centerY=150, and the clamp gives y=(0-150)*98/150+150=52, so minY=52 and maxY=248.
		move(getWidth() / 2, 0);
		minY = yPosition;

		move(getWidth() / 2, getHeight());
		maxY = yPosition;

		System.err.println("maxY=" + maxY + ",minY=" + minY);
		// These three move calls also reach ocl and set isMoveing, like a real touch.
		move(bakX, bakY);
	}

	private boolean isCanTouch = true; // 是否可以动
	private float xPosition;
	private float yPosition;
	private float minY;
	private float maxY;

	public boolean isCanTouch() {
		return isCanTouch;
	}

	public void setCanTouch(boolean canTouch) {
		this.isCanTouch = canTouch;
		reset();
	}

	// 摇杆图片的半径
	private float joystickRadius;

	/**
	 * True from each move call until 200 ms after the last one.
	 */
	private boolean isMoveing;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mbitmap != null) {
			canvas.drawBitmap(mbitmap, matrix, null);
			viewHalfWidth = canvas.getWidth() / 2;
			viewHalfHeight = canvas.getHeight() / 2;
			Log.d("onDraw", "viewHalfWidth= " + canvas.getWidth()
					+ "viewHalfHeight=" + canvas.getHeight());
			viewCenter.set(viewHalfWidth, viewHalfHeight);
		}
	}

	/**
	 * Chooses whether release centres both axes (reset) or only x (resetLR).
	 */
	private boolean isCanReset = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture unconsumed, so this view gets no later events of it.
		if (!isCanTouch) {
			return false;
		}
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mCurMove.set(event.getX(), event.getY());
			mDegree(mCurMove);
			rotate(mdegree);

			isTouch = true;
			if (valueAnimatorResetX != null) {
				valueAnimatorResetX.removeAllUpdateListeners();
			}
			if (valueAnimatorResetY != null) {
				valueAnimatorResetY.removeAllUpdateListeners();
			}

			float x = event.getX();
			float y = event.getY();
			// A locked axis keeps its current value, so the ball only slides along the free axis.
			if (!isCanTouchLRMove) {
				x = xPosition;
			}
			if (!isCanTouchUDMove) {
				y = yPosition;
			}

			move(x, y);
			Log.d("onTouchEvent", "x：" + event.getX() + ",y" + event.getY());
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			rotate(0);
			isTouch = false;
			// With reset disabled, y stays where the finger left it.
			if (isCanReset) {
				reset();
			} else {
				resetLR();
			}
			break;
		}
		return true;
	}

	/**
	 * Angle is measured from straight up: dx=50, dy=-50 gives edge=45, so 45. Any touch below the
	 * centre is pinned to 90 or -90, and a touch exactly on the centre keeps the previous value.
	 */
	public void mDegree(PointF cur) {
		float dx = cur.x - viewCenter.x;
		float dy = cur.y - viewCenter.y;
		if (dy == 0) {
			if (dx > 0) {
				mdegree = 90;
			} else if (dx < 0) {
				mdegree = -90;
			}
		} else {
			float edge = (float) (Math.atan(Math.abs(dx / dy)) / Math.PI * 180);
			Log.d("mDegree", "edge: " + edge);
			if (dx >= 0 && dy > 0) {
				mdegree = 90;
			} else if (dx > 0 && dy < 0) {
				mdegree = edge;
			} else if (dx <= 0 && dy < 0) {
				mdegree = -edge;
			} else if (dx < 0 && dy > 0) {
				mdegree = -90;
			}
		}
	}

	/**
	 * Needs mbitmap to be set, since it reads the bitmap's size.
	 */
	public void rotate(float degree) {
		// setScale replaces the whole matrix, so earlier rotations do not add up.
		matrix.setScale(1, 1);
		matrix.postRotate(degree, mbitmap.getWidth() / 2, mbitmap.getHeight() / 2);
		matrix.postTranslate(20, 100);
		invalidate();
	}

	private boolean isCanTouchLRMove = true;
	private boolean isCanTouchUDMove = true;

	public void setCanTouchUPMove(boolean canTouchUDMove) {
		isCanTouchUDMove = canTouchUDMove;
		reset();
	}

	public void setCanReset(boolean canReset) {
		isCanReset = canReset;
		if (isCanReset) {
			// Posted so the animation runs after the current layout pass and sees the sizes set in
			// onSizeChanged.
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
					// Sends y toward the view's bottom (centerY*2); moveY clamps it to the
					// circle's edge, while resetLR brings x back to centre.
					moveAnima(getPositionX(), getCenterY() * 2);
					Log.d("setCanReset", "x：" + getPositionX() + ",y"
							+ getCenterY());
					resetLR();
				}
			});
		}
	}

	public void moveY(float yValue) {
		this.yPosition = yValue;
		// 移动后球球的位置
		Log.d("moveY1", "yPosition：" + this.yPosition);
		double abs = Math.sqrt((xPosition - centerX) * (xPosition - centerX)
				+ (yPosition - centerY) * (yPosition - centerY));
		// Only the y offset is scaled by radius/abs. With x at centre, centerY=150, radius=98 and
		// y=300, this gives y=150*98/150+150=248.
		if (abs > joystickRadius) {
			this.yPosition = (float) ((yPosition - centerY) * joystickRadius
					/ abs + centerY);
			Log.d("moveY2", "yPosition：" + this.yPosition);
		}
		invalidate();
	}

	public void moveX(float xValue) {
		this.xPosition = xValue;
		// 移动后球球的位置
		double abs = Math.sqrt((xPosition - centerX) * (xPosition - centerX)
				+ (yPosition - centerY) * (yPosition - centerY));
		Log.d("mGSensor", "abs= " + abs + ", joystickRadius=" + joystickRadius);
		if (abs > joystickRadius) {
			this.xPosition = (float) ((xPosition - centerX) * joystickRadius
					/ abs + centerX);
		} else {
			mCurMove.set(xPosition, 0);
			// Linear in xValue: xValue=375 gives 95*100/(90π) ≈ 33.6 degrees. mDegree only updates
			// mdegree; the drawing uses this local value.
			float degree = (float) (95 * (xValue - 275) / (90 * Math.PI));
			mDegree(mCurMove);
			rotate(degree);
		}
		invalidate();
	}

	public void moveAnima(float newPositionX, float newPositionY) {
		if (valueAnimatorMoveX != null) {
			valueAnimatorMoveX.removeAllUpdateListeners();
		}

		if (valueAnimatorMoveY != null) {
			valueAnimatorMoveY.removeAllUpdateListeners();
		}

		// 水平方向
		valueAnimatorMoveX = new ValueAnimator();
		valueAnimatorMoveX.setFloatValues(xPosition, newPositionX);
		valueAnimatorMoveX.setDuration(100);
		valueAnimatorMoveX.start();
		// The listener is attached after start, but updates come on later animation frames, so
		// none are lost.
		valueAnimatorMoveX
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						moveX((Float) animation.getAnimatedValue());
					}
				});

		valueAnimatorMoveY = new ValueAnimator();
		valueAnimatorMoveY.setFloatValues(yPosition, newPositionY);
		valueAnimatorMoveY.setDuration(100);
		valueAnimatorMoveY.start();
		valueAnimatorMoveY
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						moveY((Float) animation.getAnimatedValue());
					}
				});
	}

	/**
	 * 球球移动
	 * 
	 * @param xValue
	 *            球球的X坐标
	 * @param yValue
	 *            球球的Y坐标
	 */
	public void move(float xValue, float yValue) {
		// The listener gets the raw xValue and yValue, while the stored position is clamped.
		this.isMoveing = true;
		this.xPosition = xValue;
		this.yPosition = yValue;

		// 移动后球球的位置
		double abs = Math.sqrt((xPosition - centerX) * (xPosition - centerX)
				+ (yPosition - centerY) * (yPosition - centerY));
		// Both offsets scale by the same factor, moving the point onto the circle along its line
		// from the centre.
		if (abs > joystickRadius) {
			this.xPosition = (float) ((xPosition - centerX) * joystickRadius
					/ abs + centerX);
			this.yPosition = (float) ((yPosition - centerY) * joystickRadius
					/ abs + centerY);
		}

		invalidate();

		if (ocl != null) {
			ocl.onMoveChange(xValue, yValue);
		}

		// Pushes the isMoveing timeout back, so it clears only 200 ms after the last call.
		removeCallbacks(action);
		postDelayed(action, 200);
	}

	private Runnable action = new Runnable() {

		@Override
		public void run() {
			isMoveing = false;
		}
	};

	/**
	 * 左右回复到中间
	 */
	private void resetLR() {
		// Sets xPosition directly, so there is no clamp, no listener call and no change to
		// isMoveing.
		valueAnimatorResetX = new ValueAnimator();
		valueAnimatorResetX.setFloatValues(xPosition, centerX);
		valueAnimatorResetX.setDuration(200);
		valueAnimatorResetX.start();
		valueAnimatorResetX
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						xPosition = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
	}

	/**
	 * 上下回复到中间
	 */
	private void resetTB() {
		// Same as resetLR, but for y.
		valueAnimatorResetY = new ValueAnimator();
		valueAnimatorResetY.setFloatValues(yPosition, centerY);
		valueAnimatorResetY.setDuration(200);
		valueAnimatorResetY.start();
		valueAnimatorResetY
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						yPosition = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
	}

	// 归位动画
	public void reset() {
		resetLR();
		resetTB();
	}

	public void setOnMoveChangeListener(JoystickControlView.OnMoveChangeListener ocl) {
		this.ocl = ocl;
	}

	/**
	 * Shifts x into the y frame so that it can use minY and maxY. With minY=52, maxY=248,
	 * centerY=150 and range 0..100, x at centre gives 50 and x at centre+98 gives 100.
	 */
	public int getXValue(int minValue, int maxValue) {
		// 把球的位置线性映射到 [minValue, maxValue] 区间; the horizontal travel is the vertical one
		// moved from centerY to centerX.
		return Math.round((xPosition - centerX + centerY - minY) * (maxValue - minValue)
				/ (maxY - minY) + minValue);
	}

	/**
	 * Inverted: yPosition=minY gives maxValue and yPosition=maxY gives minValue. Like getXValue,
	 * it needs onSizeChanged to have set minY and maxY first.
	 */
	public int getYValue(int minValue, int maxValue) {
		// 把球的位置线性映射到 [minValue, maxValue] 区间（上大下小）
		int b = Math.round(maxValue - minValue
				- (yPosition - minY) * (maxValue - minValue) / (maxY - minY)
				+ minValue);
		// Logs only for that one upper bound and has no effect on the result.
		if (maxValue == 166) {
			Log.d("getYValue", "maxRangeY: " + maxValue + ", minRangeY: "
					+ minValue + ", getYValue: " + yPosition + ", minY: "
					+ minY + ", maxY: " + maxY + " value:" + b);
		}

		return b;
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

	/**
	 * minY and maxY are the top and bottom of the circle found in onSizeChanged, not raw view
	 * edges.
	 */
	public float getMin() {
		return minY;
	}

	public float getMax() {
		return maxY;
	}

}
