/*
 * Sets or clears the status bar's dark-icon bit for an activity; the choice stays on the instance
 * until process applies it.
 */
package com.altero.shop.tools.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏文字和图标的颜色：light为true时用深色图标，适合浅色背景
 */
public class StatusBarUtils {

    private boolean lightStatusBar;

    /**
     * The activity passed here is not kept; process takes its own.
     */
    public static StatusBarUtils from(Activity activity) {
        return new StatusBarUtils();
    }

    public StatusBarUtils setLightStatusBar(boolean lightStatusBar) {
        this.lightStatusBar = lightStatusBar;
        return this;
    }

    public void process(Activity activity) {
        // The light status bar flag exists only from Android 6.0, and earlier versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only this one bit changes, and every other visibility flag is kept.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
