/*
 * Keeps RongIM's user and group display info in step with a local greenDAO database and an HTTP
 * API. A static instance is made by init and then opened with openDB, which fetches four DAOs and
 * an in-memory user cache; code that uses a DAO checks it for null and skips the database step
 * until openDB has run and after closeDB. Lookups try memory, then the tables, then a network
 * request whose result goes into RongIM's caches instead of being returned. Sync methods delete
 * table rows before inserting the server's list. Portrait helpers fill empty avatars from the
 * cache, other tables or a generated default.
 */
package com.altero.shop.rongcloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.altero.shop.bean.GroupBean;
import com.altero.shop.bean.GroupListResponse;
import com.altero.shop.bean.HashMapListResponse;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.bean.SearchedMemberBean;
import com.altero.shop.bean.SearchedMemberListResponse;
import com.altero.shop.manager.ITopicApplication;
import com.altero.shop.rongcloud.db.BlackList;
import com.altero.shop.rongcloud.db.BlackListDao;
import com.altero.shop.rongcloud.db.DBManager;
import com.altero.shop.rongcloud.db.Friend;
import com.altero.shop.rongcloud.db.FriendDao;
import com.altero.shop.rongcloud.db.GroupMember;
import com.altero.shop.rongcloud.db.GroupMemberDao;
import com.altero.shop.rongcloud.db.Groups;
import com.altero.shop.rongcloud.db.GroupsDao;
import com.altero.shop.rongcloud.db.UserInfoBean;
import com.altero.shop.rongcloud.server.utils.NLog;
import com.altero.shop.rongcloud.server.utils.RongGenerate;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.LogUtil;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;

import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Singleton facade over the friend, group, group member and blacklist tables plus RongIM's user
 * and group caches; every network callback here runs later, after the calling method has already
 * returned.
 */
public class SealUserInfoManager {

    private static final String TAG = "SealUserInfoManager";
    /**
     * Set only by init; getInstance hands back whatever init stored last, or null if init was
     * never called.
     */
    private static SealUserInfoManager sInstance;
    private final ITopicApplication mContext;
    /**
     * User id to UserInfo, filled only by the two getPortrait helpers with generated avatars and
     * read by findUserInfoFromDBorService first; null outside an openDB/closeDB pair.
     */
    private LinkedHashMap<String, UserInfo> mUserInfoCache;
    /**
     * Groups built by the last non-empty insertGroupBeanListToDB call; reset to null by the
     * constructor and by closeDB.
     */
    private List<Groups> mGroupsList;
    /**
     * Null until openDB; the four DAO fields below are taken from its session and are cleared with
     * it.
     */
    private DBManager mDBManager;
    private FriendDao mFriendDao;
    private GroupsDao mGroupsDao;
    private GroupMemberDao mGroupMemberDao;
    private BlackListDao mBlackListDao;

    /**
     * Opens nothing; openDB must be called before any DAO field or the user cache is set.
     */
    public SealUserInfoManager(ITopicApplication context) {
        mContext = context;
        mGroupsList = null;
    }

    /**
     * Returns null before init has run, so callers that dereference it directly need init first.
     */
    public static SealUserInfoManager getInstance() {

        return sInstance;
    }

    /**
     * Each call replaces the previous instance, and the new one starts with no database open and
     * no cache.
     */
    public static void init(ITopicApplication context) {
        RLog.d(TAG, "SealUserInfoManager init");
        sInstance = new SealUserInfoManager(context);
    }

    public void openDB() {

        RLog.d(TAG, "SealUserInfoManager openDB");
        // Reopens only when there is no manager or it reports itself uninitialized, so repeated
        // calls on an open database keep the same DAOs and cache.
        if (mDBManager == null || !mDBManager.isInitialized()) {
            mDBManager = DBManager.init(mContext);
            mFriendDao = getFriendDao();
            mGroupsDao = getGroupsDao();
            mGroupMemberDao = getGroupMemberDao();
            mBlackListDao = getBlackListDao();
            // A fresh cache is made only on this reopen path, so entries gathered before a closeDB
            // are not carried over.
            mUserInfoCache = new LinkedHashMap<>();
        }
    }

    public void closeDB() {

        RLog.d(TAG, "SealUserInfoManager closeDB");
        // Uninit is called before the DAO references are dropped, so each DAO-using method falls
        // into its null branch after this.
        if (mDBManager != null) {
            mDBManager.uninit();
            mDBManager = null;
            mFriendDao = null;
            mGroupsDao = null;
            mGroupMemberDao = null;
            mBlackListDao = null;
        }
        if (mUserInfoCache != null) {
            mUserInfoCache.clear();
            mUserInfoCache = null;
        }
        // Cleared so a later insertGroupBeanListToDB builds a new list instead of exposing stale
        // groups.
        mGroupsList = null;
    }

