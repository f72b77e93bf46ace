/*
 * Shakes a view sideways once with a short translate animation; with must be called before start.
 */
package com.altero.shop.views;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 左右抖动的提示动画：ShakeAnimation.create().with(view).start()
 */
public class ShakeAnimation {

    private View view;

    public static ShakeAnimation create() {
        return new ShakeAnimation();
    }

    public ShakeAnimation with(View view) {
        this.view = view;
        return this;
    }

    public void start() {
        // The amplitude is 10 dp in pixels, e.g. 30 px at density 3.
        TranslateAnimation animation = new TranslateAnimation(0, 10 * view.getResources().getDisplayMetrics().density, 0, 0);
        // CycleInterpolator(4) runs four sine cycles within the 500 ms, swinging both ways and
        // ending where the view started.
        animation.setInterpolator(new CycleInterpolator(4));
        animation.setDuration(500);
        view.startAnimation(animation);
    }
}
