package com.belveza.yeeplane.activity.fpv.gosky.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belveza.yeeplane.utils.CMDSendUtil;

/**
 * The FPV drone's live picture, full screen, with {@link #layout_gosky_content} over it for the
 * subclass's controls. The stream is read from onCreate to onDestroy; after each onStart the
 * first frame shown calls {@link #onStartPlayback()}. Control frames go to the drone through
 * {@link CMDSendUtil}.
 */
public class PreviewActivity extends Activity {

    /** Holds the screen's own views, drawn over the picture. */
    public ViewGroup layout_gosky_content;
    public StreamView mVideoView;
    /** True while a recording is being written. */
    public boolean recording;
    public int videoRotationDegree;
    private boolean started;
    private boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mVideoView = new StreamView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout_gosky_content = new FrameLayout(this);
        root.addView(layout_gosky_content, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        mVideoView.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        playing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stop();
    }

    /** Called by the view on the main thread for each frame it shows. */
    void frameShown() {
        if (started && !playing) {
            playing = true;
            onStartPlayback();
        }
    }

    /** The stream's first frame since onStart is on screen (main thread). */
    public void onStartPlayback() {
    }

    /** Turns the picture by the given degrees. */
    public void setVideoRotation(int degrees) {
        videoRotationDegree = degrees;
        mVideoView.setRotation(degrees);
    }

    /** A photo's result: 1 saved as fileName, below 0 failed (main thread). */
    public void takePhotoCallBack(int resultCode, String fileName) {
    }

    /** A recording's state: 0 started, 1 stopped, below 0 an error (main thread). */
    public void videoRecordCallBack(int resultCode, String fileName) {
        recording = resultCode == 0;
    }

    /** Sends one control frame to the drone, connecting first when needed. */
    public void sendFlyControllerData(byte[] data) {
        if (!CMDSendUtil.isConnected()) {
            CMDSendUtil.connect();
        }
        int[] cmd = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            cmd[i] = data[i] & 0xff;
        }
        CMDSendUtil.send(cmd);
    }
}
