/*
 * A pull-to-refresh layout that uses the library's classic header.
 */
package com.altero.shop.views;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新布局，使用ultra-ptr自带的简单header（箭头、文字和上次更新时间）
 */
public class PtrSimpleFrameLayout extends PtrFrameLayout {

    public PtrSimpleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        setHeaderView(header);
        // Also registered as a UI handler, so the header follows the pull and refresh states.
        addPtrUIHandler(header);
    }
}
