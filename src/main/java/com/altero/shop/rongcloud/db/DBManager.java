package com.altero.shop.rongcloud.db;

import android.content.Context;

/**
 * Opens the IM info database (greenDAO) and holds its session until uninit.
 */
public class DBManager {

    private static final String DB_NAME = "rong_user_info.db";
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    private DBManager(Context context) {
        helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DBManager init(Context context) {
        return new DBManager(context);
    }

    public boolean isInitialized() {
        return daoSession != null;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void uninit() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        daoSession = null;
    }
}
