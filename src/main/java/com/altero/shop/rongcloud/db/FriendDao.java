/*
 * Maps Friend objects to the FRIEND table for greenDAO. It creates and drops the table, binds an
 * entity's fields into statement parameters 1 to 4, and reads them back from cursor columns offset
 * to offset+3, in the order fixed by Properties. The portrait Uri is stored as its text and parsed
 * back into a Uri on read. The user id is the primary key and is supplied by the caller, so an
 * insert assigns no key.
 */
package com.altero.shop.rongcloud.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FRIEND".
 */
public class FriendDao extends AbstractDao<Friend, String> {

    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 to 3 matches the column order in createTable, the bind index minus one and the
         * cursor offset; reordering one means changing all three.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PortraitUri = new Property(2, String.class, "portraitUri", false, "PORTRAIT_URI");
        public final static Property DisplayName = new Property(3, String.class, "displayName", false, "DISPLAY_NAME");
    }

    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails instead.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"NAME\" TEXT," + // 1: name
                "\"PORTRAIT_URI\" TEXT," + // 2: portraitUri
                "\"DISPLAY_NAME\" TEXT);"); // 3: displayName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FRIEND\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Friend entity) {
        // greenDAO reuses statements, and a null field simply skips its bind. Without this clear,
        // the previous entity's value would stay in that slot and be written.
        stmt.clearBindings();
        // Bound with no null check, so userId must be set; the other three columns go in as NULL
        // when their bind is skipped.
        stmt.bindString(1, entity.getUserId());
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        if (entity.getPortraitUri() != null) {
            stmt.bindString(3, entity.getPortraitUri().toString());
        }
        if (entity.getDisplayName() != null) {
            stmt.bindString(4, entity.getDisplayName());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Friend entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor, so wider queries can place it
        // further right; a NULL portrait stays null and is not parsed.
        return new Friend( //
                cursor.getString(offset + 0), // userId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : Uri.parse(cursor.getString(offset + 2)), // portraitUri
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // displayName
        );
    }

    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        entity.setUserId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPortraitUri(cursor.isNull(offset + 2) ? null : Uri.parse(cursor.getString(offset + 2)));
        entity.setDisplayName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * The text key is already in the entity, so the SQLite row id is ignored and the entity is
     * left unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(Friend entity, long rowId) {
        return entity.getUserId();
    }

    @Override
    public String getKey(Friend entity) {
        return entity != null ? entity.getUserId() : null;
    }

    @Override
    public boolean hasKey(Friend entity) {
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
