/*
 * Holds one comment as plain accessors: its author, the user it answers, its text, its picture
 * file names and its nested replies. The only logic is in setCreate_time, which stores the raw
 * time and at once turns it into a display string relative to the current moment. A reply is
 * itself a CommentBean, so a thread is a tree reached through items.
 */
package com.altero.shop.bean;

import com.altero.shop.tools.ValueUtil;

import java.io.Serializable;
import java.util.List;

/**
 * A comment, or a reply when it sits in another comment's items. usertype and to_usertype are
 * 0 for a person and any other value for a shop; pictures are file names.
 */
public class CommentBean implements Serializable {

    private static final long serialVersionUID = 8598027553633983681L;

    private String cid;
    private String userid;
    private String username;
    private String useravatar;
    private int usertype;
    /**
     * The to_ fields describe the user being answered and mirror the author's userid, username,
     * useravatar and usertype fields.
     */
    private String to_userid;
    private String to_username;
    private String to_useravatar;
    private int to_usertype;
    private String content;
    private List<String> pictures;
    /**
     * Replies; each may have items of its own, so code that walks a thread must recurse and allow
     * for a null list.
     */
    private List<CommentBean> items;
    private int create_time;
    /**
     * Has no setter: only setCreate_time fills it, and it stays null until that call.
     */
    private String timeString;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public String getTo_userid() {
        return to_userid;
    }

    public void setTo_userid(String to_userid) {
        this.to_userid = to_userid;
    }

    public String getTo_username() {
        return to_username;
    }

    public void setTo_username(String to_username) {
        this.to_username = to_username;
    }

    public String getTo_useravatar() {
        return to_useravatar;
    }

    public void setTo_useravatar(String to_useravatar) {
        this.to_useravatar = to_useravatar;
    }

    public int getTo_usertype() {
        return to_usertype;
    }

    public void setTo_usertype(int to_usertype) {
        this.to_usertype = to_usertype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public List<CommentBean> getItems() {
        return items;
    }

    public void setItems(List<CommentBean> items) {
        this.items = items;
    }

    public int getCreate_time() {
        return create_time;
    }

    /**
     * Also derives timeString, as RemindBean does.
     */
    public void setCreate_time(int create_time) {
        this.create_time = create_time;
        // Computed once, against the time of this call, so the text grows stale as the bean ages
        // and is not refreshed when it is read or deserialized.
        timeString = ValueUtil.getTimeStringFromNow(create_time);
    }

    public String getTimeString() {
        return timeString;
    }
}
