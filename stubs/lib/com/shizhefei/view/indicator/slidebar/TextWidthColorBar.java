// Stand-in for ViewPagerIndicator's TextWidthColorBar: a solid bar of the given colour and height
// (px), as wide as the tab's text.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;

public class TextWidthColorBar implements ScrollBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;

    public TextWidthColorBar(Context context, Indicator indicator, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public int getWidth(View tab) {
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            return (int) textView.getPaint().measureText(textView.getText().toString());
        }
        return tab.getWidth();
    }

    @Override
    public void draw(Canvas canvas, float centerX, float width, int bottom) {
        canvas.drawRect(centerX - width / 2, bottom - height, centerX + width / 2, bottom, paint);
    }
}
