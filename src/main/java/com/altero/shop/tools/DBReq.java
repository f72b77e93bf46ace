/*
 * Holds a per-user buddy list in SQLite behind a lazily built singleton. getInstence creates the
 * instance and opens the database through DBHelper, using the app's version code as the schema
 * version. Every data method locks on the shared helper, opens a database, does one operation and
 * closes it again. close() releases the helper and clears the singleton, so the next getInstence
 * builds a fresh one.
 */
package com.altero.shop.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altero.shop.bean.BuddyBean;
import com.altero.shop.manager.ITopicApplication;

import java.util.ArrayList;
import java.util.List;

public class DBReq {
    /**
     * The shared instance; it is replaced whenever it is null or has been closed.
     */
    private static DBReq instence;
    private boolean inited = false;
    private DBHelper databaseHelper;


    /**
     * Starts at 1 and is overwritten with the app's version code during init, so each new version
     * code reaches DBHelper as a schema upgrade.
     */
    public static int version = 1;

    private void init(ITopicApplication application, String uid) {
        // getVersion must run before the helper is built, because the helper is constructed with
        // the static version it sets.
        getVersion(application);
        databaseHelper = new DBHelper(application, version, uid);
        // Opening the database here forces DBHelper's create or upgrade step to run now instead of
        // on the first query.
        databaseHelper.getWritableDatabase();
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }


    public static synchronized DBReq getInstence(ITopicApplication application) {
        if (instence == null || !instence.isInited()) {
            instence = new DBReq();
            // The current user's id picks the database file, through DBHelper's file naming.
            instence.init(application, application.getMyUserBeanManager().getUserId());
        }
        return instence;
    }

