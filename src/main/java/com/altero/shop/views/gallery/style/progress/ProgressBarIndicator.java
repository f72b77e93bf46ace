/*
 * Puts a 160dp horizontal bar, scaled 0 to 100, in the centre of each loading page and removes it
 * when that page's load ends. Bars are kept by page position, so several pages can load at once.
 */
package com.altero.shop.views.gallery.style.progress;

import android.view.Gravity;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.altero.shop.views.gallery.style.IProgressIndicator;

/**
 * 横条进度，显示在页面中央
 */
public class ProgressBarIndicator implements IProgressIndicator {

    private final SparseArray<ProgressBar> bars = new SparseArray<>();

    @Override
    public void attach(int position, FrameLayout parent) {
        // Drops any bar left for this position first, so a page never holds two.
        onFinish(position);
        ProgressBar bar = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        int width = (int) (160 * parent.getResources().getDisplayMetrics().density);
        parent.addView(bar, new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bars.put(position, bar);
    }

    @Override
    public void onProgress(int position, int progress) {
        // Calls for a position with no bar, before attach or after onFinish, do nothing.
        ProgressBar bar = bars.get(position);
        if (bar != null) {
            bar.setProgress(progress);
        }
    }

    @Override
    public void onFinish(int position) {
        ProgressBar bar = bars.get(position);
        if (bar != null) {
            ((FrameLayout) bar.getParent()).removeView(bar);
            bars.remove(position);
        }
    }
}
