/*
 * Plays one video in a full-screen player, taking the stream address from the "videourl" extra and
 * the thumbnail from the "cover" extra. onCreate inflates the layout and configures the player,
 * which starts playing at once. onPause releases every player through the static
 * JCVideoPlayer.releaseAllVideos, and the back key is offered to the player before the activity
 * handles it.
 */
package com.altero.shop.activity.topic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.activity.video.jcvideoplayer_lib.JCVideoPlayer;
import com.altero.shop.activity.video.jcvideoplayer_lib.JCVideoPlayerStandard;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.tools.imageloader.GlideLoaderUtil;

/**
 * 全屏播放视频
 */

public class VideoFullActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full);
        initView();
        initListener();
    }


    private void initView() {
        initProgressDialog();

        String videourl = getIntent().getStringExtra("videourl");
        JCVideoPlayerStandard videoplayer = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        videoplayer.setUp(videourl, 0, " ");
        // The player's own back button is shown and wired to finish(), so the screen can be left
        // without the hardware key.
        videoplayer.backButton.setVisibility(View.VISIBLE);
        GlideLoaderUtil.getInstance().loadImage(ValueUtil.getQiniuUrlByFileName(getIntent().getStringExtra("cover"), false), R.drawable.gray_rect, videoplayer.thumbImageView);
        videoplayer.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoplayer.startVideo();
    }


    private void initListener() {

    }

    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the player consumes the back press, super.onKeyDown is skipped, so that press does
        // not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && JCVideoPlayer.backPress()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
