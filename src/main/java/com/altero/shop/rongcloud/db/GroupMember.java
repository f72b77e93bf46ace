/*
 * Holds one group-member row: a user inside a group, with the member's names and avatar, a
 * spelling field next to each name, and the group's name, spelling and avatar repeated on each
 * row. Neither constructor sets the id. It stays null until GroupMemberDao copies in the row id
 * after an insert or reads it from the cursor.
 */
package com.altero.shop.rongcloud.db;

import android.net.Uri;

/**
 * A member of one of the user's groups in the IM info database (greenDAO entity, table
 * GROUP_MEMBER, key an id of its own).
 */
public class GroupMember {
    /**
     * Boxed so null can mean "not stored yet"; GroupMemberDao.hasKey tests exactly that, and a
     * null id lets SQLite pick the next key.
     */
    private Long id;
    private String groupId;
    private String userId;
    private String name;
    /**
     * Kept as a Uri here but as text in the table, while groupPortraitUri stays a plain String in
     * both.
     */
    private Uri portraitUri;
    private String displayName;
    private String nameSpelling;
    private String displayNameSpelling;
    private String groupName;
    private String groupNameSpelling;
    private String groupPortraitUri;

    /**
     * Short form for the five member fields; the two spelling fields and the three group fields
     * start null. GroupMemberDao.readEntity calls it with all nulls and then overwrites every
     * field.
     */
    public GroupMember(String groupId, String userId, String name, Uri portraitUri, String displayName) {
        this(groupId, userId, name, portraitUri, displayName, null, null, null, null, null);
    }

    /**
     * Sets every field except id, in the same order as GROUP_MEMBER columns 1 to 10.
     */
    public GroupMember(String groupId, String userId, String name, Uri portraitUri, String displayName, String nameSpelling,
                       String displayNameSpelling, String groupName, String groupNameSpelling, String groupPortraitUri) {
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.displayName = displayName;
        this.nameSpelling = nameSpelling;
        this.displayNameSpelling = displayNameSpelling;
        this.groupName = groupName;
        this.groupNameSpelling = groupNameSpelling;
        this.groupPortraitUri = groupPortraitUri;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNameSpelling() {
        return nameSpelling;
    }

    public void setNameSpelling(String nameSpelling) {
        this.nameSpelling = nameSpelling;
    }

    public String getDisplayNameSpelling() {
        return displayNameSpelling;
    }

    public void setDisplayNameSpelling(String displayNameSpelling) {
        this.displayNameSpelling = displayNameSpelling;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupNameSpelling() {
        return groupNameSpelling;
    }

    public void setGroupNameSpelling(String groupNameSpelling) {
        this.groupNameSpelling = groupNameSpelling;
    }

    public String getGroupPortraitUri() {
        return groupPortraitUri;
    }

    public void setGroupPortraitUri(String groupPortraitUri) {
        this.groupPortraitUri = groupPortraitUri;
    }
}
