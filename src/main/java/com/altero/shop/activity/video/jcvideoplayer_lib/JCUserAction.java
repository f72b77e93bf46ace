/*
 * Each event carries the action code, the video url, the screen mode and any extra values.
 */
package com.altero.shop.activity.video.jcvideoplayer_lib;

/**
 * 播放器上用户操作的回调，type为操作码（见JCUserActionStandard）
 */
public interface JCUserAction {

    void onEvent(int type, String url, int screen, Object... objects);
}
