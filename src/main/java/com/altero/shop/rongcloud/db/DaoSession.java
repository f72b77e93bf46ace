/*
 * Builds one greenDAO session over an open database. Each of the four entity DAOs gets its own
 * copy of the config from the map, with an identity scope of the requested type. Each DAO is then
 * registered under its entity class, so the session's generic calls reach it. The getters hand out
 * these same DAO instances for the session's lifetime, and clear() empties every identity scope at
 * once.
 */
package com.altero.shop.rongcloud.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session of the IM info database: one DAO per entity.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; the identity scopes live on them, so clear() works
     * through these fields and not through the DAOs.
     */
    private final DaoConfig blackListDaoConfig;
    private final DaoConfig friendDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig groupsDaoConfig;

    private final BlackListDao blackListDao;
    private final FriendDao friendDao;
    private final GroupMemberDao groupMemberDao;
    private final GroupsDao groupsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; a map with no BlackListDao entry fails here with a NullPointerException.
        blackListDaoConfig = daoConfigMap.get(BlackListDao.class).clone();
        blackListDaoConfig.initIdentityScope(type);

        friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        friendDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        groupsDaoConfig = daoConfigMap.get(GroupsDao.class).clone();
        groupsDaoConfig.initIdentityScope(type);

        blackListDao = new BlackListDao(blackListDaoConfig, this);
        friendDao = new FriendDao(friendDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        groupsDao = new GroupsDao(groupsDaoConfig, this);

        registerDao(BlackList.class, blackListDao);
        registerDao(Friend.class, friendDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(Groups.class, groupsDao);
    }

    /**
     * Drops the cached entities so later loads read the database again; rows already written are
     * not touched.
     */
    public void clear() {
        blackListDaoConfig.clearIdentityScope();
        friendDaoConfig.clearIdentityScope();
        groupMemberDaoConfig.clearIdentityScope();
        groupsDaoConfig.clearIdentityScope();
    }

    public BlackListDao getBlackListDao() {
        return blackListDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public GroupsDao getGroupsDao() {
        return groupsDao;
    }
}
