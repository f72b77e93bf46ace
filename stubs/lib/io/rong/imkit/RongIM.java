// Stand-in for RongCloud's IMKit (a chat server and its screens). Everything lives in memory for this
// process: connect takes the user id from the token (the part before the first ':', or all of it),
// user and group info caches filled by refresh*Cache or by the app's providers, per-conversation
// notification status, and the text messages typed this session in ConversationActivity, which
// startPrivateChat/startGroupChat open. getConversationList() gives the conversations that have
// messages, most recent first. Callbacks arrive on the main thread.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static GroupInfoProvider groupInfoProvider;
    private static boolean cacheUserInfo;
    private static boolean cacheGroupInfo;

    private String currentUserId;
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<String, Group> groupInfoCache = new HashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private final Map<String, List<String>> messages = new HashMap<>();
    // Insertion order is the order of the latest message: the last entry is the most recent.
    private final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();
    ConversationActivity shownConversation;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        groupInfoProvider = provider;
        cacheGroupInfo = isCacheGroupInfo;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                    return;
                }
                // Any non-empty token succeeds here, with no server check. The SDK instead sends
                // the token to the RongCloud server, which rejects a bad one through
                // onTokenIncorrect or onError and supplies the user id.
                int colon = token.indexOf(':');
                String userId = colon >= 0 ? token.substring(0, colon) : token;
                synchronized (instance) {
                    // Switching users throws away the previous user's conversations, statuses and
                    // messages for good. The SDK keeps each user's messages in an on-device
                    // database that survives reconnects and restarts.
                    if (!userId.equals(instance.currentUserId)) {
                        instance.notificationStatus.clear();
                        instance.messages.clear();
                        instance.conversations.clear();
                    }
                    instance.currentUserId = userId;
                }
                callback.onSuccess(userId);
            }
        });
    }

    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : conversations.values()) {
            list.add(0, conversation);
        }
        return list;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        synchronized (this) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
        showAgain();
    }

    public void refreshGroupInfoCache(Group group) {
        synchronized (this) {
            groupInfoCache.put(group.getId(), group);
        }
        showAgain();
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status;
        synchronized (this) {
            status = notificationStatus.get(key(type, targetId));
        }
        answer(callback, status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            notificationStatus.put(key(type, targetId), status);
        }
        answer(callback, status);
    }

    /**
     * Answers null when the conversation has no messages.
     */
    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        Conversation conversation;
        synchronized (this) {
            conversation = conversations.get(key(type, targetId));
        }
        answer(callback, conversation);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        synchronized (this) {
            messages.remove(key(type, targetId));
            conversations.remove(key(type, targetId));
        }
        answer(callback, true);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId)) != null;
        }
        answer(callback, removed);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Intent intent = new Intent(context, ConversationActivity.class)
                .putExtra(ConversationActivity.EXTRA_TYPE, type.name())
                .putExtra(ConversationActivity.EXTRA_TARGET_ID, targetId)
                .putExtra(ConversationActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    synchronized List<String> getMessages(Conversation.ConversationType type, String targetId) {
        List<String> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    synchronized void sendText(Conversation.ConversationType type, String targetId, String title, String text) {
        String key = key(type, targetId);
        List<String> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(text);
        conversations.remove(key);
        conversations.put(key, new Conversation(type, targetId, title, text));
    }

    UserInfo findUserInfo(String userId) {
        synchronized (this) {
            if (userInfoCache.containsKey(userId)) {
                return userInfoCache.get(userId);
            }
        }
        UserInfo userInfo = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (userInfo != null && cacheUserInfo) {
            synchronized (this) {
                userInfoCache.put(userId, userInfo);
            }
        }
        return userInfo;
    }

    Group findGroupInfo(String groupId) {
        synchronized (this) {
            if (groupInfoCache.containsKey(groupId)) {
                return groupInfoCache.get(groupId);
            }
        }
        Group group = groupInfoProvider == null ? null : groupInfoProvider.getGroupInfo(groupId);
        if (group != null && cacheGroupInfo) {
            synchronized (this) {
                groupInfoCache.put(groupId, group);
            }
        }
        return group;
    }

    private void showAgain() {
        post(new Runnable() {
            @Override
            public void run() {
                if (shownConversation != null) {
                    shownConversation.showTarget();
                }
            }
        });
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    /**
     * Every result here ends in onSuccess, and a null callback is skipped. The SDK can instead
     * call onError with an error code.
     */
    private static <T> void answer(final RongIMClient.ResultCallback<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
