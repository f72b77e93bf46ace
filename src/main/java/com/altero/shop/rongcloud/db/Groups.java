package com.altero.shop.rongcloud.db;

/**
 * A group of the user's in the IM info database (greenDAO entity, table GROUPS, key groupsId);
 * role "0" when the user owns it, "1" when a member.
 */
public class Groups {
    private String groupsId;
    private String name;
    private String portraitUri;
    private String role;

    public Groups(String groupsId) {
        this.groupsId = groupsId;
    }

    public Groups(String groupsId, String name, String portraitUri, String role) {
        this.groupsId = groupsId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.role = role;
    }

    public String getGroupsId() {
        return groupsId;
    }

    public void setGroupsId(String groupsId) {
        this.groupsId = groupsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
