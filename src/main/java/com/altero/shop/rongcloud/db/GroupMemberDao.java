/*
 * Maps GroupMember objects to the GROUP_MEMBER table for greenDAO: an autoincrement long key in
 * column _id, followed by ten nullable text columns. Writing binds the id only when present, and
 * binds the ten text values by their position in a fixed array. Reading builds a blank entity and
 * fills all eleven fields from the cursor. After an insert, the row id SQLite chose is copied back
 * into the entity, which is how a new member gets its key.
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
 * DAO for table "GROUP_MEMBER".
 */
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and bind index n+1; from GroupId on, the values
         * array in bindValues must list the fields in this same order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property PortraitUri = new Property(4, String.class, "portraitUri", false, "PORTRAIT_URI");
        public final static Property DisplayName = new Property(5, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property NameSpelling = new Property(6, String.class, "nameSpelling", false, "NAME_SPELLING");
        public final static Property DisplayNameSpelling = new Property(7, String.class, "displayNameSpelling", false, "DISPLAY_NAME_SPELLING");
        public final static Property GroupName = new Property(8, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupNameSpelling = new Property(9, String.class, "groupNameSpelling", false, "GROUP_NAME_SPELLING");
        public final static Property GroupPortraitUri = new Property(10, String.class, "groupPortraitUri", false, "GROUP_PORTRAIT_URI");
    }

    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: groupId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"NAME\" TEXT," + // 3: name
                "\"PORTRAIT_URI\" TEXT," + // 4: portraitUri
                "\"DISPLAY_NAME\" TEXT," + // 5: displayName
                "\"NAME_SPELLING\" TEXT," + // 6: nameSpelling
                "\"DISPLAY_NAME_SPELLING\" TEXT," + // 7: displayNameSpelling
                "\"GROUP_NAME\" TEXT," + // 8: groupName
                "\"GROUP_NAME_SPELLING\" TEXT," + // 9: groupNameSpelling
                "\"GROUP_PORTRAIT_URI\" TEXT);"); // 10: groupPortraitUri
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember entity) {
        // Needed because statements are reused; a skipped value must go in as NULL rather than
        // keep the last entity's bind.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert stores NULL into the INTEGER PRIMARY
        // KEY and SQLite assigns the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Array index i holds column ordinal i+1 and goes to parameter i+2, since parameter 1 is
        // the id. For example, groupName at index 7 binds to parameter 9, which is column
        // GROUP_NAME.
        String[] values = {entity.getGroupId(), entity.getUserId(), entity.getName(),
                entity.getPortraitUri() == null ? null : entity.getPortraitUri().toString(), entity.getDisplayName(),
                entity.getNameSpelling(), entity.getDisplayNameSpelling(), entity.getGroupName(),
                entity.getGroupNameSpelling(), entity.getGroupPortraitUri()};
        // Null entries are skipped, which leaves them NULL after clearBindings; the portrait Uri
        // was already turned into its text above, or into null.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives null for a NULL key column instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        // Starting with all nulls is fine because the next call overwrites every field, id
        // included.
        GroupMember entity = new GroupMember(null, null, null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Stored text is parsed back into a Uri; a NULL column stays null and is not parsed.
        entity.setPortraitUri(cursor.isNull(offset + 4) ? null : Uri.parse(cursor.getString(offset + 4)));
        entity.setDisplayName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNameSpelling(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDisplayNameSpelling(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroupName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGroupNameSpelling(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGroupPortraitUri(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        // Copies the new row id into the entity, so a later update or delete of the same object
        // finds its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupMember entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(GroupMember entity) {
        // Throws on a null entity, unlike getKey, which returns null for it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
