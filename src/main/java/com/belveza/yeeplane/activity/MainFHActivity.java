/*
 * Overlays a flight-control screen on the video preview supplied by PlayActivity and turns its
 * input into an 8-byte control frame. The input comes from two joysticks, three trim seekbars, a
 * gravity sensor, voice commands and a track-drawing view. sendCommand builds the frame producer
 * once and wraps it in a ControlRun, which the on/off button starts and stops and onStop stops.
 * Toggle state for each mode button lives in the button's view tag. onStart resets those tags, and
 * onClick reads them to refuse conflicting modes such as flyback, flip and path together. loading
 * and loadEnd maintain isLoadEnd, which gates most flight commands behind a live connection.
 */
package com.belveza.yeeplane.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dash.Const;
import com.example.yeelens.activity.PlayActivity;
import com.example.yeelens.bean.PlaneControlBean;
import com.example.yeelens.control.ControlRun;
import com.example.yeelens.control.onControlBeanLinster;
import com.example.yeelens.network.BufferOut;
import com.example.yeelens.network.DeviceUtils;
import com.belveza.yeeplane.R;
import com.belveza.yeeplane.entity.Control;
import com.belveza.yeeplane.utils.CMDSendUtil;
import com.belveza.yeeplane.utils.CommandListener;
import com.belveza.yeeplane.utils.ControlUtil;
import com.belveza.yeeplane.utils.GSensor;
import com.belveza.yeeplane.utils.RecognizerUtil;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;
import com.belveza.yeeplane.view.JoystickControlView;
import com.belveza.yeeplane.view.RotationWheelView;
import com.belveza.yeeplane.view.SeekBarControlView;
import com.belveza.yeeplane.view.path.TrackView;

import java.io.File;
import java.util.Arrays;

public class MainFHActivity extends PlayActivity {

	/**
	 * Scale factor for the stick ranges in getUDValue, getElevValue and getAileValue. At 0.3 the
	 * range is round(89.25)=89 to round(165.75)=166, and at 1.0 it is 0 to 255. Flip mode forces
	 * 1.0, and leaving flip restores the value from the speed button's tag.
	 */
	private float currentSpeed = 0.3f;//1 0.3 2 0.6  3 1.0

	ImageView faruiBtnExit, faruiBtnVoice, faruiBtnTakePic, faruiBtnTakePic2, faruiBtnTakePic3;
	ImageView faruiBtnHeight, faruiBtnUp, faruiBtnStop, faruiBtnDown, faruiBtnFlyback,faruiBtnFlip;
	ImageView faruiBtnVideo, faruiBtnVideo2, faruiBtnVideo3, faruiBtnFolder, faruiBtnFolder2, faruiBtnFolder3;
	ImageView faruiBtnSpeed, faruiBtnFix, faruiBtnMore, faruiBtnLight,faruiBtnNohead, faruiBtn3d, faruiBtn3d2, faruiBtnBackground2,
			faruiBtnBackground3, faruiBtnGravity, faruiBtnPath, faruiBtn3d3, faruiBtnBackground, faruiBtnOff, faruiBtnRotate;
	JoystickControlView JoystickControlViewLeft;
	RotationWheelView JoystickControlViewRight;
	SeekBarControlView sbLeftDown, sbRightDown, sbRightUp;
	RelativeLayout layoutContent, layoutContentControl, layoutContent3d;
	LinearLayout layoutContentBottom, layoutContentSecond, layoutContentCentent, layoutContent3dBg,
			layoutContentJoyLeft, layoutContentSeekbarRight, layoutContentJoyRight, layoutContentSeekbarRightUp;
	LinearLayout layoutContentTop;
	TrackView faruiTrackView;
	Chronometer faruiTvRecTime, faruiTvRecTime2, faruiTvRecTime3;
	private ControlRun controlRun;
	PlaneControlBean mControlBean;
	/**
	 * True while the control panel is switched on; the on/off case uses it to decide whether to
	 * start or stop controlRun.
	 */
	boolean isOn;
	private boolean isRightHand;
	private boolean isRing;
	boolean isStopThread;
	boolean isStopSend;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
	 * against it.
	 */
	double exitTime;
	private boolean isPath;
	/**
	 * Set by loadEnd and cleared by loading; video, fix, flyback, flip, nohead, voice and rotate
	 * all refuse to act while it is false.
	 */
	boolean isLoadEnd = false;
	ProgressBar faruiProgressbar;
	/**
	 * Lets loading show the background image only on the first load after onStart.
	 */
	boolean isFirstLoad = true;
	TextView faruiRecognizeText;
	private RecognizerUtil recognizerUtil;
	private boolean isAutoSave;
	/**
	 * While true, getSendByte sends mX360 and mY360 in bytes 1 and 2 instead of live stick values.
	 */
	boolean is360RollResetModeReseting = false;//是否正在重置360翻滚模式的速度
	/**
	 * Roll values held during the 300 ms window of resetDefaultSpeed; 128 is the neutral value
	 * they return to.
	 */
	private int mX360 = 128;
	private int mY360 = 128;
	int reconnectCount = 0;


	/**
	 * Converts sensor orientation readings, treated as 0..255 per axis, into stick positions while
	 * gravity mode is on.
	 */
	private GSensor mGSensor = new GSensor() {

		@Override
		public void onOrientation(int y, int x) {
			float valueY = y;
			float valueX = x;
			// Readings from 118 to 138 snap to the center 127.5 as a dead band, so a slight tilt
			// leaves the stick centered.
			if (y <= 138 && y >= 118)
				valueY = 127.5f;
			if (x <= 138 && x >= 118)
				valueX = 127.5f;
			// Scales the reading across the right stick's width, so 0 maps to the left edge and
			// 255 to the full width.
			float moveX = JoystickControlViewRight.getWidth() * valueX / 255f;
			JoystickControlViewRight.moveX(moveX);
			// The Y axis is inverted. A reading of 0 gives moveY equal to the full height, and 255
			// gives 0. The height comes from the right stick even though the left stick is moved.
			float moveY = JoystickControlViewRight.getHeight() - JoystickControlViewRight.getHeight() * valueY / 255f;
			JoystickControlViewLeft.moveY(moveY);
			if (!isRightHand){
				JoystickControlViewLeft.moveY(moveY);
			}
		}

		@Override
		public void onAcceleration(float x, float y, float z) {
		}
	};

