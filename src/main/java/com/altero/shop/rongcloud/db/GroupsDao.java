/*
 * Maps Groups objects to the GROUPS table for greenDAO. It creates and drops the table, binds the
 * four fields into statement parameters 1 to 4, and reads them from cursor columns offset to
 * offset+3. Every column is text, including the portrait URI, which, unlike in the FRIEND and
 * GROUP_MEMBER mappings, is never turned into a Uri. The group id is the primary key and is
 * supplied by the caller, so an insert does not change the entity.
 */
package com.altero.shop.rongcloud.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUPS".
 */
public class GroupsDao extends AbstractDao<Groups, String> {

    public static final String TABLENAME = "GROUPS";

    /**
     * Properties of entity Groups.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the createTable column order, the bind index minus one and the cursor
         * offset; changing one means changing all three.
         */
        public final static Property GroupsId = new Property(0, String.class, "groupsId", true, "GROUPS_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PortraitUri = new Property(2, String.class, "portraitUri", false, "PORTRAIT_URI");
        public final static Property Role = new Property(3, String.class, "role", false, "ROLE");
    }

    public GroupsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUPS\" (" + //
                "\"GROUPS_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: groupsId
                "\"NAME\" TEXT," + // 1: name
                "\"PORTRAIT_URI\" TEXT," + // 2: portraitUri
                "\"ROLE\" TEXT);"); // 3: role
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUPS\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Groups entity) {
        // Reused statements keep their old binds, so this clear is what makes a skipped null field
        // go in as NULL.
        stmt.clearBindings();
        // No null check here: groupsId must be set before the entity is written, and the column is
        // NOT NULL as well.
        stmt.bindString(1, entity.getGroupsId());
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        if (entity.getPortraitUri() != null) {
            stmt.bindString(3, entity.getPortraitUri());
        }
        if (entity.getRole() != null) {
            stmt.bindString(4, entity.getRole());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Groups entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL in createTable, so no isNull check is made here.
        return cursor.getString(offset + 0);
    }

    @Override
    public Groups readEntity(Cursor cursor, int offset) {
        // Builds the entity in one constructor call; the three-argument readEntity below refills
        // an existing object from the same columns.
        return new Groups( //
                cursor.getString(offset + 0), // groupsId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // portraitUri
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // role
        );
    }

    @Override
    public void readEntity(Cursor cursor, Groups entity, int offset) {
        entity.setGroupsId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPortraitUri(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRole(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(Groups entity, long rowId) {
        // Returns the text key already in the entity; the SQLite row id is ignored.
        return entity.getGroupsId();
    }

    @Override
    public String getKey(Groups entity) {
        return entity != null ? entity.getGroupsId() : null;
    }

    @Override
    public boolean hasKey(Groups entity) {
        return entity.getGroupsId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