    /**
     * Tries the memory cache, then the friend table, then the group member table, and on a miss in
     * all three starts a network request and returns null. Each synchronous hit is also pushed
     * into RongIM's user cache. For example, a user who is only in a group gets the first
     * GroupMember row's name and portrait; an unknown user yields null now and appears in RongIM's
     * cache only if the request succeeds.
     */
    public UserInfo findUserInfoFromDBorService(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        if (mUserInfoCache != null) {
            UserInfo userInfo = mUserInfoCache.get(userId);
            if (userInfo != null) {
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                NLog.d(TAG, "SealUserInfoManager getUserInfo from cache " + userId + " " + userInfo.getName() + " " + userInfo.getPortraitUri());
                return userInfo;
            }
        }
        Friend friend = getFriendByID(userId);
        if (friend != null) {
            // A friend's display name wins over the plain name whenever isExitsDisplayName is
            // true.
            UserInfo userInfo = new UserInfo(friend.getUserId(), friend.isExitsDisplayName() ? friend.getDisplayName() : friend.getName(), friend.getPortraitUri());
            NLog.d(TAG, "SealUserInfoManager getUserInfo from Friend db " + userId + " " + userInfo.getName() + " " + userInfo.getPortraitUri());
            RongIM.getInstance().refreshUserInfoCache(userInfo);
            return userInfo;
        }

        // One user can have a row in several groups; only the first row returned is used.
        List<GroupMember> groupMembers = getGroupMembersWithUserIdFromDB(userId);

        if (groupMembers != null && groupMembers.size() > 0) {
            UserInfo userInfo = new UserInfo(groupMembers.get(0).getUserId(), groupMembers.get(0).getName(), groupMembers.get(0).getPortraitUri());
            NLog.d(TAG, "SealUserInfoManager getUserInfo from GroupMember db " + userId + " " + userInfo.getName() + " " + userInfo.getPortraitUri());
            RongIM.getInstance().refreshUserInfoCache(userInfo);
            return userInfo;
        }

        // Only the target user id varies; the two fixed flags ask the same endpoint form each
        // time.
        HashMap<String, String> map = new HashMap<>();
        map.put("to_userid", userId);
        map.put("fullavatar", "1");
        map.put("simple", "1");

        OkHttpHelper.getInstance().get("http://203.0.113.10/api/user/profile", map, new CompleteCallback<HashMapResponse>(HashMapResponse.class, mContext) {
            @Override
            public void onComplete(Response response, HashMapResponse myResponse) {
                // An unsuccessful response is dropped silently, so the caller gets no signal
                // beyond the earlier null.
                if (myResponse.isSuccess()) {
                    if (RongIM.getInstance() != null) {
                        HashMap<String, String> item = myResponse.getData();
                        // A missing avatar key is turned into an empty Uri first, so the check
                        // below can swap in a generated avatar.
                        UserInfo user = new UserInfo(item.get("userid"), item.get("name"), Uri.parse(item.get("avatar") == null ? "" : item.get("avatar")));
                        if (TextUtils.isEmpty(item.get("avatar")))
                            user.setPortraitUri(Uri.parse(RongGenerate.generateDefaultAvatar(user.getName(), user.getUserId())));
                        NLog.d(TAG, "SealUserInfoManager getUserInfo from network " + user.getUserId() + " " + user.getName() + " " + user.getPortraitUri());
                        RongIM.getInstance().refreshUserInfoCache(user);
                    }

                }
            }
        });

        // The network path never fills the return value; callers must rely on RongIM's cache being
        // refreshed later.
        return null;
    }

