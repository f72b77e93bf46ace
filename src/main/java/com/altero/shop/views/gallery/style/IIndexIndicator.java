/*
 * Contract for the image viewer's page indicator: attach adds it, and onChange reports the current
 * page.
 */
package com.altero.shop.views.gallery.style;

import android.widget.FrameLayout;

/**
 * 图片浏览器的页码指示器
 */
public interface IIndexIndicator {

    /**
     * 把指示器加到浏览器的根布局上，count为图片总数
     */
    void attach(FrameLayout parent, int count);

    void onChange(int position);
}
