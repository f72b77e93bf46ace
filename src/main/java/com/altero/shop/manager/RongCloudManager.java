package com.altero.shop.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.altero.shop.bean.RemindPushBean;
import com.altero.shop.rongcloud.server.broadcast.BroadcastManager;
import com.altero.shop.tools.EaseNotifier;
import com.altero.shop.tools.JsonUtil;
import com.igexin.sdk.PushService;

import java.util.HashMap;

/**
 * 未读数：好友申请、系统通知、评论、赞。推送消息 {"type":"apply"|"notice"} 或 RemindPushBean 的字段，
 * 加上 title/body；每条都经 EaseNotifier 提醒，并以广播 received_cmdmessage 通知界面刷新
 */
public class RongCloudManager {

    private final ITopicApplication app;
    private final EaseNotifier notifier;
    private int applyCount;
    private int noticeCount;
    private int commentCount;
    private int praiseCount;

    public RongCloudManager(ITopicApplication app) {
        this.app = app;
        notifier = new EaseNotifier(app);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPushMessage(new String(intent.getByteArrayExtra(PushService.EXTRA_PAYLOAD)));
            }
        };
        IntentFilter filter = new IntentFilter(PushService.ACTION_RECEIVE_MESSAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    @SuppressWarnings("unchecked")
    private void onPushMessage(String payload) {
        HashMap<String, String> map = JsonUtil.getObject(payload, HashMap.class);
        RemindPushBean remind = JsonUtil.getObject(payload, RemindPushBean.class);
        if (map == null || remind == null) {
            return;
        }
        if ("apply".equals(map.get("type"))) {
            applyCount++;
            app.getFollowManager().notityBuddyRemindCount();
        } else if ("notice".equals(map.get("type"))) {
            noticeCount++;
        } else if (remind.getRemindType() == RemindPushBean.REMIND_TYPE_COMMENT) {
            commentCount++;
        } else if (remind.getRemindType() == RemindPushBean.REMIND_TYPE_PRAISE) {
            praiseCount++;
        }
        BroadcastManager.getInstance(app).sendBroadcast("received_cmdmessage");
        notifier.onNewMsg(map);
    }

    public int getApplyCount() {
        return applyCount;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void readAllApply() {
        applyCount = 0;
    }

    public void readAllNotice() {
        noticeCount = 0;
    }

    public void readAllComment() {
        commentCount = 0;
    }

    public void readAllPraise() {
        praiseCount = 0;
    }
}
