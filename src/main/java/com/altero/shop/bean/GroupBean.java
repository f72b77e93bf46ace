package com.altero.shop.bean;

import java.io.Serializable;

/**
 * Holds one group's id, name, picture, introduction, member count and owner id as plain accessors,
 * with no checks or derived values.
 */
public class GroupBean implements Serializable {

    private static final long serialVersionUID = -4024258381824087127L;

    private String groupid;
    private String name;
    /**
     * Stored as given; unlike AvatarBean, no URL is built from it here.
     */
    private String picture;
    private String introduce;
    /**
     * An int that defaults to 0; nothing here keeps it in step with any member list, so it is only
     * as current as the last call to setMemberCount.
     */
    private int memberCount;
    private String ownerid;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }
}
