/*
 * Second step of the picker: depending on the boolean "isLocal" extra it shows either the local or
 * the remote pair of photo/video buttons. Every photo button opens RtFilePhoneImageActivity and
 * every video button opens RtFilePhoneVideoActivity. It inflates the same layout as
 * FileFromPickActivity, and its finish reopens HomeActivity for activityName "rt".
 */
package com.belveza.yeeplane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.belveza.yeeplane.R;
import com.runtop.ui.fileui.RtFilePhoneImageActivity;
import com.runtop.ui.fileui.RtFilePhoneVideoActivity;

public class FileMediaPickActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivLocalVideo;
    private ImageView ivLocalPhoto;
    private ImageView ivRemoteVideo;
    private ImageView ivRemotePhoto;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化界面
        setContentView(R.layout.activity_file_pick);
        initView();
        initData();
        initEvent();
    }

    /**
     * 初始化view
     */
    private void initView() {
        back = findViewById(R.id.back);
        ivLocalVideo = findViewById(R.id.iv_local_video);
        ivLocalPhoto = findViewById(R.id.iv_local_photo);
        ivRemoteVideo = findViewById(R.id.iv_remote_video);
        ivRemotePhoto = findViewById(R.id.iv_remote_photo);
        // A missing key reads as false: HomeActivity sends only activityName, so opening from
        // there shows the remote buttons. getExtras() is dereferenced directly, so the launching
        // intent has to carry at least one extra.
        boolean isLocal = getIntent().getExtras().getBoolean("isLocal");
        // 如果不是本地, 隐藏 ivLocalVideo 和 ivLocalPhoto, 显示远程按钮

        if (!isLocal) {
            ivLocalPhoto.setVisibility(ImageView.GONE);
            ivLocalVideo.setVisibility(ImageView.GONE);
            ivRemotePhoto.setVisibility(ImageView.VISIBLE);
            ivRemoteVideo.setVisibility(ImageView.VISIBLE);
        }
    }

    private void initEvent() {
    }

    /**
     * 初始化各种监听
     */
    private void initData() {
        back.setOnClickListener(this);
        ivLocalVideo.setOnClickListener(this);
        ivLocalPhoto.setOnClickListener(this);
        ivRemoteVideo.setOnClickListener(this);
        ivRemotePhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back
            case R.id.back:
                finish();
                break;
            // 进入图片列表
            case R.id.iv_remote_photo:
            // Remote and local buttons share one target, and the list screens are started without
            // extras, so they get no sign of which button was used.
            case R.id.iv_local_photo:
                Intent intentPhoto = new Intent(this, RtFilePhoneImageActivity.class);
                startActivity(intentPhoto);
                break;
            // 进入视频列表
            case R.id.iv_remote_video:
            case R.id.iv_local_video:
                Intent intentVideo = new Intent(this, RtFilePhoneVideoActivity.class);
                startActivity(intentVideo);
                break;
        }
    }

    @Override
    public void finish() {
        // Same return rule as FileFromPickActivity: only an intent with activityName "rt" reopens
        // HomeActivity after this screen closes.
        super.finish();
        String activityName = getIntent().getStringExtra("activityName");
        if (activityName != null && activityName.equals("rt")) {
            startActivity(new Intent(this, HomeActivity.class));
        }
    }
}
