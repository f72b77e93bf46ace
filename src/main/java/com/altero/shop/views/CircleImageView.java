/*
 * Clips the image drawing to the largest circle centred in the view.
 */
package com.altero.shop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的ImageView：图片只画在以控件中心为圆心的内切圆里
 */
public class CircleImageView extends ImageView {

    private final Path circle = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // Example: a 100×60 view clips to a circle at (50, 30) with radius 30. The path is rebuilt
        // on each draw, so it follows size changes.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        // Restoring removes the clip for anything drawn afterwards.
        canvas.restore();
    }
}
