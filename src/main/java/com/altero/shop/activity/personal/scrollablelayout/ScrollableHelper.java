/*
 * Holds only ScrollableContainer, through which a fragment hands out the view whose scrolling the
 * header layout follows.
 */
package com.altero.shop.activity.personal.scrollablelayout;

import android.view.View;

/**
 * 可滚动头部布局里的列表部分
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }
}