    // 获取当前数据库版本号
    private int getVersion(Context ctx) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    0);
            // On success the static version becomes the package's versionCode; on lookup failure
            // the previous value is kept, which is 1 at first.
            version = packageInfo.versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /******************************************* 好友列表 begin ************************************************/

    public ArrayList<BuddyBean> getBuddyBeanList() {
        synchronized (databaseHelper) {
            ArrayList<BuddyBean> memberList = new ArrayList<BuddyBean>();

            SQLiteDatabase sdb = databaseHelper.getReadableDatabase();
            Cursor cursor = sdb.rawQuery(
                    "SELECT * from " + DBHelper._TABLE_BUDDY, null);
            while (cursor.moveToNext()) {
                BuddyBean memberBean = new BuddyBean();
                memberBean.setUserid(cursor.getString(1));
                memberBean.setName(cursor.getString(2));
                memberBean.setAvatar(cursor.getString(3));
                memberBean.setFirstletter(cursor.getString(4));
                memberBean.setRemark(cursor.getString(5));
                memberList.add(memberBean);
            }
            cursor.close();
            sdb.close();
            return memberList;
        }
    }

    /**
     * Adds one row without checking for an existing memberId, since the schema has no uniqueness
     * rule on it; remark is left null.
     */
    public void addBuddyBean(BuddyBean memberBean) {
        synchronized (databaseHelper) {
            SQLiteDatabase sdb = databaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("memberId", memberBean.getUserid());
            cv.put("memberName", memberBean.getName());
            cv.put("memberAvatar", memberBean.getAvatar());
            cv.put("firstletter", memberBean.getFirstletter());
            sdb.insert(DBHelper._TABLE_BUDDY, null, cv);
            sdb.close();
        }
    }

    public void addBuddyBeanList(List<BuddyBean> memberList) {
        synchronized (databaseHelper) {
            SQLiteDatabase sdb = databaseHelper.getWritableDatabase();
            // Deletes every row first, so the given list fully replaces the table, including any
            // remarks stored earlier.
            sdb.delete(DBHelper._TABLE_BUDDY, null, null);
            for (BuddyBean memberBean : memberList) {
                ContentValues cv = new ContentValues();
                cv.put("memberId", memberBean.getUserid());
                cv.put("memberName", memberBean.getName());
                cv.put("memberAvatar", memberBean.getAvatar());
                cv.put("firstletter", memberBean.getFirstletter());
                sdb.insert(DBHelper._TABLE_BUDDY, null, cv);
            }
            sdb.close();
        }
    }

    public void deleteBuddy(String userid) {
        synchronized (databaseHelper) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            String whereClause = "memberId=?";
            // String.valueOf turns a null id into the text "null", which then matches only rows
            // whose memberId is that text.
            String[] whereArgs = { String.valueOf(userid) };
            database.delete(DBHelper._TABLE_BUDDY, whereClause, whereArgs);
            database.close();
        }
    }

    /**
     * Scans every memberId in Java instead of filtering in SQL, walking from the last row
     * backwards and stopping at the first match.
     */
    public boolean checkBuddyExist(String userid) {
        synchronized (databaseHelper) {
            boolean result = false;
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            Cursor cursor = database.query(DBHelper._TABLE_BUDDY,
                    new String[] { "memberId" }, null, null, null, null, null,
                    null);
            if (cursor.moveToLast()) {
                do {
                    if (cursor.getString(0) == null) {
                        // Inside do-while, continue jumps to the moveToPrevious condition, so rows
                        // with a null id are skipped rather than looped on.
                        continue;
                    }
                    if (cursor.getString(0).equals(userid)) {
                        result = true;
                        break;
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
            database.close();
            return result;
        }
    }

    /**
     * Only firstletter is updated; name, avatar and remark are left unchanged.
     */
    public void updateBuddy(BuddyBean bean) {
        synchronized (databaseHelper) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            String whereClause = "memberId=?";
            String[] whereArgs = { String.valueOf(bean.getUserid()) };
            ContentValues cv = new ContentValues();
            cv.put("firstletter", bean.getFirstletter());
            database.update(DBHelper._TABLE_BUDDY, cv, whereClause, whereArgs);
            database.close();
        }
    }

    /**
     * The only method here that writes the remark column.
     */
    public void updateBuddyRemark(String userid,String remark){
        synchronized (databaseHelper) {
            SQLiteDatabase database = databaseHelper.getWritableDatabase();
            String whereClause = "memberId=?";
            String[] whereArgs = { String.valueOf(userid) };
            ContentValues cv = new ContentValues();
            cv.put("remark", remark);
            database.update(DBHelper._TABLE_BUDDY, cv, whereClause, whereArgs);
            database.close();
        }
    }

    /**
     * 获取好友总数
     */
    public int getTotalBuddyCount() {
        synchronized (databaseHelper) {
            SQLiteDatabase database = databaseHelper.getReadableDatabase();
            String sql = "select count(1) from " + DBHelper._TABLE_BUDDY;

            Cursor cursor = database.rawQuery(sql, null);

            try {
                if (cursor.moveToNext()) {
                    // Returning inside try still runs the finally block, so the cursor and
                    // database are closed on every path; any error falls through to 0.
                    return cursor.getInt(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
                database.close();
            }
            return 0;
        }
    }
    /**
     * Locks on the instance itself, not on the helper that the data methods use.
     */
    public synchronized void close() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
        }
        inited = false;
        if (instence == this) {
            instence = null;
        }
    }
    /**
     * Runs any statement; an error from opening the database or from the statement comes back as
     * false.
     */
    public boolean ExecuteSQL(String sql) {
        boolean result = false;
        synchronized (databaseHelper) {
            try {
                SQLiteDatabase sdb = databaseHelper.getWritableDatabase();
                result = SafeDBExecute(sdb, sql);
                sdb.close();
            } catch (Exception ex) {
                result = false;
            }
            return result;
        }
    }
    /**
     * Returns each row as a String array in select-column order; an error ends the read and
     * returns the rows gathered so far, or an empty list.
     */
    public synchronized ArrayList<String[]> QuerySQL(String sql) {
        synchronized (databaseHelper) {
            ArrayList<String[]> list = new ArrayList<String[]>();
            try {
                SQLiteDatabase sdb = databaseHelper.getReadableDatabase();
                Cursor cursor = sdb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    int colcount = cursor.getColumnCount();
                    String[] col = new String[colcount];
                    for (int i = 0; i < colcount; i++) {
                        col[i] = cursor.getString(i);
                    }
                    list.add(col);
                }
                cursor.close();
                sdb.close();
            } catch (Exception ex) {
            }
            return list;
        }
    }
    /**
     * Turns any exception from execSQL into a false result instead of passing it on.
     */
    private boolean SafeDBExecute(SQLiteDatabase database, String sql) {
        try {
            database.execSQL(sql);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    /******************************************* 好友列表 end ************************************************/
}
