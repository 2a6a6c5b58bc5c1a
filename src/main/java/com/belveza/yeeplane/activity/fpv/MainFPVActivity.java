/*
 * Runs a flight-control screen over a live video preview. Touch sticks, trim bars, a drawn path,
 * voice commands or the phone's tilt set stick values, and a background thread turns them every 50
 * ms into an 8-byte frame for sendFlyControllerData. Frames go out only while the control panel is
 * on and the stream is playing. Clicks on the registered buttons go through one onClick switch
 * that toggles modes. Most on/off state lives in button tags, with some of it mirrored in fields
 * the sender thread reads. onStart resets every toggle and tag, and onDestroy ends the sender
 * thread.
 */
package com.belveza.yeeplane.activity.fpv;

import android.content.Intent;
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
import com.belveza.yeeplane.activity.FileFromPickActivity;
import com.belveza.yeeplane.activity.fpv.gosky.activities.PreviewActivity;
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
import com.runtop.other.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Screen state is split between fields and view tags. Boolean tags on the toggle buttons, and an
 * Integer from 1 to 3 on the speed button, are read back with unboxing casts. Those casts throw
 * NullPointerException if a tag is unset, so onStart must set the tags before any listener or
 * click reads them. The three copies of the photo, video, folder and 3D buttons, and the three
 * record timers, are kept in the same state together.
 */
public class MainFPVActivity extends PreviewActivity implements View.OnClickListener {

    RelativeLayout layoutContent;
    RelativeLayout layoutContent3d;
    RelativeLayout layoutContentControl;
    LinearLayout layoutContentSeekbarRight;
    LinearLayout layoutContentSeekbarRightUp;
    LinearLayout layoutContentJoyRight;
    LinearLayout layoutContentJoyLeft;
    LinearLayout layoutContentSecond;
    LinearLayout layoutContent3dBg;
    LinearLayout layoutContentBottom;
    LinearLayout layoutContentCentent;
    LinearLayout layoutContentTop;
    RotationWheelView JoystickControlViewRight;
    JoystickControlView JoystickControlViewLeft;
    SeekBarControlView sbRightDown;
    SeekBarControlView sbRightUp;
    SeekBarControlView sbLeftDown;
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
    ImageView faruiBtnFix;
    ImageView faruiBtnNohead;
    ImageView faruiBtnFlyback;
    ImageView faruiBtnFlip;
    ImageView faruiBtnVoice;
    ImageView faruiBtnStop;
    ImageView faruiBtnUp;
    ImageView faruiBtnDown;
    ImageView faruiBtnPath;
    ImageView faruiBtnRotate;
    ImageView faruiBtnBackground;
    ImageView faruiBtnBackground2;
    ImageView faruiBtnBackground3;
    ProgressBar faruiProgressbar;//加载进度
    Chronometer faruiTvRecTime;//录像记时需要
    Chronometer faruiTvRecTime2;//录像记时需要
    Chronometer faruiTvRecTime3;//录像记时需要
    TextView faruiRecognizeText;

    TrackView faruiTrackView;

    private boolean isRightHand;//是否习惯右手操作
    private boolean isAutoSave;//是否自动保存微调量
    private boolean isRing;//是否开启声音提示
    private boolean isPhaotoMode;//是否为720p拍照模式
    /**
     * Set true only when the off button switches the control panel on. It is cleared by the same
     * button and in onStart, onStop and onDestroy, and the sender thread skips every frame while
     * it is false.
     */
    boolean isOn;//是否可以发送数据
    /**
     * Copy of the video view's VR mode after the last 3D toggle; cleared in onStop.
     */
    boolean is3Dmode;

    boolean isStopSend;//是否停止发送数据
    /**
     * Ends the sending loop in sendCommand. It is set only in onDestroy, and the loop sees it
     * after at most one more 50 ms sleep.
     */
    boolean isStopThread;//是否停止线程
    /**
     * Full path of the .avi being recorded. It is set only when a recording starts, so the stop
     * callback refreshes the media store for that same file.
     */
    String recPath;//录像的存储路径
    private RecognizerUtil recognizerUtil;//语音控制工具类

    /**
     * Share of the stick range used for the up/down axis. The left stick is read over round(127.5
     * - 127.5*s) to round(127.5 + 127.5*s), so 0.3 gives 89..166, 0.6 gives 51..204 and 1 gives
     * 0..255.
     */
    private float currentSpeed = 0.3f;//默认速度为30%
    /**
     * Tilt handler: maps the sensor's two axis values, centred on 127.5, onto the on-screen
     * sticks. The sender thread then picks them up exactly as if the user had dragged the sticks.
     */
    private GSensor mGSensor = new GSensor() { //重力感应类

        @Override
        public void onOrientation(int valueBeforeAndAfter, int valueLeftAndRight) {
            float kV = valueBeforeAndAfter;
            float kH = valueLeftAndRight;
            // Readings from 118 to 138 snap to the exact centre 127.5, a dead band that keeps a
            // nearly level phone from moving the sticks. For example, 130 becomes 127.5, while 139
            // passes through unchanged.
            if (valueBeforeAndAfter <= 138 && valueBeforeAndAfter >= 118)
                kV = 127.5F;
            if (valueLeftAndRight <= 138 && valueLeftAndRight >= 118)
                kH = 127.5F;

            //右边左右
            float moveXPos = JoystickControlViewRight.getWidth() * kH / 255.0F;
            // Left/right tilt sets the right stick's x to width * kH / 255. With a 300 px wide
            // stick, kH 127.5 lands at 150 (the centre) and 255 lands at the right edge.
            JoystickControlViewRight.moveX(moveXPos);
            //左边上下
            float leftMoveY = JoystickControlViewRight.getHeight() - JoystickControlViewRight.getHeight() * kV / 255.0F;
            // Forward/back tilt sets the left stick's y inverted, as height - height * kV / 255,
            // so kV 255 puts it at the top (0) and kV 0 at the bottom. The right stick's height is
            // used as the scale.
            JoystickControlViewLeft.moveY(leftMoveY);
            if (!isRightHand) {
                //左边上下
                JoystickControlViewLeft.moveY(leftMoveY);
            }
        }

        @Override
        public void onAcceleration(float defX, float defY, float defZ) {
        }
    };

