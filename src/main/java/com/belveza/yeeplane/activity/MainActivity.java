/*
 * Overlays a flight-control screen on the live video preview from RtLivePlayActivity and streams
 * stick input to the aircraft as fixed 8-value frames. onCreate binds the views, reads saved
 * settings, wires the joysticks, trim bars and voice recognizer, then starts a sender thread;
 * every 50 ms that thread builds a frame from getLRValue and getUDValue and hands it to
 * CMDSendUtil, but only while isOn and isLoadEnd are true. Toggle state lives in view tags
 * (Boolean for on/off buttons, Integer for the speed button), which onStart resets and onClick
 * reads and flips. Gravity, path and voice modes switch each other off, and flip, flyback and path
 * refuse to start while a conflicting one is active. The callBack_* overrides update the loading,
 * snapshot and recording indicators, and onDestroy raises isStopThread so the sender loop ends.
 */
package com.belveza.yeeplane.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.rtspclient.RTDeviceCmd;
import com.runtop.other.SystemUtils;
import com.runtop.ui.RtLivePlayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends RtLivePlayActivity {
    /**
     * Share of the stick range used by the speed-scaled getters: the speed tag maps 1 to 0.3, 2 to
     * 0.6 and 3 to 1.0, and flip mode forces 1. At 0.3 the range becomes round(89.25)=89 to
     * round(165.75)=166 around the centre of about 128, so a full stick deflection gives only 89
     * or 166.
     */
    private float currentSpeed = 0.3f;

    /**
     * layoutContent holds the normal overlay and layoutContent3d the split-screen one; the 3d case
     * in onClick shows one and hides the other.
     */
    RelativeLayout layoutContent;
    RelativeLayout layoutContent3d;
    LinearLayout layoutContent3dBg;
    LinearLayout layoutContentBottom;
    RelativeLayout layoutContentControl;
    LinearLayout layoutContentJoyLeft;
    LinearLayout layoutContentSeekbarRight;
    LinearLayout layoutContentJoyRight;
    LinearLayout layoutContentSeekbarRightUp;
    LinearLayout layoutContentSecond;
    LinearLayout layoutContentCentent;
    LinearLayout layoutContentTop;

    /**
     * Views with suffix 2 and 3 repeat the same action in the split-screen layouts; onClick routes
     * all three ids to one case and copies the selected state to every copy, while only the
     * unsuffixed view carries the tag.
     */
    ImageView faruiBtn3d;
    ImageView faruiBtn3d2;
    ImageView faruiBtn3d3;
    ImageView faruiBtnExit;
    ImageView faruiBtnTakePic;
    ImageView faruiBtnTakePic2;
    ImageView faruiBtnTakePic3;
    ImageView faruiBtnVideo;
    ImageView faruiBtnVideo2;
    ImageView faruiBtnVideo3;
    ImageView faruiBtnFolder;
    ImageView faruiBtnFolder2;
    ImageView faruiBtnFolder3;
    ImageView faruiBtnHeight;
    ImageView faruiBtnSpeed;
    ImageView faruiBtnGravity;
    ImageView faruiBtnOff;
    ImageView faruiBtnMore;
    ImageView faruiBtnLight;
    ImageView faruiBtnPath;
    ImageView faruiBtnFix;
    ImageView faruiBtnNohead;
    ImageView faruiBtnFlyback;
    ImageView faruiBtnFlip;
    ImageView faruiBtnVoice;
    ImageView faruiBtnUp;
    ImageView faruiBtnStop;
    ImageView faruiBtnDown;
    ImageView faruiBtnRotate;
    ImageView faruiBtnBackground;
    ImageView faruiBtnBackground2;
    ImageView faruiBtnBackground3;

    TextView faruiRecognizeText;
    ProgressBar faruiProgressbar;
    /**
     * The three chronometers always receive the same text, visibility and start/stop so that the
     * recording time matches in every layout.
     */
    Chronometer faruiTvRecTime;
    Chronometer faruiTvRecTime2;
    Chronometer faruiTvRecTime3;
    /**
     * The left stick supplies the up/down channel (getUDValue) and the right wheel supplies
     * left/right (getLRValue); the right wheel is also what voice commands and the gravity sensor
     * move.
     */
    JoystickControlView JoystickControlViewLeft;
    RotationWheelView JoystickControlViewRight;
    SeekBarControlView sbLeftDown;
    SeekBarControlView sbRightDown;
    SeekBarControlView sbRightUp;

    TrackView faruiTrackView;

    /**
     * Set only by the off button and cleared in onStart, onStop and onDestroy; the sender thread
     * sends frames only while this is true.
     */
    boolean isOn;
    /**
     * When true the sender thread keeps looping but skips building and sending frames.
     */
    boolean isStopSend;
    /**
     * Loop condition of the sender thread; onDestroy sets it so the thread exits at its next 50 ms
     * check.
     */
    boolean isStopThread;
    /**
     * Cleared by callBack_loading and set by callBack_loadEnd, whether or not loading succeeded;
     * it gates sending and decides whether the 3D background stays visible.
     */
    boolean isLoadEnd = false;
    /**
     * Makes callBack_loading show the full background image only for the first load after onStart.
     */
    boolean isFirstLoad = true;

    /**
     * Settings copied from SaveData once in onCreate; when isPhaotoMode is true the photo button
     * takes a three-shot burst instead of one picture.
     */
    private boolean isPhaotoMode;
    private boolean isRing;
    private boolean isAutoSave;
    private boolean isRightHand;
    /**
     * Mirrors the path button tag; onClick declares a local of the same name, so that code writes
     * this field through this.isPath.
     */
    private boolean isPath;
    /**
     * System time in milliseconds of the last back press that showed the exit hint; it starts at
     * 0, so the first press always shows the hint.
     */
    double exitTime;

    /**
     * Created in onCreate; its listener turns spoken commands into right-wheel movements or
     * up/down button clicks.
     */
    private RecognizerUtil recognizerUtil;

    /**
     * Order matters here: the control layout is inflated and added to the base class preview
     * container before setViewId, so the findViewById lookups can find its views, and settings are
     * read before the right-hand layout step posted below uses isRightHand. The sender thread
     * starts last, after every view and listener it reads exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View controlView = getLayoutInflater().inflate(R.layout.activity_main, null);
        hideUI();
        // reconnectCount is still 0 on the first pass, so 0 % 200 == 0 and a connection attempt is
        // made at once if none is open.
        if (!CMDSendUtil.isConnected()) {
            if (reconnectCount % 200 == 0) {
                boolean b = CMDSendUtil.connect();
                System.out.println("重连:" + b);
            } else if (reconnectCount % 10000 == 0) {
                System.gc();
            }
            reconnectCount++;
        }
        rtLayoutPreView.addView(controlView);
        setViewId();

        isAutoSave = SaveData.getAutoSave();
        isRightHand = SaveData.getRightHand();
        isRing = SaveData.getRing();
        isPhaotoMode = SaveData.getView720p();

        // Hands a fixed identifier string and a folder name to the streaming library's Const
        // before any snapshot or recording can use them.
        Const.setCustomerID("0x48545F014600");
        Const.setFileFolder("HTS_UFO");

        JoystickControlViewLeft.setDirection(false);
        JoystickControlViewLeft.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            // Any movement of the left stick cancels flyback mode, clearing the tag, the highlight
            // and the ControlUtil flag together so the three stay in step.
            @Override
            public void onMoveChange(float positionX, float positionY) {
                // The tag is a Boolean set in onStart, which runs before the user can touch the
                // stick, so this cast has a value to read.
                if ((boolean) faruiBtnFlyback.getTag()) {
                    faruiBtnFlyback.setSelected(false);
                    faruiBtnFlyback.setTag(false);
                    ControlUtil.setFlyBack(false);
                }
                Log.e("onMoveChange", "JoystickControlViewLeft");
            }


        });
        JoystickControlViewRight.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            // The right wheel reports 0..255 per axis; 191.25 and 63.75 are three quarters and one
            // quarter of 255, so the first block fires only on a push into the outer quarter of
            // either axis.
            @Override
            public void onMoveChange(float positionX, float positionY) {
                int xValue = JoystickControlViewRight.getXValue(0, 255);
                int yValue = JoystickControlViewRight.getYValue(0, 255);

                if (xValue >= 191.25 || yValue >= 191.25 || xValue <= 63.75 || yValue <= 63.75) {
                    // In flip mode a strong push is snapped to the extreme by maxFilter (for
                    // example 200 becomes 255 and 50 becomes 0), then resetDefaultSpeed holds
                    // those values in the frame for about 300 ms while the 360-roll flag is on.
                    if ((boolean) faruiBtnFlip.getTag()) {
                        xValue = maxFilter(xValue);
                        yValue = maxFilter(yValue);
                        resetDefaultSpeed(xValue, yValue);
                        ControlUtil.setFly360Roll(true);
                    }
                    Log.e("onMoveChange", "JoystickControlViewRight");
                }

                // Flyback is cancelled only by a strong vertical push on the right wheel; a purely
                // horizontal push leaves it running.
                if ((boolean) faruiBtnFlyback.getTag()) {
                    if (yValue >= 191.25 || yValue <= 63.75) {
                        faruiBtnFlyback.setSelected(false);
                        faruiBtnFlyback.setTag(false);
                        ControlUtil.setFlyBack(false);
                    }
                }

            }
        });

        faruiTrackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // One-shot listener: it removes itself on the first layout pass (the older method name
            // is used below API 16) and only then sets the track speed level, when the track view
            // has been measured.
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


        recognizerUtil = new RecognizerUtil(getApplicationContext());
        recognizerUtil.setCommandListener(new CommandListener() {
            @Override
            public void onMessage(String text) {
            }

            // Each voice direction becomes a 700 ms stick pulse. The wheel is recentred first,
            // then moved toward one side with a margin of a sixth of its width: a 300 px wide
            // wheel gives padding 50, so type 0 moves to x=50, type 1 to x=250, and types 2 and 3
            // keep the current X and set Y to 50 or 250.
            @Override
            public void flyTo(int type, String text) {
                JoystickControlViewRight.move(JoystickControlViewRight.getCenterX(), JoystickControlViewRight.getCenterY());

                int padding = JoystickControlViewRight.getWidth() / 6;

                switch (type) {
                    case 0:
                        JoystickControlViewRight.move(padding, JoystickControlViewRight.getCenterY());
                        break;
                    case 1:
                        JoystickControlViewRight.move(JoystickControlViewRight.getWidth() - padding, JoystickControlViewRight.getCenterY());
                        break;
                    case 2:
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), padding);
                        break;
                    case 3:
                        JoystickControlViewRight.move(JoystickControlViewRight.getPositionX(), JoystickControlViewRight.getWidth() - padding);
                        break;
                }

                // Resetting after 700 ms returns the wheel to centre, which ends the pulse in the
                // frames the sender thread builds.
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 700);

            }

            // Spoken "up" goes through the same path as a tap: performClick runs onClick, which
            // sends ControlUtil.setFlyUp, and the button stays highlighted for 700 ms as feedback.
            @Override
            public void flyUp(String text) {
                Log.d("test", "----------flyUp----------");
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

            // Spoken "down" is the mirror of flyUp, sending ControlUtil.setFlyDown through
            // onClick.
            @Override
            public void flyDown(String text) {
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
        });

        // Posting waits until the bar has been laid out, so getWidth and getHeight are non-zero.
        // The container is turned upright by -90 degrees and then placed by X. Left-handed, X is
        // (screenWidth - height/2) * 0.835; with a 1920 px screen and a 100 px height that is 1870
        // * 0.835 = 1561. Right-handed, the bar moves left by its width minus (1870 * 0.165 + 50 =
        // 358), and the two joystick containers swap X positions.
        sbRightUp.post(new Runnable() {
            @Override
            public void run() {
                layoutContentSeekbarRightUp.setRotation(-90f);
                int widthPixels = getResources().getDisplayMetrics().widthPixels;
                if (isRightHand) {
                    int crosswidth = layoutContentSeekbarRightUp.getWidth() - (int) ((widthPixels - layoutContentSeekbarRightUp.getHeight() / 2) * 0.165f + layoutContentSeekbarRightUp.getHeight() / 2);
                    layoutContentSeekbarRightUp.setX(-crosswidth);
                    float tempX = layoutContentJoyLeft.getX();
                    layoutContentJoyLeft.setX(layoutContentJoyRight.getX());
                    layoutContentJoyRight.setX(tempX);
                } else {
                    layoutContentSeekbarRightUp.setX((int) ((widthPixels - layoutContentSeekbarRightUp.getHeight() / 2) * 0.835));
                }
            }
        });


        // Each bar's progress runs 0..(MAX - MIN) so that it can never go negative; the actual
        // trim is progress + MIN, which is how click and the value getters read it back.
        sbRightDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
        sbRightUp.setMax(ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
        sbLeftDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);
        // 读取微调数据
        sbRightDown.setCurrentProgress(SaveData.getCsbhLR());
        sbRightUp.setCurrentProgress(SaveData.getCsbhUD());
        sbLeftDown.setCurrentProgress(SaveData.getCsbhSP());
        // Binds the step buttons beside each bar; the saved progress has to be set before this so
        // that the first step starts from the stored value.
        bindCsbhEvent(sbRightDown);
        bindCsbhEvent(sbRightUp);
        bindCsbhEvent(sbLeftDown);
        SoundPlayUtils.init(getApplication());
        // mGSensor is an instance field, so it already exists before onCreate runs; initSensor
        // only prepares it, and onResume/onPause later switch it on and off.
        mGSensor.initSensor(MainActivity.this);
        // Starts the background frame loop, which keeps running until onDestroy sets isStopThread.
        sendCommand();
        Log.d("test", MainActivity.this.toString() + "     task id = " + getTaskId());
    }

    /**
     * Resets every toggle to its off state and writes a tag of the type that onClick casts to, so
     * onClick never reads a missing tag; it runs after onCreate and again each time the activity
     * returns to the foreground. isOn becomes false, so no frames go out until the off button is
     * pressed again. The light is the only toggle set to on, and the ControlUtil flag is set with
     * it. The speed tag and currentSpeed are reset as a matched pair (1 and 0.3).
     */
    @Override
    protected void onStart() {
        isFirstLoad = true;
        super.onStart();
        layoutContent.setVisibility(View.VISIBLE);
        layoutContent3d.setVisibility(View.INVISIBLE);
        // The left stick rests at the bottom rather than the centre, so its released position
        // gives the lowest value of the up/down channel.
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
        JoystickControlViewLeft.setCanReset(true);
        JoystickControlViewRight.setCanReset(true);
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

    //绑定微调事件
    private void bindCsbhEvent(SeekBarControlView csbh) {
        // The bar's parent is expected to hold a step-down view at child index 0 and a step-up
        // view at index 2. Tags 1 and 2 tell click which way to move, and each bar gets its own
        // listener instances bound to that bar.
        ViewGroup vg = (ViewGroup) csbh.getParent();
        View left = vg.getChildAt(0);
        View right = vg.getChildAt(2);
        left.setTag(1);
        right.setTag(2);
        left.setOnTouchListener(new OnTouchClickListener(csbh));
        right.setOnTouchListener(new OnTouchClickListener(csbh));
    }

    /**
     * Press-and-hold stepping for the trim buttons. Only ACTION_UP or ACTION_CANCEL stops the
     * repeat.
     */
    class OnTouchClickListener implements View.OnTouchListener {

        /**
         * Written by onTouch on the UI thread and polled by the repeat thread; it decides how long
         * a press keeps stepping.
         */
        private boolean touch = false;
        private SeekBarControlView csbh;

        public OnTouchClickListener(SeekBarControlView csbh) {
            this.csbh = csbh;
        }

        /**
         * Returning true consumes ACTION_DOWN, which is what makes the later ACTION_UP or
         * ACTION_CANCEL arrive at this same listener and end the repeat.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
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
         * Each press starts a thread that waits 100 ms before every step, so holding for one
         * second gives about ten steps. A tap shorter than 100 ms still yields one step, because
         * touch is checked before the sleep and the step is posted after it. The step is posted to
         * the view because changing the bar has to happen on the UI thread.
         */
        public void onAutoTouch(final View v) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (touch) {
                        try {
                            Thread.sleep(100L);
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
         * Moves the progress by one within 0..max, so a press at either end does nothing. It then
         * converts progress to the signed trim for the tone: with a MIN of -10, progress 5 gives
         * -5. The raw progress, not the trim, is saved when auto-save is on. The bar is identified
         * by reference, and any bar other than the two right ones is treated as the turn trim.
         */
        private void click(View v) {
            int cp = csbh.getCurrentProgress();
            switch ((Integer) v.getTag()) {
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
            }
            if (csbh == sbRightDown) {
                int progress = sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT);
                System.out.println("左右方向微调:" + progress);
                if (isAutoSave) {
                    SaveData.setCsbhLR(sbRightDown.getCurrentProgress());
                }
            } else if (csbh == sbRightUp) {
                int progress = sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_BEFORE_AFTER);
                System.out.println("前后方向微调:" + progress);
                if (isAutoSave) {
                    SaveData.setCsbhUD(sbRightUp.getCurrentProgress());
                }
            } else {
                int progress = sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN);
                System.out.println("转向微调:" + progress);
                if (isAutoSave) {
                    SaveData.setCsbhSP(sbLeftDown.getCurrentProgress());
                }
            }
        }
    }

    /**
     * Binds every field from the inflated layout and makes this activity the click listener for
     * each button that onClick handles. The layouts, background images, chronometers, progress
     * bar, track view and control views get no click listener.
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
        faruiBtnPath = findViewById(R.id.farui_btn_path);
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
     * While true, the sender thread puts mX360 and mY360 in frame slots 1 and 2 instead of the
     * stick value; 128 is the centre used when no roll is being held.
     */
    boolean is360RollResetModeReseting = false;
    private int mX360 = 128;
    private int mY360 = 128;

    /**
     * super.onClick is called first, so the base class still handles its own buttons; the switch
     * then treats each tag as the single source of truth for its toggle.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.farui_btn_3d:
            case R.id.farui_btn_3d2:
            case R.id.farui_btn_3d3:
                playVoice();
                // The 3D toggle clicks the base class split-screen button and swaps the overlays.
                // Its dark background stays up until the stream has finished loading.
                boolean status = (!(Boolean) faruiBtn3d.getTag());
                faruiBtn3d.setTag(status);
                faruiBtn3d.setSelected(status);
                faruiBtn3d2.setSelected(status);
                faruiBtn3d3.setSelected(status);
                rtBtnSplitScreen.performClick();
                if (status) {
                    layoutContent3d.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.GONE);
                    if (isLoadEnd) {
                        layoutContent3dBg.setVisibility(View.GONE);
                    } else {
                        layoutContent3dBg.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutContent3d.setVisibility(View.GONE);
                    layoutContent.setVisibility(View.VISIBLE);
                    layoutContent3dBg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.farui_btn_exit:
                playVoice();
                finish();
                break;
            case R.id.farui_btn_takePic:
            case R.id.farui_btn_takePic2:
            case R.id.farui_btn_takePic3:

                // All three photo buttons are disabled for one second to debounce taps; the
                // re-enable is scheduled first and runs after this handler returns.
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

                // Burst mode saves three frames named from the current time plus -1, -2 and -3,
                // for example "...-12-30-05-1". The 200 ms pauses run on the UI thread, so the
                // handler blocks for about 600 ms.
                if (isPhaotoMode) {
                    for (int i = 1; i <= 3; i++) {
                        Date curDate = new Date(System.currentTimeMillis());
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                        String tmpName = format.format(curDate);
                        rtPresenter.takePicToPhone(Const.PHONE_SNAPSHOT_PATH, tmpName + "-" + i);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    rtBtnTakePic.performClick();
                }

                // Without an SD card the success toast is shown at once; with a card the result
                // arrives later through callBack_setTakePicState.
                if (!rtPresenter.isHaveSDCard()) {
                    Toast.makeText(MainActivity.this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
                }
                if (isRing) {
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
                }
                break;
            case R.id.farui_btn_video:
            case R.id.farui_btn_video2:
            case R.id.farui_btn_video3:

                faruiBtnVideo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVideo.setEnabled(true);
                    }
                }, 1000);
                playVoice();

                // videoRecord toggles phone recording. A result of 1 shows the timers and
                // highlights the buttons, 0 hides them, and any other value leaves the indicators
                // as they were.
                rtPresenter.setIsRetryAndStopRec(false);
                int record = rtPresenter.videoRecord();
                if (record == 1) {
                    faruiTvRecTime3.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setVisibility(View.VISIBLE);
                    faruiTvRecTime.setVisibility(View.VISIBLE);

                    faruiTvRecTime2.setText("REC 00:00:00");
                    faruiTvRecTime3.setText("REC 00:00:00");
                    faruiTvRecTime.setText("REC 00:00:00");

                    faruiBtnVideo.setSelected(true);
                    faruiBtnVideo2.setSelected(true);
                    faruiBtnVideo3.setSelected(true);

                } else if (record == 0) {
                    faruiBtnVideo.setSelected(false);
                    faruiBtnVideo2.setSelected(false);
                    faruiBtnVideo3.setSelected(false);
                    faruiTvRecTime.setVisibility(View.INVISIBLE);
                    faruiTvRecTime2.setVisibility(View.INVISIBLE);
                    faruiTvRecTime3.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.farui_btn_folder:
            case R.id.farui_btn_folder2:
            case R.id.farui_btn_folder3:

                // the file browser is not opened while a joystick is being touched
                if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {
                    playVoice();
                    Intent intentPhoto = new Intent(this, FileFromPickActivity.class);
                    intentPhoto.putExtra("activityName", "rt");
                    startActivity(intentPhoto);
                }
                break;
            // Height mode also decides whether the left stick springs back when released. The
            // bottom bar and the voice button are shown or hidden only while the control overlay
            // is on (off-button tag true); otherwise the off button applies them later.
            case R.id.farui_btn_height:
                playVoice();
                boolean isHeight = (!(Boolean) faruiBtnHeight.getTag());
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
            case R.id.farui_btn_speed:
                // The tag cycles 1, 2, 3 and back to 1: from 3, tag++ gives 4, which wraps to 1
                // and speed 0.3.
                int tag = (Integer) faruiBtnSpeed.getTag();
                tag++;
                if (tag >= 4) {
                    tag = 1;
                }
                faruiBtnSpeed.setTag(tag);
                playVoice();
                switch (tag) {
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
                }
                break;
            case R.id.farui_btn_gravity:
                playVoice();
                // Turning gravity on first ends path mode, or else voice mode, then locks both
                // sticks so that only the sensor callback moves them. Turning it off unlocks them,
                // straightens and recentres them, and pauses the sensor.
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
                    JoystickControlViewRight.rotate(0);
                    JoystickControlViewRight.reset();
                    JoystickControlViewLeft.reset();
                    mGSensor.onPause();
                    faruiBtnGravity.setSelected(false);
                }
                break;
            case R.id.farui_btn_off:
                playVoice();
                // Tag true means the control overlay is shown and frames are being sent. Switching
                // on runs changeGyroState and then forces both sticks touchable, recentred and the
                // sensor paused, so control always starts in stick mode. The tag is flipped last,
                // after both branches have read the old value.
                boolean wasOn = (boolean) faruiBtnOff.getTag();
                if (wasOn) {
                    faruiBtnOff.setImageResource(R.mipmap.btn_off);
                    layoutContentControl.setVisibility(View.GONE);
                    layoutContentBottom.setVisibility(View.GONE);
                    isOn = false;
                    faruiBtnFlip.setVisibility(View.INVISIBLE);
                    faruiBtnVoice.setVisibility(View.INVISIBLE);
                } else {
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
                    if ((Boolean) faruiBtnHeight.getTag()) {
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                        layoutContentBottom.setVisibility(View.VISIBLE);
                    }
                }
                faruiBtnOff.setTag(!wasOn);
                break;
            case R.id.farui_btn_more:
                playVoice();
                // Shows or hides the second row of buttons; the tag and the highlight flip
                // together.
                boolean more = (boolean) faruiBtnMore.getTag();
                if (more) {
                    layoutContentSecond.setVisibility(View.INVISIBLE);
                } else {
                    layoutContentSecond.setVisibility(View.VISIBLE);
                }
                faruiBtnMore.setTag(!more);
                faruiBtnMore.setSelected(!more);
                break;
            case R.id.farui_btn_light:
                playVoice();
                boolean light = (!(boolean) faruiBtnLight.getTag());
                faruiBtnLight.setTag(light);
                faruiBtnLight.setSelected(light);
                ControlUtil.setLight(light);
                break;
            case R.id.farui_btn_path:

                // Path mode cannot start or stop while flyback or flip is active; return also
                // skips the click sound.
                if ((boolean) faruiBtnFlyback.getTag() || (boolean) faruiBtnFlip.getTag()) {
                    return;
                }

                playVoice();
                boolean isPath = (!(boolean) faruiBtnPath.getTag());
                faruiBtnPath.setTag(isPath);
                faruiBtnPath.setSelected(isPath);
                this.isPath = isPath;
                // Entering path mode ends gravity or voice mode, hides the right wheel and its
                // trim bar, and shows the track view. While the track view reports movement,
                // getLRValue and getUDValue read its touch point instead of the sticks. Leaving
                // path mode clears the drawn track.
                if (isPath) {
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
            case R.id.farui_btn_fix:

                // Calibration needs a live connection and both sticks released, so it is not sent
                // while the aircraft is being steered.
                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(MainActivity.this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {
                    playVoice();
                    ControlUtil.setFlyCalibration();
                }
                break;
            case R.id.farui_btn_nohead:

                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(MainActivity.this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    break;
                }
                playVoice();
                // Headless mode flips the tag and the highlight and sends the new state through
                // ControlUtil.
                boolean isNoHead = (!(boolean) faruiBtnNohead.getTag());
                faruiBtnNohead.setSelected(isNoHead);
                faruiBtnNohead.setTag(isNoHead);
                ControlUtil.setFlyNoHead(isNoHead);
                break;

            case R.id.farui_btn_flyback:

                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(MainActivity.this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Flyback is refused while flip, path or voice mode is active. It is also refused
                // when the left stick reads 40 or less on a 0..100 scale; a reading of 30, for
                // example, leaves the button unchanged.
                if ((Boolean) faruiBtnFlip.getTag()) {
                    return;
                }
                if (this.isPath) {
                    return;
                }
                if ((Boolean) faruiBtnVoice.getTag()) {
                    return;
                }
                if (JoystickControlViewLeft.getYValue(0, 100) <= 40) {
                    break;
                }
                playVoice();
                boolean statue = (!(boolean) faruiBtnFlyback.getTag());
                faruiBtnFlyback.setTag(statue);
                faruiBtnFlyback.setSelected(statue);
                ControlUtil.setFlyBack(statue);
                break;
            case R.id.farui_btn_flip:

                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(MainActivity.this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    break;
                }
                if ((Boolean) faruiBtnFlyback.getTag()) {
                    return;
                }
                if (this.isPath) {
                    return;
                }
                playVoice();
                // Flip runs at full stick range; turning it off restores the speed that matches
                // the speed tag. resetDefaultSpeed also ends flip on its own after one strong
                // push.
                boolean isOpen = (!(boolean) faruiBtnFlip.getTag());
                faruiBtnFlip.setTag(isOpen);
                faruiBtnFlip.setSelected(isOpen);
                if (isOpen) {
                    currentSpeed = 1f;
                } else {
                    ControlUtil.setFly360Roll(false);
                    int type = (Integer) faruiBtnSpeed.getTag();
                    switch (type) {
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
            case R.id.farui_btn_voice:

                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(MainActivity.this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    break;
                }
                playVoice();
                // Voice mode ends gravity or path mode, locks the right wheel so that only
                // recognised commands move it, and starts recognition. The hint text is blanked
                // after 5 seconds while its view stays visible. Turning voice off unlocks the
                // wheel and hides the text.
                boolean isOpenVoice = (!(boolean) faruiBtnVoice.getTag());
                faruiBtnVoice.setTag(isOpenVoice);
                faruiBtnVoice.setSelected(isOpenVoice);
                faruiBtnVoice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVoice.setEnabled(true);
                    }
                }, 1000);
                if (isOpenVoice) {
                    if (mGSensor.isOpen()) {
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewLeft.setCanTouch(true);
                        JoystickControlViewRight.reset();
                        mGSensor.onPause();
                        faruiBtnGravity.setSelected(false);
                    } else if (this.isPath) {
                        faruiBtnPath.setSelected(false);
                        faruiBtnPath.setTag(false);
                        this.isPath = false;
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
                    }, 1000 * 5);
                } else {
                    JoystickControlViewRight.setCanTouch(true);
                    JoystickControlViewRight.reset();
                    recognizerUtil.stopRecognize();
                    faruiRecognizeText.setVisibility(View.GONE);
                }
                break;
            // Up and down each send a single command through ControlUtil; the stick frames carry
            // on unchanged.
            case R.id.farui_btn_up:
                playVoice();
                ControlUtil.setFlyUp();
                break;
            case R.id.farui_btn_stop:
                playVoice();
                // Stop first clears headless and flip (restoring the tag's speed) and always
                // clears flyback, then sends the stop command. It tests isSelected, which the
                // other cases keep equal to the tag.
                if (faruiBtnNohead.isSelected()) {
                    ControlUtil.setFlyNoHead(false);
                    faruiBtnNohead.setSelected(false);
                    faruiBtnNohead.setTag(false);
                }
                if (faruiBtnFlip.isSelected()) {
                    ControlUtil.setFly360Roll(false);
                    faruiBtnFlip.setSelected(false);
                    faruiBtnFlip.setTag(false);
                    switch ((Integer) faruiBtnSpeed.getTag()) {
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
            case R.id.farui_btn_rotate:
                playVoice();
                // The rotate button is disabled for 1.5 s after a request so that taps do not
                // queue rotations; without a connection only the toast is shown.
                if (!RTDeviceCmd.checkConnectState()) {
                    Toast.makeText(MainActivity.this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                    break;
                }
                faruiBtnRotate.setEnabled(false);
                faruiBtnRotate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnRotate.setEnabled(true);
                    }
                }, 1500);
                rtPresenter.rotationImage();
                break;
        }
    }

    /**
     * Does nothing while either stick is being touched. Otherwise it toggles the sensor: switching
     * on locks the right wheel's vertical moves and the left stick's horizontal moves, and
     * left-handed mode also blocks all touch on the right wheel; switching off undoes this and
     * recentres the left stick. The off button's highlight then shows the new sensor state, and
     * its tag is set to true.
     */
    private void changeGyroState() {
        if (JoystickControlViewLeft.isTouch || JoystickControlViewRight.isTouch) {
            return;
        }
        if (!mGSensor.isOpen()) {
            if (isRightHand) {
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
        faruiBtnOff.setSelected(mGSensor.isOpen());
        faruiBtnOff.setTag(true);
    }

    /**
     * Holds the snapped roll values in the frame for about 300 ms, which is around six frames at
     * 50 ms each. A worker thread then puts both values back to 128 and posts to the UI thread to
     * end flip mode and restore the tag's speed. is360RollResetModeReseting is cleared last, in
     * that posted step, so the sender uses the recentred 128s until flip is fully off.
     */
    private void resetDefaultSpeed(int nowX, int nowY) {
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
                        int speed = (Integer) faruiBtnSpeed.getTag();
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
     * Pushes values in the outer quarters to the extremes and passes the rest through: 191 stays
     * 191, 192 becomes 255, 64 stays 64, 63 becomes 0.
     */
    private int maxFilter(int value) {
        if (value >= 191.25) {
            return 255;
        } else if (value <= 63.75) {
            return 0;
        } else {
            return value;
        }
    }

    /**
     * Shared by onCreate and the sender thread. A connection attempt happens on every 200th pass
     * through the not-connected branch, which is about every 10 seconds at one pass per 50 ms.
     */
    int reconnectCount = 0;

    /**
     * Builds one frame about 20 times a second: header 0x66, left/right in slot 1, 128 in slot 2,
     * up/down in slot 3, 128 in slot 4, ControlUtil.CONTROL_FLAG in slot 5, an XOR check in slot 6
     * and trailer 0x99. The same array is reused and fully rewritten before each send.
     */
    private void sendCommand() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] cmd = new int[8];
                while (!isStopThread) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                    if (!isStopSend) {
                        if (isOn && isLoadEnd) {
                            if (!CMDSendUtil.isConnected()) {
                                if (reconnectCount % 200 == 0) {
                                    boolean b = CMDSendUtil.connect();
                                    System.out.println("重连:" + b);
                                } else if (reconnectCount % 10000 == 0) {
                                    System.gc();
                                }
                                reconnectCount++;
                                // continue skips building a frame until the connection is back,
                                // but the 50 ms sleep still paces the retries.
                                continue;
                            }
                            cmd[0] = 0x66;
                            // During a flip push both axes come from the held values, the second
                            // one in slot 2; otherwise slot 2 stays at the centre value 128.
                            if (is360RollResetModeReseting) {
                                cmd[1] = mX360;
                                cmd[2] = mY360;
                            } else {
                                // Both channels are clamped by adjust, because stick plus trim can
                                // leave 0..255: for example 250 plus a trim of 10 is sent as 255.
                                int value = getLRValue();
                                cmd[1] = adjust(value);
                                cmd[2] = 128;
                            }
                            cmd[3] = adjust(getUDValue());
                            Log.d("TAG", "速度cmd[1]=" + cmd[1] + ", getLRValue()=" + getLRValue() + ", cmd[3]=" + cmd[3] + ", getUDValue()=" + getUDValue());
                            // Worked checksum: with cmd[1], cmd[2] and cmd[3] all at 128 and
                            // CONTROL_FLAG at 0, cmd[6] = 128^128^128^128^0 = 0. If CONTROL_FLAG
                            // were 1 instead, cmd[6] would be 1.
                            cmd[4] = 128;
                            cmd[5] = ControlUtil.CONTROL_FLAG;
                            // checksum over the payload bytes
                            cmd[6] = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xFF;
                            cmd[7] = 0x99;
                            CMDSendUtil.send(cmd);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Dead zone at the low end: 0, 1 and 2 become 0, and 3 and above pass through unchanged.
     */
    private int adjustTHR(int i) {
        if (i <= 2) {
            i = 0;
        }
        return i;
    }

    /**
     * A new load starts: sending stops until callBack_loadEnd, the spinner appears, and the full
     * background is shown only on the first load after onStart.
     */
    @Override
    public void callBack_loading() {
        super.callBack_loading();
        isLoadEnd = false;
        if (isFirstLoad) {
            isFirstLoad = false;
            faruiBtnBackground.setVisibility(View.VISIBLE);
        }
        faruiProgressbar.setVisibility(View.VISIBLE);
    }

    /**
     * Sending is allowed again whatever the outcome, but the background image is removed only when
     * loading succeeded, so a failed load keeps it visible.
     */
    @Override
    public void callBack_loadEnd(boolean isSuccess) {
        super.callBack_loadEnd(isSuccess);
        faruiProgressbar.setVisibility(View.GONE);
        isLoadEnd = true;
        isFirstLoad = false;
        if (isSuccess) {
            faruiBtnBackground.setVisibility(View.GONE);
        }
    }

    /**
     * The reply bytes are turned into text with the platform default charset. "SNAP_OK" with no SD
     * card fetches the picture to the phone and reports the result, "REC_OK" with no SD card
     * toggles phone recording as the video button does, and any other reply is shown as a toast.
     */
    @Override
    public void callBack_rvsData(byte[] result, int type) {
        String Rvs = new String(result);
        if (Rvs.equals("SNAP_OK")) {
            if (!rtPresenter.isHaveSDCard()) {
                if (isRing) {
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
                }
                boolean rec = rtPresenter.takePicToPhone();
                if (rec) {
                    Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
                } else if (!rec) {
                    Toast.makeText(MainActivity.this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (Rvs.equals("REC_OK")) {
            if (!rtPresenter.isHaveSDCard()) {
                playVoice();
                int record = rtPresenter.videoRecord();
                if (record == 1) {
                    faruiTvRecTime3.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setVisibility(View.VISIBLE);
                    faruiTvRecTime.setVisibility(View.VISIBLE);

                    faruiTvRecTime2.setText("REC 00:00:00");
                    faruiTvRecTime3.setText("REC 00:00:00");
                    faruiTvRecTime.setText("REC 00:00:00");

                    faruiBtnVideo.setSelected(true);
                    faruiBtnVideo2.setSelected(true);
                    faruiBtnVideo3.setSelected(true);

                } else if (record == 0) {
                    faruiBtnVideo.setSelected(false);
                    faruiBtnVideo2.setSelected(false);
                    faruiBtnVideo3.setSelected(false);
                    faruiTvRecTime.setVisibility(View.INVISIBLE);
                    faruiTvRecTime2.setVisibility(View.INVISIBLE);
                    faruiTvRecTime3.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            Toast.makeText(this, Rvs, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the outcome of a snapshot stored on the device's SD card.
     */
    @Override
    public void callBack_setTakePicState(boolean state) {
        if (state) {
            Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainActivity.this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starting is applied only when the first timer is hidden, so a repeated start does not reset
     * a running timer. The timers are rebased to now and switched to the "TF" format. Stopping
     * hides, stops and rebases all three timers and clears every video highlight.
     */
    @Override
    public void callBack_setRecordState(boolean isSuccess, boolean status) {
        if (status) {
            if (faruiTvRecTime.getVisibility() == View.GONE || faruiTvRecTime.getVisibility() == View.INVISIBLE) {
                faruiTvRecTime.setVisibility(View.VISIBLE);
                faruiTvRecTime2.setVisibility(View.VISIBLE);
                faruiTvRecTime3.setVisibility(View.VISIBLE);

                faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                faruiTvRecTime.setText("TF 00:00");
                faruiTvRecTime.setFormat("TF %s");

                faruiTvRecTime2.setText("TF 00:00");
                faruiTvRecTime2.setFormat("TF %s");

                faruiTvRecTime3.setText("TF 00:00");
                faruiTvRecTime3.setFormat("TF %s");

                faruiTvRecTime2.start();
                faruiTvRecTime3.start();
                faruiTvRecTime.start();

                faruiBtnVideo.setSelected(true);
                faruiBtnVideo2.setSelected(true);
                faruiBtnVideo3.setSelected(true);
                Toast.makeText(this, "record start", Toast.LENGTH_SHORT).show();
            }
        } else {
            faruiTvRecTime.setVisibility(View.INVISIBLE);
            faruiTvRecTime.stop();
            faruiTvRecTime.setBase(SystemClock.elapsedRealtime());

            faruiTvRecTime2.setVisibility(View.INVISIBLE);
            faruiTvRecTime2.stop();
            faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());

            faruiTvRecTime3.setVisibility(View.INVISIBLE);
            faruiTvRecTime3.stop();
            faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());

            faruiBtnVideo.setSelected(false);
            faruiBtnVideo2.setSelected(false);
            faruiBtnVideo3.setSelected(false);
            Toast.makeText(this, "record success", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Syncs the indicators with SD-card recording that is already running; like
     * callBack_setRecordState it starts the timers only when the first one is hidden, but it shows
     * no toast. When recording is off, all three timers are stopped and every video highlight is
     * cleared.
     */
    @Override
    public void callBack_isSDCardRecord(boolean isRecordOn) {
        if (isRecordOn) {
            if (faruiTvRecTime.getVisibility() == View.GONE || faruiTvRecTime.getVisibility() == View.INVISIBLE) {
                faruiTvRecTime.setVisibility(View.VISIBLE);
                faruiTvRecTime2.setVisibility(View.VISIBLE);
                faruiTvRecTime3.setVisibility(View.VISIBLE);

                faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                faruiTvRecTime.setText("TF 00:00");
                faruiTvRecTime.setFormat("TF %s");

                faruiTvRecTime2.setText("TF 00:00");
                faruiTvRecTime2.setFormat("TF %s");

                faruiTvRecTime3.setText("TF 00:00");
                faruiTvRecTime3.setFormat("TF %s");

                faruiTvRecTime2.start();
                faruiTvRecTime3.start();
                faruiTvRecTime.start();

                faruiBtnVideo.setSelected(true);
                faruiBtnVideo2.setSelected(true);
                faruiBtnVideo3.setSelected(true);
            }
        } else {
            faruiBtnVideo.setSelected(false);
            faruiTvRecTime.setVisibility(View.GONE);
            faruiTvRecTime.stop();

            faruiTvRecTime2.setVisibility(View.INVISIBLE);
            faruiTvRecTime2.stop();
            faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());

            faruiTvRecTime3.setVisibility(View.INVISIBLE);
            faruiTvRecTime3.stop();
            faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());

            faruiBtnVideo.setSelected(false);
            faruiBtnVideo2.setSelected(false);
            faruiBtnVideo3.setSelected(false);
        }
    }

    /**
     * Phone recording is stopped before super.onStop, because videoRecord toggles it; with an SD
     * card the device keeps recording. isOn is cleared so frames stop, and voice and gravity modes
     * are shut down with the sticks made touchable again, which leaves onStart a clean state to
     * restore.
     */
    @Override
    protected void onStop() {
        Log.d("test", "---start----onStop-------");
        if (rtPresenter.isRecordOn() && !rtPresenter.isHaveSDCard()) {
            rtPresenter.videoRecord();
        }
        super.onStop();
        isOn = false;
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

    /**
     * Closes the command connection and releases the sensor and recognizer. isStopThread ends the
     * sender loop after at most one more 50 ms sleep; isOn is cleared as well, so no frame is
     * built in that last pass.
     */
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
        Log.d("test", "MainActivity  onDestroy");
        System.gc();
    }


    /**
     * Back must be pressed twice within 2000 ms to finish; the first press only records the time
     * and shows a hint. Every other key returns false without calling the base method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                Toast.makeText(MainActivity.this, getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Trim feedback: no sound at MIN or MAX, the middle tone exactly at MID, and the default tone
     * at any other value, all only when the ring setting is on.
     */
    private void playVoice(int progress, Control control) {
        if (isRing && progress != control.MAX && progress != control.MIN) {
            if (progress == control.MID) {
                SoundPlayUtils.play(SoundPlayUtils.SOUND_MIDDLE);
            } else {
                SoundPlayUtils.play(SoundPlayUtils.SOUND_DEFULT);
            }
        }
    }

    /**
     * Plays the click sound for buttons, but only when the ring setting is on.
     */
    private void playVoice() {
        if (isRing) {
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
        }
    }

    /**
     * Frames saved are turned into whole seconds by integer division, so 750 frames at 25 fps give
     * 30 s and 760 frames still give 30. An fps of 0 would throw ArithmeticException here. The
     * text is set through runOnUiThread, so this callback works from any thread.
     */
    @Override
    public void callBack_getSaveFrameCount(int saveFrameCount) {
        super.callBack_getSaveFrameCount(saveFrameCount);
        int sec = saveFrameCount / rtPresenter.getFps();
        final String time = "REC " + SystemUtils.getTimerByPts(sec);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faruiTvRecTime.setText(time);
                faruiTvRecTime2.setText(time);
                faruiTvRecTime3.setText(time);
            }
        });
    }

    /**
     * Adds a dead band around the centre of the left stick's X axis. With 0.2, maxValue is
     * (int)(255 / 0.8) = 318, made odd to 319; middleValue is 160 and floatValue is 32. Readings
     * 128..192 return 128, readings below 128 pass through, and readings 193..319 lose 64 to land
     * on 129..255, so the output still spans 0..255.
     */
    private int antiShake() {
        double shakePercent = 0.2d;
        int maxValue = (int) (255 / (1 - shakePercent));
        if (maxValue % 2 != 1) {
            maxValue++;
        }
        int cmd = 128;
        int middleValue = maxValue / 2 + 1;
        int floatValue = (maxValue - 255) / 2;
        int num = JoystickControlViewLeft.getXValue(0, maxValue);
        if (num < (middleValue - floatValue) || num > (middleValue + floatValue)) {
            if (num <= (middleValue + floatValue)) {
                cmd = num;
            } else {
                cmd = num - floatValue * 2;
            }
        }
        return cmd;
    }

    /**
     * Clamps to the 0..255 range of one frame slot: 300 becomes 255, -5 becomes 0, and 0 or 255
     * stay as they are.
     */
    private int adjust(int data) {
        if (data > 255) {
            data = 255;
        }
        if (data < 0) {
            data = 0;
        }
        return data;
    }

    /**
     * In path mode the track point is mapped from -1..1 to 0..255: -1 gives 0, 0 gives
     * round(127.5) = 128 and 1 gives 255. Otherwise the right wheel's X is scaled by currentSpeed
     * and the left/right trim is added, so the result can leave 0..255 and needs adjust.
     */
    private int getAileValue() {
        int its;
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            its = Math.round(point.x * 127.5f + 127.5f);
        } else {
            its = JoystickControlViewRight.getXValue(Math.round(127.5f - currentSpeed * 127.5f), Math.round(currentSpeed * 127.5f + 127.5f));
            its += sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
        }
        return its;
    }

    /**
     * Same mapping as getAileValue for the Y axis, using the right wheel's Y and the forward/back
     * trim bar.
     */
    private int getElevValue() {
        int its;
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            its = Math.round(point.y * 127.5f + 127.5f);
        } else {
            its = JoystickControlViewRight.getYValue(Math.round(127.5f - currentSpeed * 127.5f), Math.round(currentSpeed * 127.5f + 127.5f));
            its += sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
        }
        return its;
    }

    /**
     * Runs on the sender thread for every frame. In stick mode it uses the full 0..255 range of
     * the right wheel (not scaled by speed) and adds a count stored under "count" in the
     * "LanguageActivity" preferences plus FINE_TUNING_LEFT_RIGHT.MID. An empty string counts as 0,
     * and text that is not a number makes Integer.parseInt throw.
     */
    private int getLRValue() {
        int its;
        Log.e("getLRValue", "12");
        if (isPath && faruiTrackView.isMove()) {
            Log.e("getLRValue", "34");
            PointF point = faruiTrackView.getCurrentTouchPoint();
            its = Math.round(point.x * 127.5f + 127.5f);
            Log.d("getLRValue", "56");
        } else {
            final SharedPreferences sp = getSharedPreferences("LanguageActivity", Context.MODE_PRIVATE);
            String counts = sp.getString("count", "");
            int count = counts.equals("") ? 0 : Integer.parseInt(counts);
            Log.d("MainActivity", counts);
            Log.d("getUDValue", "return：" + JoystickControlViewRight.getXValue(0, 255));
            its = JoystickControlViewRight.getXValue(0, 255);
            its += count + ControlUtil.FINE_TUNING_LEFT_RIGHT.MID;
        }
        return its;
    }

    /**
     * In stick mode the left stick's Y is scaled by currentSpeed, so at speed 0.3 it covers
     * 89..166, and the forward/back trim bar is added; in path mode the track point's Y is used
     * instead.
     */
    private int getUDValue() {
        int its;

        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            its = Math.round(point.y * 127.5f + 127.5f);
        } else {
            its = JoystickControlViewLeft.getYValue(Math.round(127.5f - currentSpeed * 127.5f), Math.round(currentSpeed * 127.5f + 127.5f));
            its += sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
        }
        return its;
    }

    /**
     * Sensor callbacks move the on-screen sticks, so the sender thread reads tilt through the same
     * getters it uses for touch input.
     */
    private GSensor mGSensor = new GSensor() {

        // Readings from 118 to 138 snap to the centre 127.5, giving a dead zone. lr becomes a
        // pixel X on the right wheel: with a 300 px wheel, 200 maps to 300 * 200 / 255 = 235.3. fb
        // is inverted into a pixel Y on the left stick, so 255 reaches the top edge (0) and 0 the
        // bottom. Left-handed mode applies the same moveY a second time.
        @Override
        public void onOrientation(int fb, int lr) {
            float y = fb;
            float x = lr;
            if (fb <= 138 && fb >= 118) {
                y = 127.5f;
            }
            if (lr <= 138 && lr >= 118) {
                x = 127.5f;
            }
            x = JoystickControlViewRight.getWidth() * x / 255;
            JoystickControlViewRight.moveX(x);
            y = JoystickControlViewRight.getHeight() - (JoystickControlViewRight.getHeight() * y / 255);
            JoystickControlViewLeft.moveY(y);
            if (!isRightHand) {
                JoystickControlViewLeft.moveY(y);
            }
        }

        // Acceleration is not used; only orientation moves the sticks.
        @Override
        public void onAcceleration(float x, float y, float z) {
        }

    };

}
