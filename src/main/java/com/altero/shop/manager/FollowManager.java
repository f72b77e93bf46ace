/*
 * Keeps two listener registries, one for follow-state changes and one for buddy-list changes, and
 * loads the buddy list from the server into the local database. requireBuddyListFromNet checks a
 * per-user flag in the "BUDDY" preferences, requests the list by user id, stores the items through
 * DBReq, tells buddy listeners, then sets the flag so later non-forced calls skip the request.
 */
package com.altero.shop.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.altero.shop.bean.BuddyListResponse;
import com.altero.shop.bean.IntResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.DBReq;
import com.altero.shop.tools.OkHttpHelper;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * 关注/好友逻辑
 */
public class FollowManager {

    /**
     * Relationship codes; EACH is 3, which equals MY_FOLLOWING (1) OR MY_FANS (2) bitwise.
     */
    public static final int NONE = 0;
    public static final int MY_FOLLOWING = 1;
    public static final int MY_FANS = 2;
    public static final int EACH = 3;
    private ITopicApplication mContext;
    /**
     * Listeners are called in registration order, and each appears once because the add methods
     * check contains first.
     */
    private ArrayList<FollowListener> followListenerList;
    private ArrayList<BuddyListener> buddyListenerList;

    /**
     * 关注管理
     */
    public FollowManager(ITopicApplication mContext) {
        this.mContext = mContext;
        followListenerList = new ArrayList<>();
        buddyListenerList = new ArrayList<>();
    }

    /**
     * 添加关注/取消关注状态变化的监听
     */
    public void addFollowListener(FollowListener followListener) {
        // A null listener is ignored, and contains uses equals, so adding an equal listener twice
        // stores it only once.
        if (null == followListener) return;
        if (!followListenerList.contains(followListener)) {
            followListenerList.add(followListener);
        }
    }

    /**
     * 删除关注/取消关注状态变化的监听
     */
    public void removeFollowListener(FollowListener followListener) {
        if (null == followListener) return;
        if (followListenerList.contains(followListener)) {
            followListenerList.remove(followListener);
        }
    }

    /**
     * 从网络获取好友列表并存入本地，force 为 false 时已加载过则跳过
     */
    public void requireBuddyListFromNet(boolean force) {
        // The flag key includes the user id, so each account is tracked apart, e.g. user "42" uses
        // key "BUDDY_HAD_LOAD_42"; passing force as true skips this check.
        if (!force && mContext.getSharedPreferences("BUDDY", Context.MODE_PRIVATE)
                .getBoolean("BUDDY_HAD_LOAD_" + mContext.getMyUserBeanManager().getUserId(), false)) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("userid", mContext.getMyUserBeanManager().getUserId());
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/buddy/getlist", params, new CompleteCallback<BuddyListResponse>(BuddyListResponse.class, mContext) {
            @Override
            public void onComplete(Response response, BuddyListResponse result) {
                // If the result is not a success, nothing is stored and the flag stays false, so
                // the next non-forced call requests again.
                if (result.isSuccess()) {
                    DBReq.getInstence(mContext).addBuddyBeanList(result.getData().getItems());
                    // Listeners are told after the database write, so they can read the new items.
                    notityBuddyChange();
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("BUDDY", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // The flag is set only after the items are saved; commit writes it at once.
                    edit.putBoolean("BUDDY_HAD_LOAD_" + mContext.getMyUserBeanManager().getUserId(), true);
                    edit.commit();

                }
            }
        });
    }

    /**
     * 添加好友变化的监听
     */
    public void addBuddyListener(BuddyListener buddyListener) {
        if (null == buddyListener) return;
        if (!buddyListenerList.contains(buddyListener)) {
            buddyListenerList.add(buddyListener);
        }
    }

    /**
     * 删除好友变化的监听
     */
    public void removeBuddyListener(BuddyListener buddyListener) {
        if (null == buddyListener) return;
        if (buddyListenerList.contains(buddyListener)) {
            buddyListenerList.remove(buddyListener);
        }
    }

    public void notityBuddyChange() {
        // A listener must not add or remove buddy listeners inside its callback, since changing
        // the ArrayList during this for-each throws ConcurrentModificationException.
        for (BuddyListener listener : buddyListenerList) {
            listener.onBuddyChanged();
        }
    }

    public void notityBuddyRemindCount() {
        for (BuddyListener listener : buddyListenerList) {
            listener.onBuddyRemindCountChanged();
        }
    }

    // 空实现
    public void followOnThread(String userId, String targetId) {
    }

    /**
     * Receives the server's IntResponse for a follow or unfollow request.
     */
    public interface FollowListener {
        void FollowChanged(IntResponse result);

    }

    public interface BuddyListener {
        void onBuddyChanged();//好友

        void onBuddyRemindCountChanged();
    }
}