	/**
	 * Looks up every view in the inflated control layout and registers this activity as click
	 * listener. It must run after the layout is added in onCreate and before anything touches
	 * these fields. The three background views get no listener.
	 */
	private void setViewId() {
		faruiTvRecTime = findViewById(R.id.farui_tv_recTime);
		faruiTvRecTime2 = findViewById(R.id.farui_tv_recTime2);
		faruiTvRecTime3 = findViewById(R.id.farui_tv_recTime3);
		faruiProgressbar = findViewById(R.id.farui_progressbar);
		faruiRecognizeText = findViewById(R.id.farui_recognizeText);

		faruiBtnTakePic2 = findViewById(R.id.farui_btn_takePic2);
		faruiBtnTakePic2.setOnClickListener(this);
		faruiBtnVideo2 = findViewById(R.id.farui_btn_video2);
		faruiBtnVideo2.setOnClickListener(this);
		faruiBtnFolder2 = findViewById(R.id.farui_btn_folder2);
		faruiBtnFolder2.setOnClickListener(this);
		faruiBtn3d2 = findViewById(R.id.farui_btn_3d2);
		faruiBtn3d2.setOnClickListener(this);

		faruiBtnTakePic3 = findViewById(R.id.farui_btn_takePic3);
		faruiBtnTakePic3.setOnClickListener(this);
		faruiBtnVideo3 = findViewById(R.id.farui_btn_video3);
		faruiBtnVideo3.setOnClickListener(this);
		faruiBtnFolder3 = findViewById(R.id.farui_btn_folder3);
		faruiBtnFolder3.setOnClickListener(this);
		faruiBtn3d3 = findViewById(R.id.farui_btn_3d3);
		faruiBtn3d3.setOnClickListener(this);

		faruiBtnBackground2 = findViewById(R.id.farui_btn_background2);
		faruiBtnBackground3 = findViewById(R.id.farui_btn_background3);
		faruiBtnBackground = findViewById(R.id.farui_btn_background);


		layoutContent3d = findViewById(R.id.layout_content3d);
		layoutContentControl = findViewById(R.id.layout_content_control);
		layoutContentBottom = findViewById(R.id.layout_content_bottom);
		layoutContent = findViewById(R.id.layout_content);
		faruiTrackView = findViewById(R.id.farui_trackView);
		JoystickControlViewLeft = findViewById(R.id.JoystickControlViewLeft);
		JoystickControlViewRight = findViewById(R.id.JoystickControlViewRight);
		sbLeftDown = findViewById(R.id.sb_left_down);
		sbRightDown = findViewById(R.id.sb_right_down);
		sbRightUp = findViewById(R.id.sb_right_up);
		layoutContentJoyLeft = findViewById(R.id.layout_content_joy_left);
		layoutContentSeekbarRight = findViewById(R.id.layout_content_seekbar_right);
		layoutContentJoyRight = findViewById(R.id.layout_content_joy_right);
		layoutContentSeekbarRightUp = findViewById(R.id.layout_content_seekbar_right_up);
		layoutContentSecond = findViewById(R.id.layout_content_second);
		layoutContentCentent = findViewById(R.id.layout_content_centent);
		layoutContent3dBg = findViewById(R.id.layout_content3d_bg);
		layoutContentTop = findViewById(R.id.layout_content_top);
		faruiBtnExit = findViewById(R.id.farui_btn_exit);
		faruiBtnExit.setOnClickListener(this);
		faruiBtnTakePic = findViewById(R.id.farui_btn_takePic);
		faruiBtnTakePic.setOnClickListener(this);
		faruiBtnVideo = findViewById(R.id.farui_btn_video);
		faruiBtnVideo.setOnClickListener(this);
		faruiBtnFolder = findViewById(R.id.farui_btn_folder);
		faruiBtnFolder.setOnClickListener(this);
		faruiBtnHeight = findViewById(R.id.farui_btn_height);
		faruiBtnHeight.setOnClickListener(this);
		faruiBtnSpeed = findViewById(R.id.farui_btn_speed);
		faruiBtnSpeed.setOnClickListener(this);
		faruiBtnGravity = findViewById(R.id.farui_btn_gravity);
		faruiBtnGravity.setOnClickListener(this);
		faruiBtnOff = findViewById(R.id.farui_btn_off);
		faruiBtnOff.setOnClickListener(this);
		faruiBtnMore = findViewById(R.id.farui_btn_more);
		faruiBtnMore.setOnClickListener(this);
		faruiBtnLight = findViewById(R.id.farui_btn_light);
		faruiBtnLight.setOnClickListener(this);
		faruiBtn3d = findViewById(R.id.farui_btn_3d);
		faruiBtn3d.setOnClickListener(this);
		faruiBtnPath= findViewById(R.id.farui_btn_path);
		faruiBtnPath.setOnClickListener(this);
		faruiBtnFix = findViewById(R.id.farui_btn_fix);
		faruiBtnFix.setOnClickListener(this);
		faruiBtnNohead = findViewById(R.id.farui_btn_nohead);
		faruiBtnNohead.setOnClickListener(this);
		faruiBtnFlyback = findViewById(R.id.farui_btn_flyback);
		faruiBtnFlyback.setOnClickListener(this);
		faruiBtnFlip = findViewById(R.id.farui_btn_flip);
		faruiBtnFlip.setOnClickListener(this);
		faruiBtnVoice = findViewById(R.id.farui_btn_voice);
		faruiBtnVoice.setOnClickListener(this);
		faruiBtnUp = findViewById(R.id.farui_btn_up);
		faruiBtnUp.setOnClickListener(this);
		faruiBtnStop = findViewById(R.id.farui_btn_stop);
		faruiBtnStop.setOnClickListener(this);
		faruiBtnDown = findViewById(R.id.farui_btn_down);
		faruiBtnDown.setOnClickListener(this);
		faruiBtnRotate = findViewById(R.id.farui_btn_rotate);
		faruiBtnRotate.setOnClickListener(this);


	}

