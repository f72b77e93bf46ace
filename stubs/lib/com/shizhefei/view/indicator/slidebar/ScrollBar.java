// Stand-in for ViewPagerIndicator's ScrollBar: the mark an Indicator draws under its current tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;
import android.view.View;

public interface ScrollBar {

    /** Width of the bar when it sits under this tab. */
    int getWidth(View tab);

    /** Draws the bar centred on centerX, with its lower edge at bottom. */
    void draw(Canvas canvas, float centerX, float width, int bottom);
}
