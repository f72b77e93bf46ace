/*
 * Draws a pill-shaped on/off switch that flips on click and tells its listener the new state.
 * setSwitchOn changes the state quietly, for code that restores a saved value.
 */
package com.altero.shop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.altero.shop.R;

/**
 * 开关：点击切换，开为绿色底、滑块在右，关为灰色底、滑块在左
 */
public class SlipSwitch extends View {

    public interface OnSwitchListener {
        void onSwitched(boolean isSwitchOn);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean switchOn;
    private OnSwitchListener onSwitchListener;

    public SlipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view accept taps, so they reach performClick.
        setClickable(true);
    }

    /**
     * 只改变显示的状态，不通知监听
     */
    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
        invalidate();
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    @Override
    public boolean performClick() {
        // Flips the state first, so the listener gets the new value; super then runs any
        // OnClickListener and the accessibility click handling.
        setSwitchOn(!switchOn);
        if (onSwitchListener != null) {
            onSwitchListener.onSwitched(switchOn);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 52 × 30 dp; resolveSize keeps an exact size and caps the default at an
        // AT_MOST limit. Example: at density 2 under wrap_content, the switch is 104 × 60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height sets the corner radius, so both ends of the track are semicircles.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(getResources().getColor(switchOn ? R.color.green_dark_color : R.color.gray_color));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // Example: at 104 × 60 the radius is 30, the "on" thumb is centred at x 74, and the thumb
        // radius is 24, leaving a 6 px rim.
        canvas.drawCircle(switchOn ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
    }
}
