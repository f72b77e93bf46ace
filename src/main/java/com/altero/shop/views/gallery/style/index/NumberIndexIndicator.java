/*
 * Shows the page number as "current/total" in white 16sp text, centred 30dp below the parent's
 * top. attach stores the total and must run before onChange.
 */
package com.altero.shop.views.gallery.style.index;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altero.shop.views.gallery.style.IIndexIndicator;

/**
 * 顶部的数字页码，如 2/5
 */
public class NumberIndexIndicator implements IIndexIndicator {

    private TextView indexView;
    private int count;

    @Override
    public void attach(FrameLayout parent, int count) {
        this.count = count;
        indexView = new TextView(parent.getContext());
        indexView.setTextColor(Color.WHITE);
        indexView.setTextSize(16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (int) (30 * parent.getResources().getDisplayMetrics().density);
        parent.addView(indexView, params);
    }

    @Override
    public void onChange(int position) {
        // Positions count from zero, so position 1 of 5 reads "2/5".
        indexView.setText((position + 1) + "/" + count);
    }
}
