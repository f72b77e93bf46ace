/*
 * Contract for per-page loading progress in the image viewer, keyed by page position from attach
 * through onProgress to onFinish.
 */
package com.altero.shop.views.gallery.style;

import android.widget.FrameLayout;

/**
 * 图片浏览器里每一页大图的加载进度
 */
public interface IProgressIndicator {

    /**
     * 开始加载第position页，把进度显示在该页的布局parent上
     */
    void attach(int position, FrameLayout parent);

    /**
     * progress为0到100
     */
    void onProgress(int position, int progress);

    void onFinish(int position);
}
