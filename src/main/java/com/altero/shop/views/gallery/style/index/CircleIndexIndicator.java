/*
 * Draws one white 8dp dot per page in a row centred 30dp above the bottom of the parent. The
 * current page's dot stays opaque and the others fade. attach must run before onChange, since it
 * builds the row.
 */
package com.altero.shop.views.gallery.style.index;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.altero.shop.views.gallery.style.IIndexIndicator;

/**
 * 底部的圆点页码，当前页的圆点不透明，其余半透明
 */
public class CircleIndexIndicator implements IIndexIndicator {

    /**
     * Holds the dots in page order, so child i stands for page i.
     */
    private LinearLayout dots;

    @Override
    public void attach(FrameLayout parent, int count) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        dots = new LinearLayout(context);
        for (int i = 0; i < count; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.WHITE);
            View dot = new View(context);
            dot.setBackgroundDrawable(circle);
            // Sizes are in dp scaled by density: at density 2 each dot is 16px wide with 8px on
            // each side, so one dot starts 32px after the last.
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams((int) (8 * density), (int) (8 * density));
            dotParams.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            dots.addView(dot, dotParams);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (30 * density);
        parent.addView(dots, params);
    }

    @Override
    public void onChange(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // A position outside 0..count-1 matches no dot and leaves every dot at 0.4.
            dots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }
}
