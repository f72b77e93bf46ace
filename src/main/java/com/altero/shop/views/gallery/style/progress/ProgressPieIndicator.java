/*
 * Shows load progress as a white ring in the centre of each page, filled clockwise from the top by
 * a wedge that grows with the percentage. Views are kept by page position. attach replaces any
 * earlier view, onProgress redraws it and onFinish removes it.
 */
package com.altero.shop.views.gallery.style.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.altero.shop.views.gallery.style.IProgressIndicator;

/**
 * 饼状进度：白色圆圈里按进度填满扇形，显示在页面中央
 */
public class ProgressPieIndicator implements IProgressIndicator {

    private final SparseArray<PieView> pies = new SparseArray<>();

    @Override
    public void attach(int position, FrameLayout parent) {
        onFinish(position);
        PieView pie = new PieView(parent.getContext());
        int size = (int) (50 * parent.getResources().getDisplayMetrics().density);
        parent.addView(pie, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        pies.put(position, pie);
    }

    @Override
    public void onProgress(int position, int progress) {
        PieView pie = pies.get(position);
        if (pie != null) {
            pie.progress = progress;
            // progress is read only in onDraw, so the view must be redrawn to show the new value.
            pie.invalidate();
        }
    }

    @Override
    public void onFinish(int position) {
        PieView pie = pies.get(position);
        if (pie != null) {
            ((FrameLayout) pie.getParent()).removeView(pie);
            pies.remove(position);
        }
    }

    private static class PieView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private int progress;

        PieView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // At density 2 the stroke is 4px and the view 100px: the ring has radius 46px about
            // the centre, and the wedge fills the box from 8 to 92, leaving a gap inside the ring.
            float inset = paint.getStrokeWidth() * 2;
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // One Paint serves both shapes, so its style is set before each draw.
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - paint.getStrokeWidth(), paint);
            paint.setStyle(Paint.Style.FILL);
            // Starts at -90 degrees, the top, and sweeps 3.6 degrees per percent: 25 gives 90
            // degrees and 100 a full circle.
            canvas.drawArc(oval, -90, progress * 3.6f, true, paint);
        }
    }
}