    /**
     * Mirror of the path button's tag, kept as a field because the sender thread reads it through
     * getUDValue and getLRValue.
     */
    private boolean isPath;//是否为巡航模式
    // 360度翻滚摇杆归正相关
    private int mX360 = 128;
    /**
     * Roll values sent in bytes 1 and 2 instead of the live stick values while
     * is360RollResetModeReseting is set; 128 is the centre position.
     */
    private int mY360 = 128;
    /**
     * False from loading() until onStartPlayback. It gates the sender thread and the buttons that
     * need a running stream.
     */
    boolean isLoadEnd = false;
    /**
     * Set in onStart so the full background image appears only on the first loading() after the
     * activity becomes visible.
     */
    boolean isFirstLoad = true;
    /**
     * True for the roughly 300 ms roll pulse started by resetDefaultSpeed; the reset that thread
     * posts to the UI thread clears it.
     */
    boolean is360RollResetModeReseting = false;
    int reconnectCount = 0;

    /**
     * Looks up the inflated controls, so it must run after controlView has joined the activity's
     * view hierarchy. Every button given this activity as its listener lands in onClick. The
     * background images and layouts get no listener.
     */
    private void setViewId() {
        faruiTvRecTime = findViewById(R.id.farui_tv_recTime);
        faruiTvRecTime2 = findViewById(R.id.farui_tv_recTime2);
        faruiTvRecTime3 = findViewById(R.id.farui_tv_recTime3);
        faruiProgressbar = findViewById(R.id.farui_progressbar);
        faruiRecognizeText = findViewById(R.id.farui_recognizeText);
        //竖屏拍照
        faruiBtnTakePic2 = findViewById(R.id.farui_btn_takePic2);
        faruiBtnTakePic2.setOnClickListener(this);
        //竖屏录像
        faruiBtnVideo2 = findViewById(R.id.farui_btn_video2);
        faruiBtnVideo2.setOnClickListener(this);
        //竖屏文件夹
        faruiBtnFolder2 = findViewById(R.id.farui_btn_folder2);
        faruiBtnFolder2.setOnClickListener(this);
        //竖屏3D
        faruiBtn3d2 = findViewById(R.id.farui_btn_3d2);
        faruiBtn3d2.setOnClickListener(this);

        //竖屏拍照
        faruiBtnTakePic3 = findViewById(R.id.farui_btn_takePic3);
        faruiBtnTakePic3.setOnClickListener(this);
        //竖屏录像
        faruiBtnVideo3 = findViewById(R.id.farui_btn_video3);
        faruiBtnVideo3.setOnClickListener(this);
        //竖屏文件夹
        faruiBtnFolder3 = findViewById(R.id.farui_btn_folder3);
        faruiBtnFolder3.setOnClickListener(this);
        //竖屏3D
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The control overlay is inflated without a parent and then stacked into the preview's
        // container, layout_gosky_content from PreviewActivity, so the controls draw over the
        // video.
        View controlView = getLayoutInflater().inflate(R.layout.activity_main, null);
        layout_gosky_content.addView(controlView);
        setViewId();

        // Preferences are read once here. Changes saved elsewhere take effect only when this
        // activity is created again.
        isAutoSave = SaveData.getAutoSave();
        isRightHand = SaveData.getRightHand();
        isRing = SaveData.getRing();
        isPhaotoMode = SaveData.getView720p();

        Const.setFileFolder("HTS_UFO");

        JoystickControlViewLeft.setDirection(false);
        // Any movement of the left stick cancels fly-back: the button's tag and selection are
        // cleared and ControlUtil is told to stop it.
        JoystickControlViewLeft.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float positionX, float positionY) {
                if ((boolean) faruiBtnFlyback.getTag()) {
                    faruiBtnFlyback.setSelected(false);
                    faruiBtnFlyback.setTag(false);
                    ControlUtil.setFlyBack(false);
                }
            }
        });
        JoystickControlViewRight.setOnMoveChangeListener(new JoystickControlView.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float positionX, float positionY) {
                // Both axes are read on a 0..255 scale. The 0.25 and 0.75 bounds are 63.75 and
                // 191.25, which mark an inner box around the centre.
                int xValue = JoystickControlViewRight.getXValue(0, 255);
                int yValue = JoystickControlViewRight.getYValue(0, 255);
                double maxMove50 = 255 * 0.75;
                double minMove50 = 255 * 0.25;
                // With flip armed, leaving the inner box on either axis fires a roll. Each axis is
                // pushed to its extreme or left as is, so x 200, y 128 becomes (255, 128), which
                // resetDefaultSpeed holds for 300 ms before disarming flip.
                if (!(xValue < maxMove50 && yValue < maxMove50 && xValue > minMove50 && yValue > minMove50) && (boolean) faruiBtnFlip.getTag()) {
                    xValue = maxFilter(xValue);
                    yValue = maxFilter(yValue);
                    resetDefaultSpeed(xValue, yValue);
                    ControlUtil.setFly360Roll(true);
                }

                // Fly-back is cancelled only by a forward/back push past a quarter from centre (y
                // at or below 63.75, or at or above 191.25); sideways moves leave it on.
                if ((boolean) faruiBtnFlyback.getTag() && (yValue >= maxMove50 || yValue <= minMove50)) {
                    faruiBtnFlyback.setSelected(false);
                    faruiBtnFlyback.setTag(false);
                    ControlUtil.setFlyBack(false);
                }
            }
        });
        // Waits for the first layout so the TrackView has its size, then removes itself so
        // setSpeedLevel(1) runs once. Before Jelly Bean only the older removal method exists.
        faruiTrackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    faruiTrackView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                    faruiTrackView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                faruiTrackView.setSpeedLevel(1);
            }
        });

        //实例化语音控制工具类
        recognizerUtil = new RecognizerUtil(getApplicationContext());
        // Voice commands act by moving the right stick or clicking the up/down buttons. Their
        // effect therefore reaches the device through the same sender thread and onClick paths as
        // touch input.
        recognizerUtil.setCommandListener(new CommandListener() {
            @Override
            public void flyTo(int direction, String text) {
                // Recentre first so every command starts from the middle of the pad.
                JoystickControlViewRight.move(JoystickControlViewRight.getCenterX(), JoystickControlViewRight.getCenterY());
                // Targets sit one sixth of the width in from an edge. With a 300 px pad, padding
                // is 50: direction 0 moves x to 50 and direction 1 moves it to 250, both at centre
                // height. Directions 2 and 3 move y to 50 and 250, keeping the current x, and
                // other values leave the stick centred.
                int padding = JoystickControlViewRight.getWidth() / 6;
                switch (direction) {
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
                    default:
                        break;
                }
                // After 700 ms the stick is released, so each command is a short pulse rather than
                // a held input.
                JoystickControlViewRight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JoystickControlViewRight.reset();
                    }
                }, 700);
            }

            @Override
            public void flyUp(String text) {
                Log.d("test", "----------flyUp----------");
                // performClick runs the takeoff branch of onClick; the button stays highlighted
                // for 700 ms as feedback.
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
            public void flyDown(String text) {
                Log.d("test", "----------flyDown----------");
                // Same pattern for landing, through the land branch of onClick.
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


        // Posted so the containers have been measured before their sizes are used. The trim
        // container is turned -90 degrees and placed using screen width W and its height h.
        // Left-handed, x becomes (W - h/2) * 0.835, so W 1920 and h 100 give 1561. Right-handed,
        // it moves left by its width minus ((W - h/2) * 0.165 + h/2), and the x positions of the
        // two stick containers are swapped.
        sbRightUp.post(new Runnable() {
            @Override
            public void run() {
                layoutContentSeekbarRightUp.setRotation(-90);
                int widthPixels = getResources().getDisplayMetrics().widthPixels;
                if (isRightHand) {//CSB前后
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
        // Each trim bar runs 0..(MAX - MIN) of its ControlUtil range. Elsewhere the real trim is
        // progress + MIN, so progress 0 means MIN.
        sbRightDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN);
        sbRightUp.setMax(ControlUtil.FINE_TUNING_BEFORE_AFTER.MAX - ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN);
        sbLeftDown.setMax(ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MAX - ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN);

        // Saved progress offsets are restored; click() writes them only when auto-save is on.
        sbRightDown.setCurrentProgress(SaveData.getCsbhLR());
        sbRightUp.setCurrentProgress(SaveData.getCsbhUD());
        sbLeftDown.setCurrentProgress(SaveData.getCsbhSP());

        // Hooks the two arrow buttons beside each bar for press-and-hold stepping.
        bindCsbhEvent(sbRightDown);
        bindCsbhEvent(sbRightUp);
        bindCsbhEvent(sbLeftDown);

        //初始化音效
        SoundPlayUtils.init(getApplication());

        // The sender thread starts once per created activity. It keeps looping across onStop and
        // onStart until onDestroy sets isStopThread.
        mGSensor.initSensor(this);
        sendCommand();
        Log.d("test", this.toString() + "     task id = " + this.getTaskId());
    }


    @Override
    protected void onStart() {
        // Every return to the foreground starts from a known state: loading again until playback
        // restarts, panel off and speed at 30%. All mode toggles are off and the light is on,
        // which is also pushed to ControlUtil.
        isFirstLoad = true;
        loading();
        super.onStart();
        layoutContent.setVisibility(View.VISIBLE);
        layoutContent3d.setVisibility(View.INVISIBLE);
        JoystickControlViewLeft.setDefaultPosition(JoystickControlView.POSITION_BOTTOM);

        layoutContentBottom.setVisibility(View.GONE);
        // The voice button, flip button and control panel stay hidden until the off button turns
        // the panel on.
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

        // Both sticks spring back to centre by default; height mode later toggles this for the
        // left stick.
        JoystickControlViewLeft.setCanReset(true);
        JoystickControlViewRight.setCanReset(true);

        // Speed tag 1 matches the 0.3 set below; the speed button cycles this tag.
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
        // Light is the one toggle that starts on.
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

    //绑定微调事件，处理长按事件
    private void bindCsbhEvent(SeekBarControlView csbh) {
        // The bar's parent must hold the decrease arrow at child 0 and the increase arrow at child
        // 2; tags 1 and 2 tell click() which way to step. Each arrow gets its own listener, so
        // their hold states are independent.
        ViewGroup vg = (ViewGroup) csbh.getParent();
        View left = vg.getChildAt(0);
        View right = vg.getChildAt(2);
        left.setTag(1);
        right.setTag(2);
        left.setOnTouchListener(new OnTouchClickListener(csbh));
        right.setOnTouchListener(new OnTouchClickListener(csbh));
    }

    @Override
    public void takePhotoCallBack(int resultCode, final String fileName) {
        // Result 1 is success and triggers a media scan of the file. Negative results show a
        // failure message, and any other value is ignored.
        if (resultCode == 1) {
            Toast.makeText(this, R.string.take_picture_success, Toast.LENGTH_SHORT).show();
            SystemUtils.mediaFrush(getApplication(), fileName);
            Log.d("test", "fileName=" + fileName);
        } else if (resultCode < 0)
            Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void videoRecordCallBack(final int resultCode, String fileName) {
        // The superclass runs first. The UI work is wrapped in runOnUiThread so it runs on the
        // main thread, whichever thread delivers the callback.
        super.videoRecordCallBack(resultCode, fileName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative result means an error, 0 means recording started, and any positive
                // value is treated as stopped.
                if (resultCode < 0)
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                else if (resultCode == 0) {
                    faruiTvRecTime3.setVisibility(View.VISIBLE);
                    faruiTvRecTime2.setVisibility(View.VISIBLE);
                    faruiTvRecTime.setVisibility(View.VISIBLE);

                    faruiTvRecTime2.setText("REC 00:00:00");
                    faruiTvRecTime3.setText("REC 00:00:00");
                    faruiTvRecTime.setText("REC 00:00:00");

                    // Chronometers count from their base, so setting the base to now makes all
                    // three timers start from 00:00.
                    faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());

                    faruiTvRecTime.setFormat("REC %s");
                    faruiTvRecTime2.setFormat("REC %s");
                    faruiTvRecTime3.setFormat("REC %s");

                    faruiBtnVideo.setSelected(true);
                    faruiBtnVideo2.setSelected(true);
                    faruiBtnVideo3.setSelected(true);

                    faruiTvRecTime.start();
                    faruiTvRecTime2.start();
                    faruiTvRecTime3.start();
                } else {
                    faruiBtnVideo.setSelected(false);
                    faruiBtnVideo2.setSelected(false);
                    faruiBtnVideo3.setSelected(false);

                    faruiTvRecTime.setVisibility(View.INVISIBLE);
                    faruiTvRecTime2.setVisibility(View.INVISIBLE);
                    faruiTvRecTime3.setVisibility(View.INVISIBLE);

                    faruiTvRecTime.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime2.setBase(SystemClock.elapsedRealtime());
                    faruiTvRecTime3.setBase(SystemClock.elapsedRealtime());

                    faruiTvRecTime.stop();
                    faruiTvRecTime2.stop();
                    faruiTvRecTime3.stop();

                    // recPath still names the file just finished, because onClick sets it only
                    // when starting.
                    SystemUtils.mediaFrush(getApplication(), recPath);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The buttons with 2 and 3 suffixes share branches with the main ones, so every copy
        // behaves alike.
        switch (view.getId()) {
            case R.id.farui_btn_exit://退出
                playVoice();
                finish();
                break;
            case R.id.farui_btn_takePic://拍照
            case R.id.farui_btn_takePic2://拍照
            case R.id.farui_btn_takePic3://拍照
                // Shutter lockout: the re-enable is queued before the disable but runs 1 s later,
                // so the three shutter buttons stay disabled for one second.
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
                File filePath = new File(Const.PHONE_SNAPSHOT_PATH);
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                // Names use the pattern yyyy-MM-dd-HH-mm-ss, down to the second. With the
                // one-second lockout, successive shots get distinct names.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String tmpName = formatter.format(curDate);
                try {
                    // The last argument is 3 when the stored 720p-view preference is on and 1
                    // otherwise. A width and height of -1 are passed in both cases.
                    if (isPhaotoMode)
                        mVideoView.takePicture(filePath.getAbsolutePath(), tmpName, -1, -1, 3);
                    else
                        mVideoView.takePicture(filePath.getAbsolutePath(), tmpName, -1, -1, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.take_picture_fail, Toast.LENGTH_SHORT).show();
                    // On failure the click sound is skipped by leaving the switch here.
                    break;
                }
                if (isRing)
                    SoundPlayUtils.play(SoundPlayUtils.SOUND_TAKE_PIC);
                break;
            case R.id.farui_btn_video://录像
            case R.id.farui_btn_video2://录像
            case R.id.farui_btn_video3://录像
                faruiBtnVideo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faruiBtnVideo.setEnabled(true);
                    }
                }, 1000);
                playVoice();
                // Recording works only while the stream is playing; otherwise the user is told
                // there is no device.
                if (isLoadEnd) {
                    Date recDate = new Date(System.currentTimeMillis());//获取当前时间
                    SimpleDateFormat recFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    String recName = recFormatter.format(recDate);
                    File recDir = new File(Const.PHONE_RECORD_PATH);
                    if (!recDir.exists()) {
                        recDir.mkdirs();
                    }
                    // recording comes from PreviewActivity. The path is captured only at start, so
                    // it keeps pointing to the file until the stop callback uses it.
                    if (!recording) {
                        recPath = String.format("%s/%s.avi", Const.PHONE_RECORD_PATH, recName);
                    }
                    if (recording) {
                        mVideoView.stopRecordVideo();
                    } else {
                        try {
                            // The file name matches recPath: the same timestamp plus .avi, in
                            // PHONE_RECORD_PATH.
                            mVideoView.startRecordVideo(Const.PHONE_RECORD_PATH, recName + ".avi", -1, -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.farui_btn_folder://文件夹
            case R.id.farui_btn_folder2://文件夹
            case R.id.farui_btn_folder3://文件夹
                // The file picker opens only while neither stick is being touched; a tap during a
                // drag does nothing.
                if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {//摇杆不触控时才能弹出
                    playVoice();
                    Intent intentPhoto = new Intent(this, FileFromPickActivity.class);
                    intentPhoto.putExtra("activityName", "fpv");
                    startActivity(intentPhoto);
                }
                break;
            case R.id.farui_btn_height://定高模式
                playVoice();
                // Height mode toggles, and the left stick springs back to centre only while it is
                // on.
                boolean isHeight = (boolean) faruiBtnHeight.getTag();
                isHeight = !isHeight;
                faruiBtnHeight.setTag(isHeight);
                faruiBtnHeight.setSelected(isHeight);
                JoystickControlViewLeft.setCanReset(isHeight);

                // The bottom bar and the voice button show only when both the control panel (off
                // tag true) and height mode are on.
                if ((boolean) faruiBtnOff.getTag()) {
                    if (isHeight) {
                        layoutContentBottom.setVisibility(View.VISIBLE);
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                    } else {
                        layoutContentBottom.setVisibility(View.GONE);
                        faruiBtnVoice.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.farui_btn_speed://速度模式
                // Cycles 1 → 2 → 3 → 1. The tag drives currentSpeed to 0.3, 0.6 or 1, which scales
                // the up/down stick range in getUDValue.
                int speed = ((Integer) faruiBtnSpeed.getTag());
                speed++;
                if (speed >= 4)
                    speed = 1;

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
                        currentSpeed = 1;
                        break;
                }
                break;
            case R.id.farui_btn_gravity://重力感应
                playVoice();
                // Tilt state is read from the sensor itself, not from the button's tag. Turning
                // tilt on first ends path mode or voice (only one of them can be active), then
                // locks both sticks so only the sensor moves them.
                if (!mGSensor.isOpen()) {
                    if ((boolean) faruiBtnPath.getTag()) {
                        faruiBtnPath.setSelected(false);
                        faruiBtnPath.setTag(false);
                        this.isPath = false;
                        layoutContentJoyRight.setVisibility(View.VISIBLE);
                        layoutContentSeekbarRightUp.setVisibility(View.VISIBLE);
                        faruiTrackView.setVisibility(View.INVISIBLE);
                        faruiTrackView.reset();
                    } else if ((boolean) faruiBtnVoice.getTag()) {//关闭语音识别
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
                    // Turning tilt off hands both sticks back to touch and recentres them.
                    JoystickControlViewRight.setCanTouch(true);
                    JoystickControlViewLeft.setCanTouch(true);
                    JoystickControlViewRight.reset();
                    JoystickControlViewLeft.reset();
                    mGSensor.onPause();
                    faruiBtnGravity.setSelected(false);
                }
                break;
            case R.id.farui_btn_off://模式控制
                playVoice();
                // Tag true means the panel is on now, so this click turns it off and stops frame
                // sending through isOn.
                boolean statue = (boolean) faruiBtnOff.getTag();
                if (statue) {
                    faruiBtnOff.setImageResource(R.mipmap.btn_off);
                    layoutContentControl.setVisibility(View.GONE);
                    layoutContentBottom.setVisibility(View.GONE);
                    isOn = false;
                    faruiBtnFlip.setVisibility(View.INVISIBLE);
                    faruiBtnVoice.setVisibility(View.INVISIBLE);
                } else {
                    // changeGyroState flips the sensor, then the lines below pause it and free
                    // both sticks. Switching the panel on therefore always ends with the sensor
                    // paused.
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

                    if ((boolean) faruiBtnHeight.getTag()) {
                        faruiBtnVoice.setVisibility(View.VISIBLE);
                        layoutContentBottom.setVisibility(View.VISIBLE);
                    }
                }
                // The tag is stored last, so both branches decide from the old value.
                faruiBtnOff.setTag(!statue);
                break;
            case R.id.farui_btn_more://附加选项
                playVoice();
                // Shows or hides the second row of options.
                boolean more = (boolean) faruiBtnMore.getTag();
                if (more) {
                    layoutContentSecond.setVisibility(View.INVISIBLE);
                } else {
                    layoutContentSecond.setVisibility(View.VISIBLE);
                }
                faruiBtnMore.setTag(!more);
                faruiBtnMore.setSelected(!more);
                break;
            case R.id.farui_btn_down://降落
                playVoice();
                ControlUtil.setFlyDown();
                break;
            case R.id.farui_btn_up://起飞
                playVoice();
                ControlUtil.setFlyUp();
                break;
            case R.id.farui_btn_stop://紧急停机
                playVoice();
                // Emergency stop also drops no-head, an armed flip (restoring the speed from the
                // speed tag) and fly-back before sending the stop command.
                if (faruiBtnNohead.isSelected()) {
                    ControlUtil.setFlyNoHead(false);
                    faruiBtnNohead.setSelected(false);
                    faruiBtnNohead.setTag(false);
                }
                if (faruiBtnFlip.isSelected()) {
                    ControlUtil.setFly360Roll(false);
                    faruiBtnFlip.setSelected(false);
                    faruiBtnFlip.setTag(false);
                    // Same tag-to-speed table as the speed button: 1 → 0.3, 2 → 0.6, 3 → 1.
                    switch ((int) faruiBtnSpeed.getTag()) {
                        case 1:
                            currentSpeed = 0.3f;
                            break;
                        case 2:
                            currentSpeed = 0.6f;
                            break;
                        case 3:
                            currentSpeed = 1;
                            break;
                    }
                }
                faruiBtnFlyback.setTag(false);
                faruiBtnFlyback.setSelected(false);
                ControlUtil.setFlyBack(false);
                ControlUtil.setFlyStop();
                break;
            case R.id.farui_btn_fix://传感校准
                // Calibration needs a running stream and idle sticks.
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                } else {
                    if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {//摇杆不触控时才能校准
                        playVoice();
                        ControlUtil.setFlyCalibration();
                    }
                }
                break;
            case R.id.farui_btn_nohead://无头模式
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                } else {
                    playVoice();
                    // The tag, the selection and the ControlUtil flag change together, so they
                    // stay in step.
                    boolean isNoHead = (boolean) faruiBtnNohead.getTag();
                    isNoHead = !isNoHead;
                    faruiBtnNohead.setSelected(isNoHead);
                    faruiBtnNohead.setTag(isNoHead);
                    ControlUtil.setFlyNoHead(isNoHead);
                }
                break;
            case R.id.farui_btn_light://灯光模式
                playVoice();
                boolean light = (boolean) faruiBtnLight.getTag();
                light = !light;
                faruiBtnLight.setTag(light);
                faruiBtnLight.setSelected(light);
                ControlUtil.setLight(light);
                break;
            case R.id.farui_btn_path://巡航模式
                // Path mode is refused while fly-back or flip is active. The local isPath shadows
                // the field, so the field is updated explicitly below.
                if (!(boolean) faruiBtnFlyback.getTag() && !(boolean) faruiBtnFlip.getTag()) {//有其中之一按钮被选中时，其他的不可使用
                    playVoice();
                    boolean isPath = (boolean) faruiBtnPath.getTag();
                    isPath = !isPath;//是否启用巡航模式

                    faruiBtnPath.setTag(isPath);
                    faruiBtnPath.setSelected(isPath);
                    this.isPath = isPath;
                    // Entering path mode ends tilt or voice. It then swaps the right stick and its
                    // trim for the TrackView, which getUDValue and getLRValue read while its
                    // isMove() is true.
                    if (isPath) {
                        if (mGSensor.isOpen()) {
                            JoystickControlViewRight.setCanTouch(true);
                            JoystickControlViewLeft.setCanTouch(true);
                            JoystickControlViewRight.reset();
                            mGSensor.onPause();
                            faruiBtnGravity.setSelected(false);
                        } else if ((boolean) faruiBtnVoice.getTag()) {//关闭语音识别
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
                        // Leaving path mode clears the drawn path.
                        faruiTrackView.reset();
                    }
                }
                break;
            case R.id.farui_btn_flyback://一键返回
                // Fly-back needs a running stream, no flip, path or voice active, and the left
                // stick above 40 on a 0..100 scale; a reading of 40 or less is refused.
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                } else if (!(boolean) faruiBtnFlip.getTag() && !this.isPath && !(boolean) faruiBtnVoice.getTag()
                        && JoystickControlViewLeft.getYValue(0, 100) > 40) {//翻滚、巡航或语音中，或油门过低时不可使用
                    playVoice();
                    boolean isBack = (boolean) faruiBtnFlyback.getTag();
                    isBack = !isBack;
                    faruiBtnFlyback.setTag(isBack);
                    faruiBtnFlyback.setSelected(isBack);
                    ControlUtil.setFlyBack(isBack);
                }
                break;
            case R.id.farui_btn_flip://360度翻滚模式
                // Flip is refused while fly-back or path mode is on. Arming it sets currentSpeed
                // to 1, so the stick spans the full 0..255. Disarming also clears the ControlUtil
                // roll flag and restores the speed from the tag.
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                } else if (!(boolean) faruiBtnFlyback.getTag() && !this.isPath) {//自旋or巡航模式中的任何一个按钮选中时，其他的不可使用
                    playVoice();
                    boolean isOpen = (boolean) faruiBtnFlip.getTag();
                    isOpen = !isOpen;//是否启用360度翻滚模式

                    faruiBtnFlip.setTag(isOpen);
                    faruiBtnFlip.setSelected(isOpen);
                    if (isOpen)
                        currentSpeed = 1;
                    else {
                        ControlUtil.setFly360Roll(false);
                        switch ((int) faruiBtnSpeed.getTag()) {
                            case 1:
                                currentSpeed = 0.3f;
                                break;
                            case 2:
                                currentSpeed = 0.6f;
                                break;
                            case 3:
                                currentSpeed = 1;
                                break;
                        }
                    }
                }
                break;
            case R.id.farui_btn_3d://3D效果
            case R.id.farui_btn_3d2://竖屏3D效果
            case R.id.farui_btn_3d3://竖屏3D效果
                playVoice();
                // The button tag and the video view's VR flag are toggled separately; the new VR
                // state comes from the view's own flag, not from the tag.
                boolean status = (boolean) faruiBtn3d.getTag();
                status = !status;
                faruiBtn3d.setTag(status);
                faruiBtn3d.setSelected(status);
                faruiBtn3d2.setSelected(status);
                faruiBtn3d3.setSelected(status);
                is3Dmode = mVideoView.isVrMode();
                is3Dmode = !is3Dmode;
                mVideoView.setVrMode(is3Dmode);
                // In 3D the normal overlay is replaced, and the background layout is hidden only
                // when the stream is running.
                if (is3Dmode) {
                    layoutContent3d.setVisibility(View.VISIBLE);
                    layoutContent.setVisibility(View.GONE);
                    if (isLoadEnd)
                        layoutContent3dBg.setVisibility(View.GONE);
                    else
                        layoutContent3dBg.setVisibility(View.VISIBLE);
                } else {
                    layoutContent3d.setVisibility(View.GONE);
                    layoutContent.setVisibility(View.VISIBLE);
                    layoutContent3dBg.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.farui_btn_voice://语音识别
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                } else {
                    playVoice();
                    boolean isOpenVoice = (boolean) faruiBtnVoice.getTag();
                    isOpenVoice = !isOpenVoice;
                    faruiBtnVoice.setTag(isOpenVoice);
                    faruiBtnVoice.setSelected(isOpenVoice);
                    faruiBtnVoice.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faruiBtnVoice.setEnabled(true);
                        }
                    }, 1000);

                    if (isOpenVoice) {//开启语音时，关闭重力感应和巡航模式
                        // Tilt or path mode is ended first (at most one can be on). The right
                        // stick is then locked so only recognized commands move it.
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
                        // The tip text clears after 5 s while the text view stays visible.
                        faruiRecognizeText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                faruiRecognizeText.setText("");
                            }
                        }, 5000);
                    } else {
                        JoystickControlViewRight.setCanTouch(true);
                        JoystickControlViewRight.reset();

                        recognizerUtil.stopRecognize();
                        faruiRecognizeText.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.farui_btn_rotate://旋转显示屏
                playVoice();
                if (!isLoadEnd) {
                    Toast.makeText(this, R.string.no_connect_device, Toast.LENGTH_SHORT).show();
                } else {
                    // Rotation is locked out for 1.5 s between presses.
                    faruiBtnRotate.setEnabled(false);
                    faruiBtnRotate.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faruiBtnRotate.setEnabled(true);
                        }
                    }, 1500);

                    // With the control panel on, the rotate command goes to the device. Otherwise
                    // the preview is turned locally: videoRotationDegree goes 0 → 180 → 0 through
                    // the modulo.
                    if ((boolean) faruiBtnOff.getTag())
                        ControlUtil.setRotateVideo();
                    else {
                        videoRotationDegree += 180;
                        videoRotationDegree %= 360;
                        setVideoRotation(videoRotationDegree);
                    }
                }
                break;
        }
    }

    /**
     * Toggles tilt control, but only while neither stick is touched. Right-handed, turning tilt on
     * blocks only the right stick's vertical move and the left stick's sideways move, and turning
     * it off unblocks them. Left-handed, turning it on also locks the right stick completely;
     * turning it off frees that stick but keeps those two axis locks. Afterwards the off button's
     * selection shows the sensor state and its tag is set true.
     */
    private void changeGyroState() {
        if (!JoystickControlViewLeft.isTouch && !JoystickControlViewRight.isTouch) {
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
                    JoystickControlViewRight.setCanTouchUPMove(false);
                    JoystickControlViewLeft.setCanTouchLRMove(false);
                }
                JoystickControlViewLeft.reset();
                mGSensor.onPause();
            }
            faruiBtnOff.setSelected(mGSensor.isOpen());
            faruiBtnOff.setTag(true);
        }
    }


    /**
     * 360度翻滚摇杆归正方法
     *
     * @param nowX 当前X值,255为最大值，0为最小值，128为中间值
     * @param nowY 当前Y值,255为最大值，0为最小值，128为中间值
     */
    private void resetDefaultSpeed(int nowX, int nowY) {
        mX360 = nowX;
        mY360 = nowY;
        is360RollResetModeReseting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The roll position is held for 300 ms of frames, about six at 50 ms each.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // From here until the posted runnable runs, frames carry the centre value 128 in
                // both roll bytes.
                mX360 = 128;
                mY360 = 128;

                faruiBtnFlip.post(new Runnable() {
                    @Override
                    public void run() {
                        ControlUtil.setFly360Roll(false);
                        faruiBtnFlip.setSelected(false);
                        faruiBtnFlip.setTag(false);
                        is360RollResetModeReseting = false;

                        int speed = (int) faruiBtnSpeed.getTag();
                        switch (speed) {
                            case 1:
                                currentSpeed = 0.3f;
                                break;
                            case 2:
                                currentSpeed = 0.6f;
                                break;
                            case 3:
                                currentSpeed = 1;
                                break;
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Snaps a 0..255 value to an extreme once it is within a quarter of the range of either end.
     * 191.25 and above becomes 255 and 63.75 and below becomes 0, so 200 → 255, 50 → 0, and 128 is
     * unchanged.
     */
    private int maxFilter(int value) {
        double maxMove50 = 255 * 0.75;
        double minMove50 = 255 * 0.25;
        if (value >= maxMove50)
            value = 255;
        else if (value <= minMove50)
            value = 0;
        return value;
    }

    /**
     * Marks the stream as not ready, which pauses frame sending, and shows the progress bar until
     * onStartPlayback. The full background appears only on the first call after onStart.
     */
    public void loading() {
        isLoadEnd = false;
        if (isFirstLoad) {
            isFirstLoad = false;
            faruiBtnBackground.setVisibility(View.VISIBLE);
        }
        faruiProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartPlayback(){
        // Called when playback starts. It hides the loading views and sets isLoadEnd, which lets
        // the sender thread and the connection-gated buttons work.
        super.onStartPlayback();
        faruiProgressbar.setVisibility(View.GONE);
        isLoadEnd = true;
        isFirstLoad = false;
        faruiBtnBackground.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        Log.d("test", "---start----onStop-------");
        super.onStop();
        // Stops frames as soon as the screen is hidden. Voice and gravity are shut down and the
        // sticks are given back to touch.
        isOn = false;
        // Only the voice tag is cleared here; onStart resets the selection.
        if ((boolean) faruiBtnVoice.getTag()) {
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
        if (is3Dmode) {  //停止时退出3D模式
            is3Dmode = false;
        }
    }

    // 按两次退出
    double exitTime;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the command link and releases the sensor and recognizer. isStopThread is set
        // so the sender loop exits after its current 50 ms sleep.
        CMDSendUtil.disconnect();
        if (mGSensor != null)
            mGSensor.onDestory();
        if (recognizerUtil != null) {
            recognizerUtil.exitRecognize();
        }
        isOn = false;
        isStopThread = true;
        Log.d("test", "MainActivity  onDestroy");
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press only records the time and shows a hint; a second press within 2000
        // ms finishes the activity. exitTime starts at 0, so the first press always shows the
        // hint. Back is always consumed, and other keys return false without reaching the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
                exitTime = System.currentTimeMillis();// 更新exitTime
                Toast.makeText(this, getString(R.string.press_back_again_to_exit),
                        Toast.LENGTH_SHORT).show();

            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Trim feedback: silent at either end of the range, a distinct tone at the middle value and a
     * default tone elsewhere. progress here is the real trim value (progress + MIN).
     */
    private void playVoice(int progress, Control control) {
        if (isRing) {
            if (progress == control.MAX || progress == control.MIN) {
                // 最大值和最小值时不播放声音
            } else if (progress == control.MID) {
                SoundPlayUtils.play(SoundPlayUtils.SOUND_MIDDLE);
            } else
                SoundPlayUtils.play(SoundPlayUtils.SOUND_DEFULT);
        }
    }

    /**
     * Generic click sound, played only when sound prompts are enabled.
     */
    private void playVoice() {
        if (isRing)
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
    }

    private void htcar_breaks_playVoice() {
        if (isRing)
            SoundPlayUtils.play(SoundPlayUtils.SOUND_BREAK_SHORT);
    }

    private void htcar_refueling_playVoice() {
        if (isRing)
            SoundPlayUtils.play(SoundPlayUtils.SOUND_REFUELING);
    }

    /**
     * 发送摇杆控制命令
     */
    private void sendCommand() {
        //发送命令线程
        new Thread(new Runnable() {
            // Sender loop, roughly every 50 ms. Frames go out only when isOn and isLoadEnd are
            // both true, and the two arrays are reused on each pass.
            @Override
            public void run() {
                int[] cmd = new int[8];
                byte[] bytes = new byte[cmd.length];
                while (!isStopThread) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                    if (isStopSend) {
                        continue;
                    }
                    if (!isOn || !isLoadEnd)
                        continue;
                    // Frame layout: bytes 0 and 7 are fixed, byte 1 is left/right and byte 2 stays
                    // at 128 except during a roll pulse. Byte 3 is up/down from the left stick,
                    // byte 4 is a fixed 128, byte 5 is ControlUtil.CONTROL_FLAG, and byte 6 is the
                    // XOR of bytes 1 to 5.
                    cmd[0] = 0x66;
                    if (is360RollResetModeReseting) {
                        cmd[1] = (mX360 & 0xff);
                        cmd[2] = (mY360 & 0xff);
                    } else {
                        // Stick values are clamped to 0..255 before masking.
                        cmd[1] = (adjust(getLRValue()) & 0xff);
                        cmd[2] = 128;
                        Log.e("建荣cmd", "cmd[1]:" + cmd[1] + ",cmd[2]:" + cmd[2]);
                    }
                    cmd[3] = (adjust(getUDValue()) & 0xff);
                    cmd[4] = 128;
                    cmd[5] = ControlUtil.CONTROL_FLAG;
                    // Worked check: with bytes 1 to 4 all 128 and a flag of 0, 128^128 = 0, ^128 =
                    // 128, ^128 = 0 and ^0 = 0, so the checksum is 0. A flag of 1 gives 1.
                    cmd[6] = (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5]) & 0xff;
                    cmd[7] = 0x99;
                    for (int i = 0; i < cmd.length; i++) {
                        // Narrowing to byte keeps the low 8 bits, so 255 becomes -1 but goes out
                        // as 0xFF.
                        bytes[i] = (byte) cmd[i];
                    }
                    sendFlyControllerData(bytes);
                    Log.d("test", Arrays.toString(cmd));
                }
            }
        }).start();
    }

    //获取UD控制量
    private int getUDValue() {
        int num;
        // In path mode, while faruiTrackView.isMove() is true, the point's y is rescaled as 255 *
        // (y + 1) / 2: -1 gives 0, 0 gives 128 (127.5 rounded) and 1 gives 255. Otherwise the left
        // stick's y over the speed range is offset by the front/back trim, progress +
        // FINE_TUNING_BEFORE_AFTER.MIN. The sum may leave 0..255, and adjust clamps it.
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            float v = (point.y + 1) / 2;
            num = Math.round(255 * v);
        } else {
            num = JoystickControlViewLeft.getYValue(Math.round(127.5f - 127.5f * currentSpeed),
                    Math.round(127.5f + 127.5f * currentSpeed))
                    + sbRightUp.getCurrentProgress()
                    + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
        }
        return num;
    }

    //LR
    private int getLRValue() {
        int num;
        // Path mode rescales x the same way. Otherwise the right stick's x is read over the full
        // 0..255, unaffected by currentSpeed. It is shifted by FINE_TUNING_LEFT_RIGHT.MID plus an
        // integer read from the LanguageActivity preferences under count, where an empty value
        // means 0. That preference is read on every frame and must parse as an integer, or
        // parseInt throws.
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            float v = (point.x + 1) / 2;
            num = Math.round(v * 255);
        } else {
            String counts = getSharedPreferences("LanguageActivity", MODE_PRIVATE).getString("count", "");
            int count;
            if (counts.equals("")) {
                count = 0;
            } else {
                count = Integer.parseInt(counts);
            }
            Log.e("MainActivity", counts);
            num = JoystickControlViewRight.getXValue(0, 255)
                    + count
                    + ControlUtil.FINE_TUNING_LEFT_RIGHT.MID;
        }
        return num;
    }

    //AV
    private int getElevValue() {
        int num;
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            float v = (point.y + 1) / 2;
            num = Math.round(255 * v);
        } else {
            num = JoystickControlViewRight.getYValue(Math.round(127.5f - 127.5f * currentSpeed),
                    Math.round(127.5f + 127.5f * currentSpeed))
                    + sbRightUp.getCurrentProgress()
                    + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
        }
        return num;
    }

    private int adjustTHR(int num) {
        return (num <= 2 ? 0 : num);
    }

    //UR
    private int getAileValue() {
        int num;
        if (isPath && faruiTrackView.isMove()) {
            PointF point = faruiTrackView.getCurrentTouchPoint();
            float v = (point.x + 1) / 2;
            num = Math.round(v * 255);
        } else {
            num = JoystickControlViewRight.getXValue(Math.round(127.5f - 127.5f * currentSpeed),
                    Math.round(127.5f + 127.5f * currentSpeed))
                    + sbRightDown.getCurrentProgress()
                    + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;

        }
        return num;
    }

    /**
     * Clamps to 0..255, so 300 → 255 and -5 → 0.
     */
    private int adjust(int num) {
        if (num > 255)
            num = 255;
        return num < 0 ? 0 : num;
    }

    private int antiShake() {
        double shakePercent = 0.2;
        int maxValue = (int) (255 / (1 - shakePercent));
        if (maxValue % 2 != 1)
            maxValue = maxValue + 1;
        int middleValue = maxValue / 2 + 1;

        int floatValue = (maxValue - 255) / 2;
        int num = JoystickControlViewLeft.getXValue(0, maxValue);
        if (num >= (middleValue - floatValue) && (num <= (middleValue + floatValue))) {
            num = 0x80;
        } else if (num > (middleValue + floatValue)) {
            num -= floatValue * 2;
        }
        return num;
    }

    /**
     * Press-and-hold stepping for a trim arrow: while a finger is down, a worker thread posts one
     * step to the UI thread every 100 ms.
     */
    class OnTouchClickListener implements View.OnTouchListener {
        private boolean touch;
        private SeekBarControlView csbh;

        public OnTouchClickListener(SeekBarControlView csbh) {
            super();
            this.touch = false;
            this.csbh = csbh;
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A quick tap still yields one step, because the loop sleeps first, then
                    // posts, and only checks touch again afterwards.
                    touch = true;
                    onAutoTouch(v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touch = false;
                    break;
            }
            // Returning true consumes the whole gesture, so the arrow's normal click never fires.
            return true;
        }

        /**
         * A new thread is started per press, and it ends on its first check after touch is
         * cleared.
         */
        public void onAutoTouch(final View v) {
            new Thread(new Runnable() {
                public void run() {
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

        private void click(View v) {
            // Tag 1 steps down, stopping at 0; tag 2 steps up, stopping at getMax().
            int cp = csbh.getCurrentProgress();
            switch ((int) v.getTag()) {
                case 1:
                    if (cp > 0)
                        csbh.setCurrentProgress(cp - 1);
                    break;
                case 2:
                    if (cp < csbh.getMax()) {
                        csbh.setCurrentProgress(cp + 1);
                    }
                    break;
            }
            //播放微调音频
            if (csbh == sbRightDown) {
                // The matching feedback tone is chosen from the real trim value (progress + MIN),
                // and the raw progress is saved if auto-save is on. Any bar other than the two
                // right ones is treated as the turn trim.
                int progress = sbRightDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT);
                System.out.println("左右方向微调:" + progress);
                if (isAutoSave)
                    SaveData.setCsbhLR(sbRightDown.getCurrentProgress());
            } else if (csbh == sbRightUp) {
                int progress = sbRightUp.getCurrentProgress() + ControlUtil.FINE_TUNING_BEFORE_AFTER.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_BEFORE_AFTER);
                System.out.println("前后方向微调:" + progress);
                if (isAutoSave)
                    SaveData.setCsbhUD(sbRightUp.getCurrentProgress());
            } else {
                int progress = sbLeftDown.getCurrentProgress() + ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN.MIN;
                playVoice(progress, ControlUtil.FINE_TUNING_LEFT_RIGHT_TURN);
                System.out.println("转向微调:" + progress);
                if (isAutoSave)
                    SaveData.setCsbhSP(sbLeftDown.getCurrentProgress());
            }
        }
    }
}
