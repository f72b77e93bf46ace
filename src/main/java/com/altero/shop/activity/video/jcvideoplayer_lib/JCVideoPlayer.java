/*
 * Wraps one VideoView per player and keeps the playing one in a static field, so startVideo on any
 * instance first stops the previous one through releaseAllVideos. Subclasses react through the
 * onStatePlaying and onStateStopped hooks.
 */
package com.altero.shop.activity.video.jcvideoplayer_lib;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * 视频播放器：平台的VideoView。同一时刻只有一个播放器在播放，新开始的会停掉上一个
 */
public abstract class JCVideoPlayer extends FrameLayout {
    /**
     * Shared by all players; null when none is playing.
     */
    private static JCVideoPlayer playingPlayer;

    protected final VideoView videoView;
    protected String url;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * screen: 显示方式，0为普通；objects[0]为标题
     */
    public void setUp(String url, int screen, Object... objects) {
        // Only the url is kept here; screen and objects are left to subclasses.
        this.url = url;
    }

    public void startVideo() {
        // Stops whatever plays, this player included, before taking the slot and loading the url
        // again.
        releaseAllVideos();
        playingPlayer = this;
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        onStatePlaying();
    }

    protected void onStatePlaying() {
    }

    protected void onStateStopped() {
    }

    /**
     * 停掉正在播放的播放器
     */
    public static void releaseAllVideos() {
        if (playingPlayer != null) {
            playingPlayer.videoView.stopPlayback();
            playingPlayer.onStateStopped();
            playingPlayer = null;
        }
    }

    /**
     * 播放器自己处理了返回键时为true；这里的播放器没有自己的全屏或小窗可退，总是交给页面
     */
    public static boolean backPress() {
        return false;
    }
}