    /**
     * Reads the groups table and, on a miss, asks the server and refreshes RongIM's group cache
     * from the reply without writing the group to the table, so the next call for the same id goes
     * to the network again.
     */
    public Group findGroupInfoFromDBorService(final String groupsId) {
        if (TextUtils.isEmpty(groupsId)) {
            return null;
        }
        Groups groups = getGroupsByID(groupsId);
        if (groups != null) {
            // Uses the stored portrait string as is; rows written through insertGroupsToDB or
            // insertGroupBeanListToDB already had an empty portrait replaced by a generated one.
            Group group = new Group(groupsId , groups.getName(), Uri.parse(groups.getPortraitUri()));
            RongIM.getInstance().refreshGroupInfoCache(group);
            NLog.d(TAG, "SealUserInfoManager getGroupInfo from db " + group.getId() + " " + group.getName() + " " + group.getPortraitUri());
            return group;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("groupid", groupsId);

        OkHttpHelper.getInstance().get("http://203.0.113.10/api/chat/groupdetail", map, new CompleteCallback<HashMapResponse>(HashMapResponse.class, mContext) {
            @Override
            public void onComplete(Response response, HashMapResponse myResponse) {
                if (myResponse.isSuccess()) {

                    if (RongIM.getInstance() != null) {
                        HashMap<String, String> item = myResponse.getData();
                        // Both a null result and an empty string end up as an empty Uri, which the
                        // next check replaces with a generated avatar.
                        String qiniuPath = ValueUtil.getQiniuUrlByFileName(item.get("picture"), true);
                        Group group = new Group(groupsId, item.get("name"), Uri.parse(qiniuPath == null ? "" : qiniuPath));

                        if (TextUtils.isEmpty(group.getPortraitUri() == null ? null : group.getPortraitUri().toString())) {
                            group.setPortraitUri(Uri.parse(RongGenerate.generateDefaultAvatar(group.getName(), group.getId())));
                        }
                        RongIM.getInstance().refreshGroupInfoCache(group);
                    }

                }
            }
        });
        return null;
    }

    // 从服务器拉取全部IM数据，包括所有的群组（群成员）、黑名单
    public void requireTotalIMInfoFromServce() {

        // 群信息
        HashMap<String, String> groupMap = new HashMap<>();

        // Fetches the group list and the blacklist as two independent requests whose callbacks can
        // finish in either order. The group callback clears the groups table, stores the new list,
        // then sends one member request for all returned group ids.
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/chat/mygrouplist", groupMap, new CompleteCallback<GroupListResponse>(GroupListResponse.class, mContext) {

            @Override
            public void onComplete(Response response, GroupListResponse myResponse) {
                if (myResponse.isSuccess()) {
                    // The groups table is emptied before inserting, so groups the server no longer
                    // lists disappear; with an empty list the table stays empty because
                    // insertGroupBeanListToDB returns null without inserting.
                    List<GroupBean> groupBeanList = myResponse.getData().getItems();

                    syncDeleteGroups();
                    insertGroupBeanListToDB(groupBeanList);

                    List<String> groupIds = new ArrayList<String>();
                    for (GroupBean bean : groupBeanList) {
                        groupIds.add(bean.getGroupid());
                    }

                    HashMap<String, String> memberMap = new HashMap<>();
                    // All ids go in one groupid parameter, joined by ValueUtil.ArrayListToString,
                    // so one reply covers every group.
                    memberMap.put("groupid", ValueUtil.ArrayListToString(groupIds));
                    OkHttpHelper.getInstance().get("http://203.0.113.10/api/chat/groupmemberlist", memberMap, new CompleteCallback<HashMapListResponse>(HashMapListResponse.class, mContext) {
                                @Override
                                public void onComplete(Response response, HashMapListResponse myResponse) {
                                    if (myResponse.isSuccess()) {
                                        List<HashMap<String, String>> list = myResponse.getData().getItems();
                                        List<GroupMember> groupMembers = new ArrayList<GroupMember>();
                                        for (HashMap<String, String> item : list) {
                                            // The member's name fills both name-like constructor
                                            // slots and the trailing fields stay empty strings;
                                            // the avatar goes through the same URL helper as group
                                            // pictures.
                                            groupMembers.add(new GroupMember(item.get("groupid"), item.get("userid"), item.get("name"), Uri.parse(ValueUtil.getQiniuUrlByFileName(item.get("avatar"), true)), item.get("name"), "", "", "", "", ""));
                                        }
                                        if (mGroupMemberDao != null) {
                                            for (GroupMember groupMember : groupMembers) {
                                                // Members with an empty portrait get one from cache,
                                                // friend table, other member rows or a generated
                                                // default before being saved.
                                                if (groupMember.getPortraitUri() == null || TextUtils.isEmpty(groupMember.getPortraitUri().toString())) {
                                                    groupMember.setPortraitUri(getPortrait(groupMember));
                                                }
                                            }
                                            // Wipes members of every group, not just the listed
                                            // ones, since this reply is taken as the full member
                                            // set.
                                            syncDeleteGroupMembers();
                                            mGroupMemberDao.insertOrReplaceInTx(groupMembers);
                                        } else {
                                            LogUtil.e("SealUserManager mGroupMemberDao == null");
                                        }
                                    }
                                }
                            }
                    );

                }
            }
        });

        // 黑名单
        HashMap<String, String> blackListMap = new HashMap<>();

