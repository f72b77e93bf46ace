/*
 * Counts a TextView's number up from 0 to the target over one second.
 */
package com.altero.shop.views;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * 数字从0逐渐增加到目标值的动画
 */
public class NumAnim {

    public static void startAnim(final TextView textView, int num) {
        // A negative num counts down from 0, and ofInt yields only whole numbers.
        ValueAnimator animator = ValueAnimator.ofInt(0, num);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame replaces the text, and the last frame shows exactly num.
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }
}
