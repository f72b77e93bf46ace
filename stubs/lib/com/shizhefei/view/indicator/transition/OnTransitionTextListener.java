// Stand-in for ViewPagerIndicator's OnTransitionTextListener: gives a tab that is a TextView the
// selected or the unselected text colour and size.
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {
    private int selectColor;
    private int unSelectColor;
    private float selectSize;
    private float unSelectSize;

    public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /** Sizes in sp. */
    public OnTransitionTextListener setSize(float selectSize, float unSelectSize) {
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        return this;
    }

    public void onTransition(View tab, boolean selected) {
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            textView.setTextColor(selected ? selectColor : unSelectColor);
            textView.setTextSize(selected ? selectSize : unSelectSize);
        }
    }
}
