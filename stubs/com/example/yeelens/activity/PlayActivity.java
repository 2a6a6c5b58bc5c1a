// Stand-in for the yeelens camera kit (outside code that can't be had here).
package com.example.yeelens.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.yeelens.network.DeviceUtils;

import drone.FramePreview;

/**
 * The kit's live screen, laid out in code: {@link #layout_preview} holds the drone's picture and
 * a subclass adds its controls on top. From start to stop it shows the drone's stream and calls
 * its hooks on the main thread: {@link #loading()} while the stream (re)loads, {@link #loadEnd()}
 * when its first frame shows, {@link #snapSucc()} when a photo was saved.
 */
public class PlayActivity extends Activity implements View.OnClickListener {

    /** Holds the picture; the screen's overlay goes on top of it. */
    protected ViewGroup layout_preview;
    /** The picture is split for 3D glasses (kept by the screen). */
    protected boolean is3Dmode;
    /** The picture's turn last asked of the drone: 0 upright, 1 turned. */
    protected byte mRevState;
    private FramePreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new FramePreview(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(preview, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout_preview = root;
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DeviceUtils.open(this, preview);
    }

    @Override
    protected void onStop() {
        DeviceUtils.close(this);
        super.onStop();
    }

    /** The kit's own layout has no buttons. */
    @Override
    public void onClick(View v) {
    }

    public void loading() {
    }

    public void loadEnd() {
    }

    public void snapSucc() {
    }
}
