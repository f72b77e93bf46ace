// Stand-in for the Getui push SDK's PushService (a push server's client): a plain Service that
// receives nothing, so the app's subclass can be started and run.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
