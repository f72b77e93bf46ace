/*
 * Changes the notification setting of one IM conversation through RongIM and shows the user a
 * message only when the change fails.
 */
package com.altero.shop.rongcloud.server.utils;

import android.content.Context;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Settings of an IM conversation.
 */
public class OperationRong {

    /**
     * Turns the conversation's notifications off (disable) or on again.
     */
    public static void setConverstionNotif(final Context context, Conversation.ConversationType type, String targetId, boolean disable) {
        // The call is asynchronous. Success does nothing, and on error a short toast is shown
        // through the given context, so the callback holds that context until it runs.
        RongIM.getInstance().setConversationNotificationStatus(type, targetId,
                disable ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus status) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
