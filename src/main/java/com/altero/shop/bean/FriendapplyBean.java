/*
 * Holds one friend request as plain accessors: its id, a user's id, name and avatar, the message
 * sent with it, and its status.
 */
package com.altero.shop.bean;

import java.io.Serializable;

/**
 * A friend request. status 0 is still open, any other value handled.
 */
public class FriendapplyBean implements Serializable {

    private static final long serialVersionUID = -6048001726430044077L;

    /**
     * Identifies the request itself, separate from userid, which identifies a user.
     */
    private String applyid;
    private String userid;
    private String name;
    private String avatar;
    private String content;
    /**
     * Defaults to 0, so a request whose status was never set counts as still open.
     */
    private int status;

    public String getApplyid() {
        return applyid;
    }

    public void setApplyid(String applyid) {
        this.applyid = applyid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
