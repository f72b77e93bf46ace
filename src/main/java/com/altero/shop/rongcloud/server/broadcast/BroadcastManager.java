/*
 * Wraps the support library's in-process broadcast manager, so receivers register by a single
 * action string and senders fire that action, optionally with one int extra.
 */
package com.altero.shop.rongcloud.server.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts inside the app by action name (the support library's LocalBroadcastManager).
 */
public class BroadcastManager {

    private final LocalBroadcastManager localBroadcastManager;

    private BroadcastManager(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * Each call creates a new wrapper, but all of them reach the same process-wide
     * LocalBroadcastManager, so a receiver added through one can be removed through another.
     */
    public static BroadcastManager getInstance(Context context) {
        return new BroadcastManager(context);
    }

    public void addAction(String action, BroadcastReceiver receiver) {
        localBroadcastManager.registerReceiver(receiver, new IntentFilter(action));
    }

    public void removeAction(BroadcastReceiver receiver) {
        localBroadcastManager.unregisterReceiver(receiver);
    }

    public void sendBroadcast(String action) {
        localBroadcastManager.sendBroadcast(new Intent(action));
    }

    public void sendBroadcast(String action, String key, int value) {
        localBroadcastManager.sendBroadcast(new Intent(action).putExtra(key, value));
    }
}