        // This request does not wait on the group requests, so the blacklist may be replaced
        // before or after the group tables.
        OkHttpHelper.getInstance().get("http://203.0.113.10/api/chat/myblacklist", blackListMap, this, new CompleteCallback<SearchedMemberListResponse>(SearchedMemberListResponse.class, mContext) {
            @Override
            public void onComplete(Response response, SearchedMemberListResponse myResponse) {
                if (myResponse.isSuccess()) {
                    // The table is emptied even if the item list turns out empty, leaving no
                    // blocked users.
                    syncDeleteBlackList();
                    List<SearchedMemberBean> searchedMemberBeanList = myResponse.getData().getItems();
                    List<BlackList> blackList = new ArrayList<BlackList>();
                    for (SearchedMemberBean item : searchedMemberBeanList) {
                        // Only the member id is kept; both other BlackList fields are stored as
                        // null.
                        blackList.add(new BlackList(item.getMemberId(), null, null));
                    }
                    if (mBlackListDao != null)
                        mBlackListDao.insertOrReplaceInTx(blackList);
                }
            }
        });
    }

    /**
     * Fetches one group, stores it with a role flag, refreshes RongIM's group cache and passes the
     * raw reply map to the callback; failures go to onFail with the server message, which by
     * default reaches onError.
     */
    public void requireGroupBeanAndInsert(final String groupId, final ResultCallback<HashMap<String, String>> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("groupid", groupId);

        OkHttpHelper.getInstance().get("http://203.0.113.10/api/chat/groupdetail", map, new CompleteCallback<HashMapResponse>(HashMapResponse.class, mContext) {
            @Override
            public void onComplete(Response response, HashMapResponse myResponse) {
                if (myResponse.isSuccess()) {
                    HashMap<String, String> item = myResponse.getData();
                    // Role is "0" when the group owner id equals the signed-in user's id and "1"
                    // otherwise; owner "u7" with current user "u7" gives "0", with "u9" gives "1".
                    String role = item.get("ownerid").equals(mContext.getMyUserBeanManager().getUserId()) ? "0" : "1";
                    Groups groups = new Groups(item.get("groupid"), item.get("name"),ValueUtil.getQiniuUrlByFileName(item.get("picture"),true), role);
                    // insertGroupsToDB may replace an empty picture with a generated avatar on the
                    // stored row, while the Group below is built again from the raw URL and gets
                    // its own default.
                    insertGroupsToDB(groups);

                    Group group = new Group(item.get("groupid"), item.get("name"), Uri.parse(ValueUtil.getQiniuUrlByFileName(item.get("picture"),true)));
                    NLog.d(TAG, "SealUserInfoManager getGroupInfo from network " + group.getId() + " " + group.getName() + " " + group.getPortraitUri());
                    if (TextUtils.isEmpty(group.getPortraitUri() == null ? null : group.getPortraitUri().toString())) {
                        group.setPortraitUri(Uri.parse(RongGenerate.generateDefaultAvatar(group.getName(), group.getId())));
                    }
                    RongIM.getInstance().refreshGroupInfoCache(group);
                    if (callback != null) {
                        callback.onSuccess(item);
                    }
                } else {
                    if (callback != null)
                        callback.onFail(myResponse.getMessage());
                }
            }
        });
    }

    /**
     * Replaces only this group's member rows with the server's list and reports the list through
     * onSuccess, even when the DAO is missing and nothing was saved.
     */
    public void requireGroupMemberBeanAndInsert(final String groupID, final ResultCallback<List<GroupMember>> callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("groupid", groupID);

        OkHttpHelper.getInstance().get("http://203.0.113.10/api/chat/groupmemberlist", map, new CompleteCallback<HashMapListResponse>(HashMapListResponse.class, mContext) {
                    @Override
                    public void onComplete(Response response, HashMapListResponse myResponse) {
                        if (myResponse.isSuccess()) {
                            List<GroupMember> groupMembers = new ArrayList<GroupMember>();
                            List<HashMap<String, String>> list = myResponse.getData().getItems();
                            for (HashMap<String, String> item : list) {
                                groupMembers.add(new GroupMember(item.get("groupid"), item.get("userid"), item.get("name"), Uri.parse(ValueUtil.getQiniuUrlByFileName(item.get("avatar"), true)), item.get("name"), "", "", "", "", ""));
                            }

                            if (mGroupMemberDao != null) {
                                for (GroupMember groupMember : groupMembers) {
                                    if (groupMember.getPortraitUri() == null || TextUtils.isEmpty(groupMember.getPortraitUri().toString())) {
                                        groupMember.setPortraitUri(getPortrait(groupMember));
                                    }
                                }
                                // The per-group delete keeps members of other groups, unlike the
                                // full wipe in requireTotalIMInfoFromServce.
                                syncDeleteGroupMembers(groupID);
                                mGroupMemberDao.insertOrReplaceInTx(groupMembers);
                                LogUtil.e("requireGroupMemberBeanAndInsert insertOrReplace memberSize = " + groupMembers.size());
                                if (callback != null)
                                    callback.onSuccess(groupMembers);
                            } else {
                                LogUtil.e("SealUserManager requireGroupMemberBeanAndInsert == null");
                                if (callback != null)
                                    callback.onSuccess(groupMembers);
                            }
                        } else {
                            if (callback != null)
                                callback.onFail(myResponse.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Answers from the member table when it holds at least one row for the group, otherwise from
     * the network, storing the result first. The callback is used without a null check, so it must
     * be non-null; an empty id reports onError(null) at once.
     */
    public void findGroupMembersFromDBorService(final String groupID, final ResultCallback<List<GroupMember>> callback) {
        if (TextUtils.isEmpty(groupID)) {
            callback.onError(null);
            return;
        }
        if (mGroupMemberDao != null) {
            List<GroupMember> groupMemberList = mGroupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupId.eq(groupID)).list();

            // A group with no stored members, whether new or truly empty, always falls through to
            // a network request.
            if (groupMemberList != null && groupMemberList.size() > 0) {
                callback.onCallback(groupMemberList);
                LogUtil.e("findGroupMembersFromDB memberSize = " + groupMemberList.size());
                return;
            }
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("groupid", groupID);

        OkHttpHelper.getInstance().get("http://203.0.113.10/api/chat/groupmemberlist", map, new CompleteCallback<HashMapListResponse>(HashMapListResponse.class, mContext) {
                    @Override
                    public void onComplete(Response response, HashMapListResponse myResponse) {
                        if (myResponse.isSuccess()) {
                            List<GroupMember> groupMembers = new ArrayList<GroupMember>();
                            List<HashMap<String, String>> list = myResponse.getData().getItems();
                            for (HashMap<String, String> item : list) {
                                groupMembers.add(new GroupMember(item.get("groupid"), item.get("userid"), item.get("name"), Uri.parse(ValueUtil.getQiniuUrlByFileName(item.get("avatar"), true)), item.get("name"), "", "", "", "", ""));
                            }

                            if (mGroupMemberDao != null) {
                                for (GroupMember groupMember : groupMembers) {
                                    if (groupMember.getPortraitUri() == null || TextUtils.isEmpty(groupMember.getPortraitUri().toString())) {
                                        groupMember.setPortraitUri(getPortrait(groupMember));
                                    }
                                }
                                syncDeleteGroupMembers(groupID);
                                mGroupMemberDao.insertOrReplaceInTx(groupMembers);
                                LogUtil.e("findGroupMembersFromDBorService insertOrReplace memberSize = " + groupMembers.size());
                            } else {
                                LogUtil.e("findGroupMembersFromDBorService == null");
                            }
                            // Called whether or not the rows were saved, so the caller sees the
                            // server list even without an open database.
                            callback.onCallback(groupMembers);
                        } else {
                            callback.onError(null);
                        }
                    }
                }
        );
    }

    /**
     * Each DAO getter returns null when the manager or its session is missing, which is what makes
     * the null checks elsewhere the test for an open database.
     */
    private FriendDao getFriendDao() {
        return mDBManager != null && mDBManager.getDaoSession() != null ? mDBManager.getDaoSession().getFriendDao() : null;
    }

    private GroupsDao getGroupsDao() {
        return mDBManager != null && mDBManager.getDaoSession() != null ? mDBManager.getDaoSession().getGroupsDao() : null;
    }

    private GroupMemberDao getGroupMemberDao() {
        return mDBManager != null && mDBManager.getDaoSession() != null ? mDBManager.getDaoSession().getGroupMemberDao() : null;
    }

    private BlackListDao getBlackListDao() {
        return mDBManager != null && mDBManager.getDaoSession() != null ? mDBManager.getDaoSession().getBlackListDao() : null;
    }

    /********************* db operation ***********************/

    /********************* insert ***********************/

    public void addFriend(Friend friend) {
        // Fills an empty portrait through getPortrait before storing; insertOrReplace overwrites
        // any existing friend row with the same key.
        if (mFriendDao != null && friend != null) {
            if (friend.getPortraitUri() == null || TextUtils.isEmpty(friend.getPortraitUri().toString())) {
                friend.setPortraitUri(Uri.parse(getPortrait(friend)));
            }
            mFriendDao.insertOrReplace(friend);
        }
    }

    /**
     * Converts server group beans into Groups rows, generating an avatar when the picture URL
     * comes back empty and setting role "0" for groups the current user owns, "1" otherwise.
     * Returns null for a null or empty input without touching mGroupsList; otherwise returns the
     * new list even when the DAO is missing and nothing was stored.
     */
    public List<Groups> insertGroupBeanListToDB(List<GroupBean> groupBeanList) {
        if (groupBeanList != null && groupBeanList.size() > 0) {
            mGroupsList = new ArrayList<Groups>();
            for (GroupBean item : groupBeanList) {
                String uri = ValueUtil.getQiniuUrlByFileName(item.getPicture(), true);

                if (TextUtils.isEmpty(uri))
                    uri = RongGenerate.generateDefaultAvatar(item.getName(), item.getGroupid());
                mGroupsList.add(new Groups(item.getGroupid(), item.getName(), uri, item.getOwnerid().equals(mContext.getMyUserBeanManager().getUserId()) ? "0" : "1"));
            }
            // The size check is always true after the loop here because the input was non-empty.
            if (mGroupsList.size() > 0 && mGroupsDao != null)
                mGroupsDao.insertOrReplaceInTx(mGroupsList);
        } else {
            return null;
        }
        return mGroupsList;
    }

    /**
     * Null group or missing DAO makes this a no-op; an empty portrait is replaced with a generated
     * avatar before the upsert.
     */
    public void insertGroupsToDB(Groups group) {
        if (mGroupsDao != null && group != null) {
            if (TextUtils.isEmpty(group.getPortraitUri())) {
                group.setPortraitUri(RongGenerate.generateDefaultAvatar(group.getName(), group.getGroupsId()));
            }
            mGroupsDao.insertOrReplace(group);
        }
    }

    /**
     * Deletes by query without detaching, so Groups entities already loaded stay in the DAO's
     * identity scope while the rows go.
     */
    private void syncDeleteGroupMembers(String groupId) {
        if (mGroupMemberDao != null) {
            mGroupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupId.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * A null BlackList is passed straight to the DAO; only the DAO is null-checked.
     */
    public void addBlackList(BlackList blackList) {
        if (mBlackListDao != null) {
            mBlackListDao.insertOrReplace(blackList);
        }
    }

    /********************* query ***********************/

    public List<Friend> getFriends() {
        // Null means no open database, while an empty list means an open but empty table.
        if (mFriendDao != null) {
            return mFriendDao.loadAll();
        }
        return null;
    }

    public List<Groups> getGroupsFromDB() {
        if (mGroupsDao != null) {
            return mGroupsDao.loadAll();
        }
        return null;
    }

    /**
     * Same null-versus-empty convention as getFriends, plus null for an empty group id.
     */
    public List<GroupMember> getGroupMembers(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        if (mGroupMemberDao != null) {
            return mGroupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupId.eq(groupId)).list();
        }
        return null;
    }

    /**
     * Returns one row per group the user belongs to; callers here take the first row as the user's
     * name and portrait.
     */
    public List<GroupMember> getGroupMembersWithUserIdFromDB(String userID) {
        if (TextUtils.isEmpty(userID)) {
            return null;
        }
        if (mGroupMemberDao != null) {
            return mGroupMemberDao.queryBuilder().where(GroupMemberDao.Properties.UserId.eq(userID)).list();
        }
        return null;
    }

    /**
     * Returns every blocked row, or null when no database is open.
     */
    private List<BlackList> getBlackList() {
        if (mBlackListDao != null) {
            return mBlackListDao.loadAll();
        }
        return null;
    }

    /********************* update ***********************/

    public void updateGroupsName(String groupsId, String groupsName) {
        // Does nothing when the group id is not stored, so a rename for an unsynced group is lost.
        if (mGroupsDao != null) {
            Groups group = mGroupsDao.load(groupsId);
            if (group != null) {
                group.setName(groupsName);
                if (mGroupsDao != null) {
                    mGroupsDao.insertOrReplace(group);
                }
            }
        }
    }

    /********************* delete ***********************/

    public void deleteAllUserInfo() {
        // Clears all four tables but leaves the in-memory user cache and mGroupsList untouched.
        if (mFriendDao != null) {
            mFriendDao.deleteAll();
        }
        if (mGroupsDao != null) {
            mGroupsDao.deleteAll();
        }
        if (mGroupMemberDao != null) {
            mGroupMemberDao.deleteAll();
        }
        if (mBlackListDao != null) {
            mBlackListDao.deleteAll();
        }
    }

    /**
     * Behaves the same as deleteFriends; only its visibility differs.
     */
    private void syncDeleteFriends() {
        if (mFriendDao != null) {
            mFriendDao.deleteAll();
        }
    }

    public void deleteFriends() {
        if (mFriendDao != null) {
            mFriendDao.deleteAll();
        }
    }

    /**
     * Used by the group sync to empty the table before inserting the server list.
     */
    private void syncDeleteGroups() {
        if (mGroupsDao != null) {
            mGroupsDao.deleteAll();
        }
    }

    public void deleteGroups() {
        if (mGroupsDao != null) {
            mGroupsDao.deleteAll();
        }
    }

    /**
     * Deletes by the entity's key; a null argument is handed to the DAO unchanged.
     */
    public void deleteGroups(Groups groups) {
        if (mGroupsDao != null) {
            mGroupsDao.delete(groups);
        }
    }

    public void deleteGroupMembers() {
        if (mGroupMemberDao != null) {
            mGroupMemberDao.deleteAll();
        }
    }

    /**
     * Issues one delete per user id, each limited to the given group, so the same user's rows in
     * other groups survive; a null or empty list does nothing.
     */
    public void deleteGroupMembers(String groupId, List<String> userIds) {
        if (userIds != null && userIds.size() > 0) {
            for (String userId : userIds) {
                if (mGroupMemberDao != null) {
                    mGroupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupId.eq(groupId), GroupMemberDao.Properties.UserId.eq(userId)).buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
        }
    }

    /**
     * Same query as the private syncDeleteGroupMembers(groupId), exposed for outside callers.
     */
    public void deleteGroupMembers(String groupId) {
        if (mGroupMemberDao != null) {
            mGroupMemberDao.queryBuilder().where(GroupMemberDao.Properties.GroupId.eq(groupId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Empties every group's members; the full sync relies on this before inserting the combined
     * member list.
     */
    private void syncDeleteGroupMembers() {
        if (mGroupMemberDao != null) {
            mGroupMemberDao.deleteAll();
        }
    }

    public void deleteBlackList() {
        if (mBlackListDao != null) {
            mBlackListDao.deleteAll();
        }
    }

    /**
     * The blacklist key is the user id, matching how the sync builds BlackList rows from member
     * ids.
     */
    public void deleteBlackList(String userId) {
        if (mBlackListDao != null) {
            mBlackListDao.deleteByKey(userId);
        }
    }

    /**
     * Run by the blacklist sync before the new rows are built.
     */
    private void syncDeleteBlackList() {
        if (mBlackListDao != null) {
            mBlackListDao.deleteAll();
        }
    }

    /********************* public ***********************/

    public boolean isFriendsRelationship(String userId) {
        // Friendship here means only that a friend row exists locally; without an open database
        // this is always false.
        if (TextUtils.isEmpty(userId))
            return false;
        return getFriendByID(userId) != null;
    }

    /**
     * unique() throws if more than one row matches, so the friend table is expected to hold one
     * row per user id.
     */
    public Friend getFriendByID(String userid) {
        if (TextUtils.isEmpty(userid)) {
            return null;
        }
        if (mFriendDao != null) {
            return mFriendDao.queryBuilder().where(FriendDao.Properties.UserId.eq(userid)).unique();
        }

        return null;
    }

    /**
     * Empty id reports onError(null); a missing friend reports onFail with a message, which by
     * default forwards to onError, and a found friend goes to onCallback and then onSuccess.
     */
    public void getFriendByID(String userid, ResultCallback<Friend> callback) {
        if (TextUtils.isEmpty(userid)) {
            if (callback != null)
                callback.onError(null);
        } else {
            Friend friend = null;
            if (mFriendDao != null) {
                friend = mFriendDao.queryBuilder().where(FriendDao.Properties.UserId.eq(userid)).unique();
            }
            if (callback != null) {
                if (friend != null)
                    callback.onCallback(friend);
                else
                    callback.onFail("Appointed UserInfo does not existed.");
            }
        }
    }

    /**
     * Loads by primary key, so the group id is the groups table key.
     */
    public Groups getGroupsByID(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        if (mGroupsDao != null) {
            return mGroupsDao.load(groupId);
        }
        return null;
    }

    /********************* public ***********************/

    public abstract static class ResultCallback<T> {

        /**
         * onFail and onCallback are overridable hooks that by default forward to the two abstract
         * methods, letting subclasses intercept one path without changing the other.
         */
        public void onFail(String errString) {
            onError(errString);
        }

        public void onCallback(T object) {
            onSuccess(object);
        }

        public abstract void onSuccess(T data);

        public abstract void onError(String errString);

        /**
         * Mutable holder for one value of type T.
         */
        public static class Result<T> {
            public T t;
        }
    }

    /**
     * Reports failure with a null message, which by default arrives at onError(null).
     */
    private void onCallBackFail(ResultCallback<?> callback) {
        if (callback != null) {
            callback.onFail(null);
        }
    }

    /**
     * A network that is still connecting counts as connected, and a null active network counts as
     * offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Returns the stored portrait when it is non-empty, a generated avatar when it is empty or
     * null but a name exists, and null otherwise; for example an empty portrait with name "Ann"
     * yields a generated URL, while a null portrait with a null name yields null.
     */
    public String getPortraitUri(UserInfo info){
        String portraitUri = null;
        if (info != null) {
            if (info.getPortraitUri() != null) {
                if (TextUtils.isEmpty(info.getPortraitUri().toString())) {
                    if (info.getName() != null) {
                        portraitUri = RongGenerate.generateDefaultAvatar(info);
                    }
                } else {
                    portraitUri = info.getPortraitUri().toString();
                }
            } else {
                if (info.getName() != null) {
                    portraitUri = RongGenerate.generateDefaultAvatar(info);
                }
            }
        }
        return portraitUri;
    }

    /**
     * Same rules as the UserInfo overload, working on the bean's portrait string and generating
     * from its name and user id.
     */
    public String getPortraitUri(UserInfoBean userInfo){
        String portraitUri = null;
        if (userInfo != null) {
            if (userInfo.getPortraitUri() != null) {
                if (TextUtils.isEmpty(userInfo.getPortraitUri())) {
                    if (userInfo.getName() != null) {
                        portraitUri = RongGenerate.generateDefaultAvatar(userInfo.getName(),userInfo.getUserId());
                    }
                } else {
                    portraitUri = userInfo.getPortraitUri();
                }
            } else {
                if (userInfo.getName() != null) {
                    portraitUri = RongGenerate.generateDefaultAvatar(userInfo.getName(),userInfo.getUserId());
                }
            }
        }
        return portraitUri;
    }

    /**
     * 通过一个 friend 获取其头像 Url
     */
    private String getPortrait(Friend friend) {
        // Order is the friend's own portrait, the memory cache, the first group member row for the
        // user, then a generated avatar that is also cached so later lookups return it.
        if (friend != null) {
            if (friend.getPortraitUri() != null && !TextUtils.isEmpty(friend.getPortraitUri().toString())) {
                return friend.getPortraitUri().toString();
            } else {
                if (TextUtils.isEmpty(friend.getUserId())) {
                    return null;
                }
                // 缓存
                UserInfo info = mUserInfoCache.get(friend.getUserId());
                if (info != null) {
                    if (info.getPortraitUri() != null && !TextUtils.isEmpty(info.getPortraitUri().toString())) {
                        return info.getPortraitUri().toString();
                    } else {
                        // Cache entries without a portrait are dropped so they do not mask the
                        // fallback sources below.
                        mUserInfoCache.remove(friend.getUserId());
                    }
                }
                // 代表此人的 groupMember
                List<GroupMember> memberList = getGroupMembersWithUserIdFromDB(friend.getUserId());
                if (memberList != null && memberList.size() > 0) {
                    GroupMember member = memberList.get(0);
                    if (member.getPortraitUri() != null && !TextUtils.isEmpty(member.getPortraitUri().toString())) {
                        return member.getPortraitUri().toString();
                    }
                }
                // 最后生成一个头像 Url
                String portraitUrl = RongGenerate.generateDefaultAvatar(friend.getName(), friend.getUserId());
                UserInfo userInfo = new UserInfo(friend.getUserId(), friend.isExitsDisplayName() ? friend.getDisplayName() : friend.getName(), Uri.parse(portraitUrl));
                // Cached with the same display-name rule as findUserInfoFromDBorService, so a
                // later cache hit shows the same name.
                mUserInfoCache.put(friend.getUserId(), userInfo);
                return portraitUrl;
            }
        } else {
            return null;
        }
    }

    /**
     * 通过一个 groupMember 获取其头像 Uri
     */
    private Uri getPortrait(GroupMember member) {
        // Order is the member's own portrait, the memory cache, the friend row, any stored member
        // row for the same user, then a generated avatar that is cached when non-empty.
        if (member != null) {
            if (member.getPortraitUri() != null && !TextUtils.isEmpty(member.getPortraitUri().toString())) {
                return member.getPortraitUri();
            } else {
                if (TextUtils.isEmpty(member.getUserId())) {
                    return null;
                }
                // 缓存
                UserInfo info = mUserInfoCache.get(member.getUserId());
                if (info != null) {
                    if (info.getPortraitUri() != null && !TextUtils.isEmpty(info.getPortraitUri().toString())) {
                        return info.getPortraitUri();
                    } else {
                        mUserInfoCache.remove(member.getUserId());
                    }
                }
                // 代表此人的 friend
                Friend friend = getFriendByID(member.getUserId());
                if (friend != null && friend.getPortraitUri() != null && !TextUtils.isEmpty(friend.getPortraitUri().toString())) {
                    return friend.getPortraitUri();
                }
                // 代表此人的 groupMember
                List<GroupMember> memberList = getGroupMembersWithUserIdFromDB(member.getUserId());
                if (memberList != null && memberList.size() > 0) {
                    GroupMember tempMember = memberList.get(0);
                    if (tempMember.getPortraitUri() != null && !TextUtils.isEmpty(tempMember.getPortraitUri().toString())) {
                        return tempMember.getPortraitUri();
                    }
                }
                // 最后生成一个头像 Url
                String portraitUrl = RongGenerate.generateDefaultAvatar(member.getName(), member.getUserId());
                // An empty generated URL is not cached, and the method then returns null.
                if (!TextUtils.isEmpty(portraitUrl)) {
                    UserInfo userInfo = new UserInfo(member.getUserId(), member.getName(), Uri.parse(portraitUrl));
                    mUserInfoCache.put(member.getUserId(), userInfo);
                    return Uri.parse(portraitUrl);
                }
            }
        }
        // Reached for a null member or when no source, generation included, produced a portrait.
        return null;
    }
}
