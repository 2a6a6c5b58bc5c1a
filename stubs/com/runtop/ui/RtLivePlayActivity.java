// Stand-in for the runtop camera kit (outside code that can't be had): its live video screen.
package com.runtop.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import drone.FramePreview;

/**
 * The kit's live video screen: the drone's picture in {@link #rtLayoutPreView} (a screen adds its
 * own controls over it) and the kit's own bar with a take-picture and a split button. The
 * presenter reports the stream through the {@code callBack_*} methods, on the main thread except
 * {@link #callBack_getSaveFrameCount(int)}.
 */
public class RtLivePlayActivity extends RtBaseActivity implements View.OnClickListener {

    protected ViewGroup rtLayoutPreView;
    protected ImageView rtBtnTakePic;
    protected ImageView rtBtnSplitScreen;
    protected RtLivePlayPresenter rtPresenter;

    private FramePreview rtPreview;
    private LinearLayout rtBar;
    private ProgressBar rtProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        rtPreview = new FramePreview(this);
        rtLayoutPreView = new FrameLayout(this);
        rtLayoutPreView.addView(rtPreview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(rtLayoutPreView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rtBar = new LinearLayout(this);
        rtBtnTakePic = addButton(android.R.drawable.ic_menu_camera);
        rtBtnSplitScreen = addButton(android.R.drawable.ic_menu_view);
        rtProgress = new ProgressBar(this);
        rtProgress.setVisibility(View.GONE);
        rtBar.addView(rtProgress);
        root.addView(rtBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        rtPresenter = new RtLivePlayPresenter(this, rtPreview);
    }

    private ImageView addButton(int icon) {
        ImageView b = new ImageView(this);
        b.setImageResource(icon);
        b.setOnClickListener(this);
        rtBar.addView(b);
        return b;
    }

    /** Hides the kit's own bar, for a screen that shows its own buttons. */
    protected void hideUI() {
        rtBar.setVisibility(View.GONE);
    }

    @Override
    public void OnServiceConnected() {
        rtPresenter.start();
    }

    @Override
    protected void onDestroy() {
        rtPresenter.stop();
        super.onDestroy();
    }

    /** The kit's two buttons: a picture (to the drone's card when it has one), and 3D split. */
    @Override
    public void onClick(View v) {
        if (v == rtBtnTakePic) {
            if (rtPresenter.isHaveSDCard()) {
                rtPresenter.takePicToCard();
            } else {
                rtPresenter.takePicToPhone();
            }
        } else if (v == rtBtnSplitScreen) {
            rtPreview.setSplit(!rtPreview.isSplit());
        }
    }

    /** The stream is being loaded: before connecting, and again after a drop. */
    public void callBack_loading() {
        rtProgress.setVisibility(View.VISIBLE);
    }

    /** The first frame of a connection came. */
    public void callBack_loadEnd(boolean isSuccess) {
        rtProgress.setVisibility(View.GONE);
    }

    /** A message the drone sent. */
    public void callBack_rvsData(byte[] result, int type) {
    }

    /** The drone's card took a picture, or failed to. */
    public void callBack_setTakePicState(boolean state) {
    }

    /** The drone answered a recording request: whether it could, and whether it now records. */
    public void callBack_setRecordState(boolean isSuccess, boolean status) {
    }

    /** The drone's status with a card in it: whether the card is recording. */
    public void callBack_isSDCardRecord(boolean isRecordOn) {
    }

    /** One more frame saved while recording to the phone; called on the stream's thread. */
    public void callBack_getSaveFrameCount(int saveFrameCount) {
    }
}
