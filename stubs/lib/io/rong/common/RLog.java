// Stand-in for RongCloud's RLog (the IM SDK's logger): writes to android.util.Log.
package io.rong.common;

import android.util.Log;

public class RLog {
    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }
}
