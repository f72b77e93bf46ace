// Stand-in for the Getui push SDK's PushService (a push server's client): a plain Service that the
// app's subclass runs. What the push server sends reaches the app through deliver, which hands the
// payload to the app as a broadcast of ACTION_RECEIVE_MESSAGE while the service runs.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    public static final String ACTION_RECEIVE_MESSAGE = "com.igexin.sdk.action.RECEIVE_MESSAGE";
    public static final String EXTRA_PAYLOAD = "payload";
    private static PushService running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        running = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A message from the push server; false when no push service runs to take it.
     */
    public static boolean deliver(byte[] payload) {
        if (running == null) {
            return false;
        }
        running.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(running.getPackageName()).putExtra(EXTRA_PAYLOAD, payload));
        return true;
    }
}
