/*
 * Shows an adapter's items in a white, focusable popup list that closes on an outside touch.
 * create must run before show, because it measures the list to fix the popup's size. show uses
 * that size to choose between opening above or below the anchor.
 */
package com.altero.shop.views.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 列表弹窗：锚点视图上方（DIRECTION_TOP 且放得下时）或下方显示 adapter 的各项
 */
public class QMUIListPopup extends PopupWindow {

    public static final int DIRECTION_TOP = 0;
    public static final int ANIM_GROW_FROM_CENTER = 3;

    private final Context context;
    private final BaseAdapter adapter;
    private int direction;

    public QMUIListPopup(Context context, int direction, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.direction = direction;
        this.adapter = adapter;
    }

    /**
     * 宽 width，高随内容但不超过 maxHeight
     */
    public void create(int width, int maxHeight, AdapterView.OnItemClickListener onItemClickListener) {
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Measures at the exact width with maxHeight as a ceiling, so short lists take their own
        // height and longer ones are capped and scroll.
        listView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        setContentView(listView);
        setWidth(width);
        setHeight(listView.getMeasuredHeight());
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setAnimStyle(int animStyle) {
        // Any other value gives -1, the platform's default popup animation.
        setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog : -1);
    }

    public void setPreferredDirection(int direction) {
        this.direction = direction;
    }

    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Opens above only when the space from the screen top to the anchor's top can hold the
        // popup, and otherwise drops below.
        if (direction == DIRECTION_TOP && location[1] >= getHeight()) {
            // With the anchor at y 500 and 40 high, and a popup 300 high, the drop-down spot 540
            // moves by -340 to 200, so the popup ends at the anchor's top.
            showAsDropDown(anchor, 0, -anchor.getHeight() - getHeight());
        } else {
            showAsDropDown(anchor);
        }
    }
}
