/*
 * Offers the first step of a two-level media picker: two scaled image buttons choose between the
 * card listing and the phone listing, and each opens FileMediaPickActivity with an "isLocal" flag,
 * while the back view closes the screen. The sound preference is read once in initData, and
 * SoundPlayUtils is initialised only when that preference is on, which is also the only case in
 * which playVoice plays the ding. Closing through finish returns to HomeActivity when the
 * launching intent carried activityName "rt".
 */
package com.belveza.yeeplane.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.utils.SaveData;
import com.belveza.yeeplane.utils.SoundPlayUtils;

public class FileFromPickActivity extends Activity implements View.OnClickListener {

    private ImageView sdCard;
    private ImageView folder;
    private ImageView back;
    /**
     * Snapshot of SaveData.getRing() taken in initData; a change made elsewhere while this screen
     * stays open is not seen here.
     */
    private boolean isRing;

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
        sdCard = findViewById(R.id.iv_local_photo);
        folder = findViewById(R.id.iv_local_video);
        folder.setImageResource(R.mipmap.btn_local);
        sdCard.setImageResource(R.mipmap.btn_card);
        folder.setScaleX(0.7f);
        folder.setScaleY(0.7f);
        sdCard.setScaleX(0.7f);
        sdCard.setScaleY(0.7f);

    }

    private void initEvent() {
    }

    /**
     * 初始化各种监听
     */
    private void initData() {
        back.setOnClickListener(this);
        folder.setOnClickListener(this);
        sdCard.setOnClickListener(this);

        isRing = SaveData.getRing();
        if (isRing) {
            SoundPlayUtils.init(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back
            case R.id.back:
                playVoice();
                finish();
                break;
            // 进入远程图片列表
            case R.id.iv_local_photo:
                // The view with id iv_local_photo shows the card image set in initView, so it
                // opens the next picker with isLocal false, and there the remote buttons are
                // shown.
                Intent intentVideo = new Intent(this, FileMediaPickActivity.class);
                intentVideo.putExtra("isLocal", false);
                startActivity(intentVideo);
                playVoice();
                break;
            // 进入本地图片列表
            case R.id.iv_local_video:
                Intent intentPhoto = new Intent(this, FileMediaPickActivity.class);
                intentPhoto.putExtra("isLocal", true);
                startActivity(intentPhoto);
                playVoice();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The back view also exits through finish, so every way out checks this extra; a missing
        // extra leaves the back stack as it is.
        String activityName = getIntent().getStringExtra("activityName");
        if (activityName != null && activityName.equals("rt")) {
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    /**
     * 播放音效
     */
    private void playVoice() {
        if (isRing) {
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
        }
    }

}
