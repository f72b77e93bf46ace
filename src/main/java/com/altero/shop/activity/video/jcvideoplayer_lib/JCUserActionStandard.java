/*
 * Adds two int action codes, 101 and 102, to those JCUserAction declares.
 */
package com.altero.shop.activity.video.jcvideoplayer_lib;

public interface JCUserActionStandard extends JCUserAction {
    int ON_CLICK_START_THUMB = 101;//点击开始
    int ON_CLICK_BLANK = 102;//点击空白
}
