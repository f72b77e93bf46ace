/*
 * Creates and migrates a per-user SQLite database that holds one buddy table. A fresh database
 * runs ver1, then the version-2 step when the target version is above 1. An upgrade runs only the
 * steps after the old version, so ver1 never runs again on upgrade.
 */
package com.altero.shop.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String name = "_keji.db"; // 数据库名称

    public static String _TABLE_BUDDY;
    private static final String listname_buddy = "table_buddy";

    private int version;

    public DBHelper(Context context, int version, String uid) {
        // The user id prefixes the file name, so each user gets a separate file; for example, uid
        // 42 gives "42_keji.db".
        super(context, uid + name, null, version);
        // The static table name is only assigned here, so code that reads DBHelper._TABLE_BUDDY
        // relies on a helper having been constructed first.
        _TABLE_BUDDY = listname_buddy;
        this.version = version;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ver1(db);
        if (version > 1) {
            for (int i = 2; i <= version; i++) {
                if (i == 2) ver2(db);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 1) {
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                if (i == 2) ver2(db);
            }
        }
    }

    public final void ver1(SQLiteDatabase db) {
        db.execSQL("create table if not exists "
                + _TABLE_BUDDY
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, memberId text,memberName text,memberAvatar text,firstletter varchar(3), remark text )");
    }

    private void ver2(SQLiteDatabase db) {

    }

    private void ver3(SQLiteDatabase db) {

    }


}