	/**
	 * Order matters here: the control layout is added to PlayActivity's layout_preview first, then
	 * views are bound, settings loaded and listeners attached. sendCommand runs last and creates
	 * controlRun, which onClick and onStop use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View controlView = getLayoutInflater().inflate(R.layout.activity_main,
				null);
		layout_preview.addView(controlView);
		setViewId();

		isAutoSave = SaveData.getAutoSave();
		isRightHand = SaveData.getRightHand();
		isRing = SaveData.getRing();
		Const.setFileFolder("HTS_UFO");
		JoystickControlViewLeft
				.setDirection(false);
		// Any movement of the left stick cancels flyback. The cast needs the flyback tag to hold a
		// Boolean, which onStart sets.
		JoystickControlViewLeft
				.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
					@Override
					public void onMoveChange(float x, float y) {
						if ((Boolean) faruiBtnFlyback.getTag()) {
							faruiBtnFlyback.setSelected(false);
							faruiBtnFlyback.setTag(false);
							ControlUtil.setFlyBack(false);
						}
					}

				});
		// In flip mode, moving the right stick past 75% or 25% of its range triggers a roll. The
		// thresholds are 191.25 and 63.75. For example, x=200 and y=128 pass the test, maxFilter
		// turns them into 255 and 128, and those values are held by resetDefaultSpeed.
		JoystickControlViewRight.setOnMoveChangeListener((x, y) -> {
			int xValue = JoystickControlViewRight.getXValue(0, 255);
			int yValue = JoystickControlViewRight.getYValue(0, 255);
			double maxMove50 = 255 * 0.75;
			double minMove50 = 255 * 0.25;
			if ((xValue >= maxMove50 || yValue >= maxMove50 || xValue <= minMove50 || yValue <= minMove50) && (boolean) faruiBtnFlip.getTag()) {
				xValue = maxFilter(xValue);
				yValue = maxFilter(yValue);
				resetDefaultSpeed(xValue, yValue);
				ControlUtil.setFly360Roll(true);
			}
			// A vertical push past the same thresholds also cancels flyback, mirroring the
			// left-stick listener.
			if ((Boolean)faruiBtnFlyback.getTag() && (yValue >= maxMove50 || yValue <= minMove50)) {
				faruiBtnFlyback.setSelected(false);
				faruiBtnFlyback.setTag(false);
				ControlUtil.setFlyBack(false);
			}
		});

		// A one-shot layout listener that removes itself on the first layout and then sets the
		// track view's speed level once the view has a size. The version branch exists because
		// removeOnGlobalLayoutListener exists only from Jelly Bean on.
		faruiTrackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							faruiTrackView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							faruiTrackView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						faruiTrackView.setSpeedLevel(1);
					}

				});
		// Voice commands drive the right stick and the up/down buttons through the callbacks
		// below.
		recognizerUtil = new RecognizerUtil(getApplicationContext());
		recognizerUtil.setCommandListener(new CommandListener() {
			@Override
			public void flyTo(int direction, String str) {
				// Recenters first, then moves one sixth of the width in from an edge. With a width
				// of 600 the step is 100, so direction 0 moves to x=100, 1 to x=500, 2 to y=100
				// and 3 to y=500. Direction 3 uses the width, not the height.
				JoystickControlViewRight.move(JoystickControlViewRight
						.getCenterX(), JoystickControlViewRight.getCenterY());

				int distanceBetweenEdge = JoystickControlViewRight.getWidth() / 6;
				switch (direction) {
					case 0:
						JoystickControlViewRight.move(distanceBetweenEdge,
								JoystickControlViewRight.getCenterY());
						break;
					case 1:
						JoystickControlViewRight.move(
								JoystickControlViewRight.getWidth() - distanceBetweenEdge,
								JoystickControlViewRight.getCenterY());
						break;
					case 2:
						JoystickControlViewRight.move(
								JoystickControlViewRight.getPositionX(),
								distanceBetweenEdge);
						break;
					case 3:
						JoystickControlViewRight.move(JoystickControlViewRight
								.getPositionX(), (JoystickControlViewRight
								.getWidth() - distanceBetweenEdge));
						break;
				}

				// 摇杆回位
				JoystickControlViewRight.postDelayed(new Runnable() {

					@Override
					public void run() {
						JoystickControlViewRight.reset();
					}
				}, 700);
			}

			@Override
			public void flyUp(String str) {
				Log.d("test", "----------flyUp----------");
				// performClick sends the command through the same onClick path as a real tap,
				// including sound and ControlUtil. The selected state highlights the button until
				// the delayed reset 700 ms later.
				faruiBtnUp.performClick();
				faruiBtnUp.setSelected(true);
				faruiBtnUp.postDelayed(new Runnable() {

					@Override
					public void run() {
						JoystickControlViewRight.reset();
						faruiBtnUp.setSelected(false);
					}
				}, 700);
			}

			@Override
			public void flyDown(String str) {
				Log.d("test", "----------flyDown----------");
				faruiBtnDown.performClick();
				faruiBtnDown.setSelected(true);
				faruiBtnDown.postDelayed(new Runnable() {

					@Override
					public void run() {
						JoystickControlViewRight.reset();
						faruiBtnDown.setSelected(false);
					}
				}, 700);
			}

			@Override
			public void onMessage(String message) {

			}
		});
		// Posted so the layout has been measured before its sizes are read. The top seekbar is
		// rotated -90 degrees and positioned from the screen width, with integer division on
		// height/2. With width 1920 and height 100, the left-hand x is (int)(1870*0.835)=1561. In
		// right-hand mode the bar is shifted by its width minus 358 instead, and the two joystick
		// containers swap x positions.
		sbRightUp.post(new Runnable() {
			
			@Override
			public void run() {
				layoutContentSeekbarRightUp.setRotation(-90);
				int width = getResources().getDisplayMetrics().widthPixels;
				if (isRightHand) {
					int crosswidth = layoutContentSeekbarRightUp.getWidth() - (int)((width - layoutContentSeekbarRightUp.getHeight() / 2) * 0.165f + layoutContentSeekbarRightUp.getHeight() / 2);
					layoutContentSeekbarRightUp.setX(-crosswidth);
					float tempX = layoutContentJoyLeft.getX();
					layoutContentJoyLeft.setX(layoutContentJoyRight.getX());
					layoutContentJoyRight.setX(tempX);
				} else {
					layoutContentSeekbarRightUp.setX((int)((width - layoutContentSeekbarRightUp.getHeight() / 2) * 0.835));
				}
				
			}
		});

		// Each seekbar runs from 0 to MAX-MIN, so a progress value plus MIN gives the trim value
		// in the control's own range.
		sbRightDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
		sbRightUp.setMax(ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
		sbLeftDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);

		// Restores the trims stored as raw progress by OnTouchClickListener.click when auto-save
		// is on.
		sbRightDown.setCurrentProgress(SaveData.getCsbhLR());
		sbRightUp.setCurrentProgress(SaveData.getCsbhUD());
		sbLeftDown.setCurrentProgress(SaveData.getCsbhSP());

		bindCsbhEvent(sbRightDown);
		bindCsbhEvent(sbRightUp);
		bindCsbhEvent(sbLeftDown);
		SoundPlayUtils.init(getApplication());
		mGSensor.initSensor(this);
		sendCommand();
		Log.d("test", toString() + "     task id = " + getTaskId());
	}

	@Override
	protected void onStart() {
		isFirstLoad = true;
		super.onStart();
		layoutContent.setVisibility(View.VISIBLE);
		layoutContent3d.setVisibility(View.INVISIBLE);
		JoystickControlViewLeft.setDefaultPosition(JoystickControlView.POSITION_BOTTOM);
		layoutContentBottom.setVisibility(View.GONE);
		faruiBtnVoice.setVisibility(View.INVISIBLE);
		faruiBtnFlip.setVisibility(View.INVISIBLE);
		layoutContentControl.setVisibility(View.INVISIBLE);
		faruiTvRecTime.setVisibility(View.GONE);
		layoutContentSecond.setVisibility(View.INVISIBLE);
		faruiBtnGravity.setTag(false);
		faruiBtnGravity.setSelected(false);
		faruiBtnOff.setTag(false);
		faruiBtnOff.setImageResource(R.mipmap.btn_off);
		isOn = false;
		faruiBtnSpeed.setTag(1);
		faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
		currentSpeed = 0.3f;
		faruiBtnFlip.setTag(false);
		faruiBtnFlip.setSelected(false);
		faruiBtnHeight.setTag(false);
		faruiBtnHeight.setSelected(false);
		faruiBtnNohead.setTag(false);
		faruiBtnNohead.setSelected(false);
		faruiBtnPath.setTag(false);
		faruiBtnPath.setSelected(false);
		isPath = false;
		layoutContentJoyRight.setVisibility(View.VISIBLE);
		layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
		faruiTrackView.setVisibility(View.INVISIBLE);
		faruiTrackView.reset();
		faruiBtnMore.setTag(false);
		faruiBtnMore.setSelected(false);
		faruiBtnLight.setTag(true);
		ControlUtil.setLight(true);
		faruiBtnLight.setSelected(true);
		faruiBtnFlyback.setTag(false);
		faruiBtnFlyback.setSelected(false);
		ControlUtil.setFlyBack(false);
		faruiBtnVoice.setTag(false);
		faruiBtnVoice.setSelected(false);
		faruiBtn3d.setTag(false);
		faruiBtn3d.setSelected(false);
		faruiBtnVideo.setTag(false);

		faruiBtnVideo.setSelected(false);
		faruiBtnVideo2.setSelected(false);
		faruiBtnVideo3.setSelected(false);

	}

	/**
	 * 绑定seekbar的左右点击事件
	 * @param csbh seekbar
	 */
	private void bindCsbhEvent(SeekBarControlView csbh) {
		// Expects the seekbar's parent to hold the decrement view at child index 0 and the
		// increment view at index 2. Tags 1 and 2 tell click which way to step.
		ViewGroup vg = (ViewGroup) csbh.getParent();
		View left = vg.getChildAt(0);
		View right = vg.getChildAt(2);
		left.setTag(1);
		right.setTag(2);
		left.setOnTouchListener(new OnTouchClickListener(csbh));
		right.setOnTouchListener(new OnTouchClickListener(csbh));
	}

	/**
	 * Repeats a one-step trim change about every 100 ms while a side button is held.
	 */
	class OnTouchClickListener implements View.OnTouchListener {

		/**
		 * Written on the UI thread by onTouch and read by the worker thread in onAutoTouch to end
		 * the repeat loop.
		 */
		private boolean touch = false;
		private SeekBarControlView csbh;

		public OnTouchClickListener(SeekBarControlView csbh) {
			this.csbh = csbh;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the whole gesture, so ACTION_UP or ACTION_CANCEL reaches
			// this listener and stops the repeat.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch = true;
				onAutoTouch(v);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touch = false;
				break;
			default:
				break;
			}
			return true;
		}

		/**
		 * 自动点击
		 */
		public void onAutoTouch(View v) {
			// Each ACTION_DOWN starts a new thread. The loop checks touch before sleeping, so a
			// tap shorter than 100 ms still posts exactly one step, and a one-second hold posts
			// about ten.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The loop ends only once ACTION_UP or ACTION_CANCEL clears touch. Any posts
					// already queued still run after that.
					while (touch) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						v.post(new Runnable() {

							@Override
							public void run() {
								click(v);
							}
						});
					}
				}
			}).start();
		}

		/**
		 * 按钮的点击事件
		 */
		private void click(View v) {
			// Steps progress down for tag 1 or up for tag 2, stopping at 0 and at getMax. The
			// identity comparison below picks which trim's range, sound and preference the step
			// belongs to.
			int cp = csbh.getCurrentProgress();
			switch ((int) v.getTag()) {
				case 1:
					if (cp > 0) {
						csbh.setCurrentProgress(cp - 1);
					}
					break;
				case 2:
					if (cp < csbh.getMax()) {
						csbh.setCurrentProgress(cp + 1);
					}
					break;
				default:
					break;
			}
			// The value played and logged is progress plus MIN. The saved value is the raw
			// progress, which onCreate feeds back into setCurrentProgress.
			if (csbh == sbRightDown) {
				int progress = sbRightDown.getCurrentProgress()
						+ ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
				playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT);
				System.out.println("左右方向微调:" + progress);
				if (isAutoSave) {
					SaveData.setCsbhLR(sbRightDown.getCurrentProgress());
				}
			} else if (csbh == sbRightUp) {
				int progress = sbRightUp.getCurrentProgress()
						+ ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
				playVoice(progress, ControlUtil.FINE_TUNING_BEFORE_AFTER);
				System.out.println("前后方向微调:" + progress);
				if (isAutoSave) {
					SaveData.setCsbhUD(sbRightUp.getCurrentProgress());
				}
			} else {
				int progress = sbLeftDown.getCurrentProgress()
						+ ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN;
				playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN);
				System.out.println("转向微调:" + progress);
				if (isAutoSave) {
					SaveData.setCsbhSP(sbLeftDown.getCurrentProgress());
				}
			}
		}
	}

	/**
	 * super.onClick runs first so PlayActivity can handle its own views. The switch then
	 * dispatches on the view id, and each case that toggles a mode keeps its state in the button's
	 * tag.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		boolean statue;
		switch (view.getId()) {
		case R.id.farui_btn_video:
		case R.id.farui_btn_video2:
		case R.id.farui_btn_video3: {
			// Re-enables the first video button after one second.
			faruiBtnVideo.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					faruiBtnVideo.setEnabled(true);
				}
			}, 1000);
			playVoice();
			// Without a loaded stream, a toast is shown and no recording starts or stops.
			if (!isLoadEnd) {
				Toast.makeText(this, R.string.no_connect_device,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The first video button's selected state is the recording flag. All three buttons and
			// their three timers are kept in step.
			if (!faruiBtnVideo.isSelected()) {
				faruiTvRecTime3.setVisibility(View.VISIBLE);
				faruiTvRecTime2.setVisibility(View.VISIBLE);
				faruiTvRecTime.setVisibility(View.VISIBLE);
				faruiTvRecTime2.setText("REC 00:00:00");
				faruiTvRecTime3.setText("REC 00:00:00");
				faruiTvRecTime.setText("REC 00:00:00");
				faruiTvRecTime.setFormat("REC %s");
				faruiTvRecTime2.setFormat("REC %s");
				faruiTvRecTime3.setFormat("REC %s");
				faruiBtnVideo.setSelected(true);
				faruiBtnVideo2.setSelected(true);
				faruiBtnVideo3.setSelected(true);
				faruiTvRecTime.start();
				faruiTvRecTime2.start();
				faruiTvRecTime3.start();
				// The MP4 name is the current time formatted to the second, written into the phone
				// record folder from Const.
				String mp4FileName = DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
				String folderName = Const.getPhoneFolderName() + "/" + Const.getPhoneRecordName();
				Log.d("test", "folderName=" + folderName);
				DeviceUtils.startSaveMp4Video(folderName, mp4FileName);
			} else {
				faruiBtnVideo.setSelected(false);
				faruiBtnVideo2.setSelected(false);
				faruiBtnVideo3.setSelected(false);
				faruiTvRecTime.setVisibility(View.INVISIBLE);
				faruiTvRecTime2.setVisibility(View.INVISIBLE);
				faruiTvRecTime3.setVisibility(View.INVISIBLE);

				faruiTvRecTime.stop();
				faruiTvRecTime2.stop();
				faruiTvRecTime3.stop();
				DeviceUtils.stopSaveMp4Video();
			}
			break;
		}
		case R.id.farui_btn_up:
			playVoice();
			ControlUtil.setFlyUp();
			break;
		case R.id.farui_btn_stop:
			playVoice();
			// Stop leaves headless mode and flip mode, restoring currentSpeed from the speed tag,
			// and cancels flyback before sending the stop command.
			if (faruiBtnNohead.isSelected()) {
				ControlUtil.setFlyNoHead(false);
				faruiBtnNohead.setSelected(false);
				faruiBtnNohead.setTag(false);
			}
			if (faruiBtnFlip.isSelected()){
				ControlUtil.setFly360Roll(false);
				faruiBtnFlip.setSelected(false);
				faruiBtnFlip.setTag(false);
				switch ((Integer) faruiBtnSpeed.getTag()){
					case 1:
						currentSpeed = 0.3f;
						break;
					case 2:
						currentSpeed = 0.6f;
						break;
					case 3:
						currentSpeed = 1.0f;
						break;
				}
			}
			faruiBtnFlyback.setTag(false);
			faruiBtnFlyback.setSelected(false);
			ControlUtil.setFlyBack(false);
			ControlUtil.setFlyStop();
			break;
		case R.id.farui_btn_down:
			playVoice();
			ControlUtil.setFlyDown();
			break;
		case R.id.farui_btn_fix:
			if (!isLoadEnd) {
				Toast.makeText(this, R.string.no_connect_device,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Calibration is ignored while either stick is being touched.
			if (JoystickControlViewLeft.isTouch
					|| JoystickControlViewRight.isTouch) {
				break;
			}
			playVoice();
			ControlUtil.setFlyCalibration();
			break;
		case R.id.farui_btn_flyback:
			if (!isLoadEnd) {
				Toast.makeText(this, R.string.no_connect_device,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Flyback is refused while flip, path or voice mode is on, or when the left stick's Y
			// mapped to 0..100 is 40 or less.
			if ((Boolean) faruiBtnFlip.getTag() || isPath) {
				break;
			}
			if ((Boolean) faruiBtnVoice.getTag()) {
				break;
			}
			if (JoystickControlViewLeft.getYValue(0, 100) <= 40) {
				break;
			}
			playVoice();
			if (!(Boolean) faruiBtnFlyback.getTag()) {
				faruiBtnFlyback.setTag(true);
				faruiBtnFlyback.setSelected(true);
				statue = true;
			} else {
				faruiBtnFlyback.setTag(false);
				faruiBtnFlyback.setSelected(false);
				statue = false;
			}
			ControlUtil.setFlyBack(statue);
			break;
		case R.id.farui_btn_flip:
			if (!isLoadEnd) {
				Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
				break;
			}
			if ((Boolean) faruiBtnFlyback.getTag() || isPath) {
				break;
			}
			playVoice();
			// Enabling flip only arms it and raises the speed to 1.0. The roll itself is sent
			// later by the right-stick listener, and resetDefaultSpeed ends it.
			if (!(Boolean) faruiBtnFlip.getTag()) {
				faruiBtnFlip.setTag(true);
				faruiBtnFlip.setSelected(true);
				statue = true;
				currentSpeed = 1.0f;
			}else{
				statue = false;
				faruiBtnFlip.setTag(false);
				faruiBtnFlip.setSelected(false);
				ControlUtil.setFly360Roll(statue);
				switch ((Integer) faruiBtnSpeed.getTag()){
					case 1:
						currentSpeed = 0.3f;
						break;
					case 2:
						currentSpeed = 0.6f;
						break;
					case 3:
						currentSpeed = 1.0f;
						break;
				}
			}
			break;
		case R.id.farui_btn_nohead:
			if (!isLoadEnd) {
				Toast.makeText(this, R.string.no_connect_device,
						Toast.LENGTH_SHORT).show();
				break;
			}
			playVoice();
			boolean isNoHead;
			// The tag holds the current headless state; the new state is its inverse, mirrored to
			// the selection and to ControlUtil.
			if(!(Boolean) faruiBtnNohead.getTag()){
				isNoHead = true;
			}else {
				isNoHead = false;
			}
			faruiBtnNohead.setSelected(isNoHead);
			faruiBtnNohead.setTag(isNoHead);
			ControlUtil.setFlyNoHead(isNoHead);
			break;
		case R.id.farui_btn_voice:
			if (!isLoadEnd) {
				Toast.makeText(this, R.string.no_connect_device,
						Toast.LENGTH_SHORT).show();
				break;
			}
			playVoice();
			if (!(Boolean) faruiBtnVoice.getTag()) {
				faruiBtnVoice.setTag(true);
				faruiBtnVoice.setSelected(true);
				statue = true;
			} else {
				faruiBtnVoice.setTag(false);
				faruiBtnVoice.setSelected(false);
				statue = false;
			}
			// Re-enables the voice button one second after each tap.
			faruiBtnVoice.postDelayed(new Runnable() {

				@Override
				public void run() {
					faruiBtnVoice.setEnabled(true);
				}
			}, 1000);
			// Turning voice on first ends gravity mode, or otherwise path mode. It then locks the
			// right stick, starts recognition and shows the tip text, which is cleared after five
			// seconds.
			if (statue) {
				if (mGSensor.isOpen()) {
					JoystickControlViewRight.setCanTouch(true);
					JoystickControlViewLeft.setCanTouch(true);
					JoystickControlViewRight.reset();
					mGSensor.onPause();
					faruiBtnGravity.setSelected(false);
				} else if (isPath) {
					faruiBtnPath.setSelected(false);
					faruiBtnPath.setTag(false);
					isPath = false;
					layoutContentJoyRight.setVisibility(View.VISIBLE);
					layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
					faruiTrackView.setVisibility(View.INVISIBLE);
					faruiTrackView.reset();
				}
				JoystickControlViewRight.setCanTouch(false);
				JoystickControlViewRight.reset();
				recognizerUtil.startRecognize();
				faruiRecognizeText.setVisibility(View.VISIBLE);
				faruiRecognizeText.setText(R.string.ic_voice_tips);
				faruiRecognizeText.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						faruiRecognizeText.setText("");
					}
				}, 5000);
				break;
			}
			// Turning voice off unlocks and recenters the right stick and stops recognition.
			JoystickControlViewRight.setCanTouch(true);
			JoystickControlViewRight.reset();
			recognizerUtil.stopRecognize();
			faruiRecognizeText.setVisibility(View.GONE);
			break;
		case R.id.farui_btn_folder:
		case R.id.farui_btn_folder2:
		case R.id.farui_btn_folder3:
			// The file browser opens only when neither stick is held, and passes "fh" so
			// FileFromPickActivity knows its caller.
			if (JoystickControlViewLeft.isTouch
					|| JoystickControlViewRight.isTouch) {
				break;
			}
			playVoice();
			Intent intentPhoto = new Intent(this, FileFromPickActivity.class);
			intentPhoto.putExtra("activityName", "fh");
			startActivity(intentPhoto);
			break;
		case R.id.farui_btn_speed:
			// Cycles 1, 2, 3 and back to 1; a tag of 3 becomes 4, which wraps to 1 (0.3).
			int speed = (int) (faruiBtnSpeed.getTag());
			speed++;
			if (speed >= 4) {
				speed = 1;
			}
			faruiBtnSpeed.setTag(speed);
			playVoice();
			switch (speed) {
			case 1:
				faruiBtnSpeed.setImageResource(R.mipmap.btn_three);
				currentSpeed = 0.3f;
				break;
			case 2:
				faruiBtnSpeed.setImageResource(R.mipmap.btn_six);
				currentSpeed = 0.6f;
				break;
			case 3:
				faruiBtnSpeed.setImageResource(R.mipmap.btn_ten);
				currentSpeed = 1.0f;
				break;
			default:
				break;
			}
			break;
		case R.id.farui_btn_light:
			playVoice();
			statue = (Boolean) faruiBtnLight.getTag();
			if (!statue) {
				statue = true;
			} else {
				statue = false;
			}
			faruiBtnLight.setTag(statue);
			faruiBtnLight.setSelected(statue);
			ControlUtil.setLight(statue);
			break;
		case R.id.farui_btn_3d:
		case R.id.farui_btn_3d2:
		case R.id.farui_btn_3d3:
			playVoice();
			statue = (Boolean) faruiBtn3d.getTag();
			if (!statue) {
				statue = true;
			} else {
				statue = false;
			}
			faruiBtn3d.setTag(statue);
			faruiBtn3d.setSelected(statue);
			faruiBtn3d2.setSelected(statue);
			faruiBtn3d3.setSelected(statue);
			// is3Dmode comes from PlayActivity and flips on its own alongside the button tag.
			// DeviceUtils receives the new value before the layouts are swapped.
			is3Dmode = !is3Dmode;
			DeviceUtils.set3Dmode(is3Dmode);
			if (is3Dmode) {
				layoutContent3d.setVisibility(View.VISIBLE);
				layoutContent.setVisibility(View.GONE);
				// In 3D mode, the 3D background stays visible until the stream has loaded.
				if (!isLoadEnd) {
					layoutContent3dBg.setVisibility(View.VISIBLE);
				} else {
					layoutContent3dBg.setVisibility(View.GONE);
				}
			} else {
				layoutContent3d.setVisibility(View.GONE);
				layoutContent.setVisibility(View.VISIBLE);
				layoutContent3dBg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.farui_btn_more:
			playVoice();
			statue = (Boolean) faruiBtnMore.getTag();
			if (statue) {
				layoutContentSecond.setVisibility(View.INVISIBLE);
			} else {
				layoutContentSecond.setVisibility(View.VISIBLE);
			}
			faruiBtnMore.setTag(!statue);
			faruiBtnMore.setSelected(!statue);
			break;
		case R.id.farui_btn_gravity:
			playVoice();
			// Turning gravity on ends path mode, or otherwise voice mode, then locks both sticks
			// and resumes the sensor. Turning it off unlocks and recenters both sticks.
			if (!mGSensor.isOpen()) {
				if ((Boolean) faruiBtnPath.getTag()) {
					faruiBtnPath.setSelected(false);
					faruiBtnPath.setTag(false);
					isPath = false;
						layoutContentJoyRight.setVisibility(View.VISIBLE);
						layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
					faruiTrackView.setVisibility(View.INVISIBLE);
					faruiTrackView.reset();
				} else if ((Boolean) faruiBtnVoice.getTag()) {
					faruiBtnVoice.setSelected(false);
					faruiBtnVoice.setTag(false);
					JoystickControlViewRight.setCanTouch(true);
					JoystickControlViewRight.reset();
					recognizerUtil.stopRecognize();
					faruiRecognizeText.setVisibility(View.GONE);
				}
				JoystickControlViewRight.setCanTouch(false);
				JoystickControlViewLeft.setCanTouch(false);
				mGSensor.onResume();
				faruiBtnGravity.setSelected(true);
			} else {
				JoystickControlViewRight.setCanTouch(true);
				JoystickControlViewLeft.setCanTouch(true);
				JoystickControlViewRight.reset();
				JoystickControlViewLeft.reset();
				mGSensor.onPause();
				faruiBtnGravity.setSelected(false);
			}
			break;
		case R.id.farui_btn_path:
			// Path mode is refused while flyback or flip is on.
			if ((Boolean) faruiBtnFlyback.getTag() || (Boolean)faruiBtnFlip.getTag()) {
				break;
			}
			playVoice();
			if (!(Boolean) faruiBtnPath.getTag()) {
				statue = true;
			} else {
				statue = false;
			}
			faruiBtnPath.setTag(statue);
			faruiBtnPath.setSelected(statue);
			isPath = statue;
			// In path mode the right stick and top seekbar are hidden and the track view takes
			// their place. Its touch point feeds getLRValue and getUDValue while it reports
			// movement.
			if (statue) {
				if (mGSensor.isOpen()) {
					JoystickControlViewRight.setCanTouch(true);
					JoystickControlViewLeft.setCanTouch(true);
					JoystickControlViewRight.reset();
					mGSensor.onPause();
					faruiBtnGravity.setSelected(false);
				} else if ((Boolean) faruiBtnVoice.getTag()) {
					faruiBtnVoice.setSelected(false);
					faruiBtnVoice.setTag(false);
					JoystickControlViewRight.setCanTouch(true);
					JoystickControlViewRight.reset();
					recognizerUtil.stopRecognize();
					faruiRecognizeText.setVisibility(View.GONE);
				}
				layoutContentJoyRight.setVisibility(View.INVISIBLE);
				layoutContentSeekbarRightUp.setVisibility(View.INVISIBLE);
				faruiTrackView.setVisibility(View.VISIBLE);
			} else {
				layoutContentJoyRight.setVisibility(View.VISIBLE);
				layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
				faruiTrackView.setVisibility(View.INVISIBLE);
				faruiTrackView.reset();
			}
			break;
		case R.id.farui_btn_rotate:
			playVoice();
			if (!isLoadEnd) {
				Toast.makeText(this, R.string.no_connect_device,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The button stays disabled for 1.5 s. mRevState, a PlayActivity field, alternates
			// between 0 and 1 and is sent with each tap.
			faruiBtnRotate.setEnabled(false);
			faruiBtnRotate.postDelayed(new Runnable() {

				@Override
				public void run() {
					faruiBtnRotate.setEnabled(true);
				}
			}, 1500);
			mRevState = (byte) (mRevState == 0 ? 1 : 0);
			DeviceUtils.sendRev(mRevState);
			break;
		case R.id.farui_btn_off:
			playVoice();
			Log.e("left", "12");
			boolean isHeights;
			// Both sticks get the inverse of the height tag as their reset-on-release setting.
			if(!(Boolean) faruiBtnHeight.getTag()){
				isHeights = true;
			}else {
				isHeights = false;
			}
			JoystickControlViewLeft.setCanReset(isHeights);
			JoystickControlViewRight.setCanReset(isHeights);
			Log.e("left", "34");
			// statue is the previous on/off state; the branch below applies the opposite state.
			statue = (Boolean) faruiBtnOff.getTag();
			if (statue) {
				faruiBtnOff.setImageResource(R.mipmap.btn_off);
				layoutContentControl.setVisibility(View.GONE);
				layoutContentBottom.setVisibility(View.GONE);
				isOn = false;
				faruiBtnFlip.setVisibility(View.INVISIBLE);
				faruiBtnVoice.setVisibility(View.INVISIBLE);
			} else {
				// Turning on switches gyro state before the stick and sensor resets below. It also
				// forces the off-button tag to true, which the end of this case then confirms.
				changeGyroState();
				JoystickControlViewRight.setCanTouch(true);
				JoystickControlViewLeft.setCanTouch(true);
				JoystickControlViewRight.reset();
				JoystickControlViewLeft.reset();
				mGSensor.onPause();
				faruiBtnGravity.setSelected(false);
				faruiBtnOff.setImageResource(R.mipmap.btn_off2);
				faruiBtnFlip.setVisibility(View.VISIBLE);
				layoutContentControl.setVisibility(View.VISIBLE);
				isOn = true;
				boolean isHeight = (Boolean) faruiBtnHeight.getTag();
				// The bottom controls and the voice button appear only when height mode is also
				// on.
				if (isHeight) {
					faruiBtnVoice.setVisibility(View.VISIBLE);
					layoutContentBottom.setVisibility(View.VISIBLE);
				}
			}
			// The sender starts whenever control is turned on, and is stopped only when it reports
			// that it is sending.
			if (isOn) {
				controlRun.start();
				Log.d("test", "controlRun  start");
			} else if (controlRun.isSendControl()) {
				controlRun.stop();
				Log.d("test", "controlRun  stop");
			}
			faruiBtnOff.setTag(!statue);
			break;
		case R.id.farui_btn_height:
			playVoice();
			// When control is on, toggling height also shows or hides the bottom layout and the
			// voice button. The left stick's reset-on-release follows the new height state.
			boolean isHeight = (Boolean) faruiBtnHeight.getTag();
			if(!isHeight){
				isHeight = true;
			}else {
				isHeight = false;
			}
			faruiBtnHeight.setTag(isHeight);
			faruiBtnHeight.setSelected(isHeight);
			JoystickControlViewLeft.setCanReset(isHeight);
			if ((Boolean) faruiBtnOff.getTag()) {
				if (isHeight) {
					layoutContentBottom.setVisibility(View.VISIBLE);
					faruiBtnVoice.setVisibility(View.VISIBLE);
				} else {
					layoutContentBottom.setVisibility(View.GONE);
					faruiBtnVoice.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.farui_btn_exit:
			playVoice();
			finish();
			break;
		case R.id.farui_btn_takePic:
		case R.id.farui_btn_takePic2:
		case R.id.farui_btn_takePic3:
			// All three shutter buttons are disabled for one second to space out captures. The
			// snapshot directory is created if absent. The image is named by the current time to
			// the second.
			faruiBtnTakePic.postDelayed(new Runnable() {
				@Override
				public void run() {
					faruiBtnTakePic.setEnabled(true);
					faruiBtnTakePic2.setEnabled(true);
					faruiBtnTakePic3.setEnabled(true);
				}
			}, 1000);
			faruiBtnTakePic.setEnabled(false);
			faruiBtnTakePic2.setEnabled(false);
			faruiBtnTakePic3.setEnabled(false);
			File file = new File(Const.getPhoneSnapshotPath());
			if (!file.exists()) {
				file.mkdirs();
			}
			String name = DateFormat.format("yyyy-MM-dd-HH-mm-ss", System.currentTimeMillis()).toString();
			String folderName = Const.getPhoneFolderName() + "/" + Const.getPhoneSnapShotName();
			Log.d("test", "folderName=" + folderName);
			DeviceUtils.saveImg(folderName, name);
			if (isRing){
				SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
			}
			break;
		}
	}

	/**
	 * Does nothing while either stick is held; in that case the off-button tag is not set either.
	 * Otherwise it toggles the sensor. In right-hand mode only the right stick's vertical movement
	 * and the left stick's horizontal movement are locked or released. In left-hand mode the right
	 * stick's touch is locked or released as a whole as well.
	 */
	private void changeGyroState() {
		if (JoystickControlViewLeft.isTouch
				|| JoystickControlViewRight.isTouch) {
			return;
		}
		if (!mGSensor.isOpen()) {
			if (isRightHand){
				JoystickControlViewRight.setCanTouchUPMove(false);
				JoystickControlViewLeft.setCanTouchLRMove(false);
			} else {
				JoystickControlViewRight.setCanTouch(false);
				JoystickControlViewRight.setCanTouchUPMove(false);
				JoystickControlViewLeft.setCanTouchLRMove(false);
			}
			mGSensor.onResume();
		} else {
			if (isRightHand) {
				JoystickControlViewRight.setCanTouchUPMove(true);
				JoystickControlViewLeft.setCanTouchLRMove(true);
			} else {
				JoystickControlViewRight.setCanTouch(true);
				JoystickControlViewRight.setCanTouchUPMove(true);
				JoystickControlViewLeft.setCanTouchLRMove(true);
			}
			JoystickControlViewLeft.reset();
			mGSensor.onPause();
		}
		// The off button's selection mirrors whether the sensor ended up open.
		faruiBtnOff.setSelected(mGSensor.isOpen());
		faruiBtnOff.setTag(true);
	}

	@Override
	public void snapSucc() {
		Toast.makeText(this, R.string.take_picture_success,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the filtered roll values and sets the flag so getSendByte sends them. A new thread
	 * then waits 300 ms, returns the values to 128, and posts UI work that ends flip mode and
	 * restores currentSpeed from the speed tag. Each call starts its own thread.
	 */
	private void resetDefaultSpeed(int nowX, int nowY){
			mX360 = nowX;
			mY360 = nowY;
			is360RollResetModeReseting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mX360 = 128;
					mY360 = 128;
					faruiBtnFlip.post(new Runnable() {
						@Override
						public void run() {
							ControlUtil.setFly360Roll(false);
							faruiBtnFlip.setSelected(false);
							faruiBtnFlip.setTag(false);
							is360RollResetModeReseting = false;
							int speed = (int) (faruiBtnSpeed.getTag());
							switch (speed) {
								case 1:
									currentSpeed = 0.3f;
									break;
								case 2:
									currentSpeed = 0.6f;
									break;
								case 3:
									currentSpeed = 1.0f;
									break;
							}
						}
					});
				}
			}).start();
	}

	/**
	 * Snaps values at or above 191.25 to 255 and at or below 63.75 to 0, passing the rest through.
	 * For example, 191 stays 191 and 192 becomes 255.
	 */
	private int maxFilter(int org_value){
		int after_filter;
		double maxMove50 = 255 * 0.75;
		double minMove50 = 255 * 0.25;
		if (org_value >= maxMove50){
			after_filter = 255;
		} else if (org_value <= minMove50){
			after_filter = 0;
		} else {
			after_filter = org_value;
		}
		return after_filter;
	}

	@Override
	public void loading() {
		super.loading();
		isLoadEnd = false;
		if (isFirstLoad) {
			isFirstLoad = false;
			faruiBtnBackground.setVisibility(View.VISIBLE);
		}
		faruiProgressbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void loadEnd() {
		super.loadEnd();
		faruiProgressbar.setVisibility(View.GONE);
		isLoadEnd = true;
		isFirstLoad = false;
		faruiBtnBackground.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		Log.d("test","---start----onStop-------");
		super.onStop();
		isOn = false;
		if (controlRun != null) {
			controlRun.stop();
		}
		// Voice and gravity are both ended on stop so the sticks can be touched again on
		// return.
		if ((Boolean) faruiBtnVoice.getTag()) {
			if (recognizerUtil != null) {
				recognizerUtil.stopRecognize();
				JoystickControlViewRight.setCanTouch(true);
				JoystickControlViewRight.reset();
			}
			faruiBtnVoice.setTag(false);
		}
		if (mGSensor != null && mGSensor.isOpen()) {
			mGSensor.onPause();
			JoystickControlViewRight.setCanTouch(true);
			JoystickControlViewLeft.setCanTouch(true);
			JoystickControlViewRight.reset();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CMDSendUtil.disconnect();
		if (mGSensor != null) {
			mGSensor.onDestory();
		}
		if (recognizerUtil != null) {
			recognizerUtil.exitRecognize();
		}
		isOn = false;
		isStopThread = true;
		Log.d("test","MainActivity  onDestroy");
		System.gc();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				exitTime = System.currentTimeMillis();
				Toast.makeText(MainFHActivity.this,
						getString(R.string.press_back_again_to_exit),
						Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	/**
	 * @Title: playVoice
	 * @Description: 播放微调的音效
	 */
	private void playVoice(int progress, Control control) {
		if (!isRing) {
			return;
		}
		if (progress == control.MAX || progress == control.MIN) {
			return;
		}
		if (progress == control.MID) {
			SoundPlayUtils.play(SoundPlayUtils.SOUND_MIDDLE);
		} else {
			SoundPlayUtils.play(SoundPlayUtils.SOUND_DEFULT);
		}
	}

	/**
	 * Plays the standard tap sound for buttons, only when sounds are on.
	 */
	private void playVoice() {
		if (!isRing) {
			return;
		}
		SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
	}

	private void htcar_breaks_playVoice() {
		if (!isRing) {
			return;
		}
		SoundPlayUtils.play(SoundPlayUtils.SOUND_BREAK_SHORT);
	}

	private void htcar_refueling_playVoice() {
		if (!isRing) {
			return;
		}
		SoundPlayUtils.play(SoundPlayUtils.SOUND_REFUELING);
	}

	/**
	 * @Title: sendCommand
	 * @Description: 设置发送的指令
	 */
	private void sendCommand() {
		mControlBean = new PlaneControlBean() {

			@Override
			public BufferOut getSendByte() {
				int cmd[] = new int[8];
				BufferOut bufferOut = new BufferOut(8);
				// The frame is 0x66, left-right, roll axis, up-down, neutral 128, control flags,
				// checksum, 0x99.
				cmd[0] = 0x66;
				// During a roll reset, bytes 1 and 2 carry the held roll values. Otherwise byte 1
				// is the clamped left-right value and byte 2 stays at 128.
				if (is360RollResetModeReseting){
					cmd[1] = mX360;
					cmd[2] = mY360;
				} else {
					cmd[1] = getLRValue();
					cmd[1] = adjust(cmd[1]);
					cmd[2] = 128;
				}
				cmd[3] = getUDValue();
				cmd[3] = adjust(cmd[3]);

				cmd[4] = 128;

				cmd[5] = ControlUtil.CONTROL_FLAG;
				// XOR checksum over the payload bytes
				cmd[6] = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xff;
				cmd[7] = 0x99;
				// The byte cast keeps the low 8 bits, so values above 127 are sent with the same
				// bit pattern.
				bufferOut.SetbyteToByteBuffer((byte) cmd[0]);
				bufferOut.SetbyteToByteBuffer((byte) cmd[1]);
				bufferOut.SetbyteToByteBuffer((byte) cmd[2]);
				bufferOut.SetbyteToByteBuffer((byte) cmd[3]);
				bufferOut.SetbyteToByteBuffer((byte) cmd[4]);
				bufferOut.SetbyteToByteBuffer((byte) cmd[5]);
				bufferOut.SetbyteToByteBuffer((byte) cmd[6]);
				bufferOut.SetbyteToByteBuffer((byte) cmd[7]);
				Log.d("test", Arrays.toString(cmd));
				return bufferOut;
			}
		};
		controlRun = new ControlRun(new onControlBeanLinster() {

			@Override
			public PlaneControlBean getBean() {
				// The log line builds a frame of its own each time the bean is requested.
				Log.d("test", "bean = " + mControlBean.getSendByte().toString());
				return mControlBean;
			}
		});
		controlRun.setDurationTime(50);
	}

	/**
	 * In path mode with the track view moving, the point's y is mapped by (y+1)/2 to 0..255, so -1
	 * gives 0, 0 gives 128 and 1 gives 255. Otherwise the left stick's Y is taken on the
	 * speed-scaled range and the top trim (progress + MIN) is added. getSendByte clamps the sum.
	 */
	private int getUDValue() {
		int udValue;
		if (isPath && faruiTrackView.isMove()) {
			PointF point = faruiTrackView.getCurrentTouchPoint();
			float val = (point.y + 1f) / 2f;
			udValue = Math.round(255f * val);
		} else {
			udValue = JoystickControlViewLeft.getYValue(
					Math.round(127.5f - 127.5f * currentSpeed),
					Math.round(127.5f + 127.5f * currentSpeed))
					+ sbRightUp.getCurrentProgress()
					+ ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
		}
		return udValue;
	}

	/**
	 * Path mode maps x the same way as getUDValue maps y. Otherwise the right stick's X on 0..255
	 * is used, plus the integer stored as "count" in the "LanguageActivity" preferences, plus the
	 * left-right trim's MID. An empty string counts as 0, and a non-numeric one makes parseInt
	 * throw. The preference is read on every frame.
	 */
	private int getLRValue() {
		int lrValue;
		if (isPath && faruiTrackView.isMove()) {
			PointF point = faruiTrackView.getCurrentTouchPoint();
			float val = (point.x + 1f) / 2f;
			lrValue = Math.round(255f * val);
		} else {
			SharedPreferences sp = getSharedPreferences("LanguageActivity", MODE_PRIVATE);
			String counts = sp.getString("count","");
			int count;
			if (counts.equals("")){
				count = 0;
			}else {
				count = Integer.parseInt(counts);
			}
			Log.e("MainActivity", counts);
			lrValue = JoystickControlViewRight.getXValue(0, 255)
					+ count
					+ ControlUtil.FINE_TUNING_LEFT_RIGHT.MID;
		}
		return lrValue;
	}

	/**
	 * Same as getUDValue but driven by the right stick's Y, with the top trim added.
	 */
	private int getElevValue() {
		int elevValue;
		if (isPath && faruiTrackView.isMove()) {
			PointF point = faruiTrackView.getCurrentTouchPoint();
			float val = (point.y + 1f) / 2f;
			elevValue = Math.round(255f * val);
		} else {
			elevValue = JoystickControlViewRight.getYValue(
					Math.round(127.5f - 127.5f * currentSpeed),
					Math.round(127.5f + 127.5f * currentSpeed))
					+ sbRightUp.getCurrentProgress()
					+ ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
		}
		return elevValue;
	}

	/**
	 * Values of 2 or less become 0, so 2 gives 0 and 3 stays 3.
	 */
	private int adjustTHR(int i) {
		if (i <= 2) {
			i = 0;
		}
		return i;
	}

	/**
	 * Same mapping as getLRValue in path mode. Otherwise the right stick's X is taken on the
	 * speed-scaled range and the lower-right trim is added.
	 */
	private int getAileValue() {
		int aileValue;
		if (isPath && faruiTrackView.isMove()) {
			PointF point = faruiTrackView.getCurrentTouchPoint();
			float val = (point.x + 1f) / 2f;
			aileValue = Math.round(255f * val);
		} else {
			aileValue = JoystickControlViewRight.getXValue(
					Math.round(127.5f - 127.5f * currentSpeed),
					Math.round(127.5f + 127.5f * currentSpeed))
					+ sbRightDown.getCurrentProgress()
					+ ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
		}
		return aileValue;
	}

	/**
	 * Clamps to 0..255, so 270 becomes 255 and -5 becomes 0.
	 */
	private int adjust(int i) {
		i = i > 255 ? 255 : i;
		i = i < 0 ? 0 : i;
		return i;
	}

	/**
	 * Widens the stick range so the center dead band can be cut out while still ending at 255.
	 * 255/0.8 gives 318, which is bumped to the odd value 319. middleValue is 160 and floatValue
	 * is 32. Readings from 128 to 192 give 128, readings above 192 lose 64 (319 gives 255), and
	 * lower readings pass through (127 gives 127).
	 */
	private int antiShake() {
		double shakePercent = 0.2;
		int maxValue = (int) (255 / (1 - shakePercent));
		if (maxValue % 2 != 1) {
			maxValue += 1;
		}
		int middleValue = maxValue / 2 + 1;
		int floatValue = (maxValue - 255) / 2;

		int num = JoystickControlViewLeft.getXValue(0, maxValue);
		return num >= (middleValue - floatValue)
				&& num <= (middleValue + floatValue) ? 128
				: num > (middleValue + floatValue) ? num - floatValue * 2
				: num;
	}

}
