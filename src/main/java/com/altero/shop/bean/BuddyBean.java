/*
 * Holds one buddy as plain getter and setter pairs with no logic; every field is a String and
 * stays null until it is set.
 */
package com.altero.shop.bean;

import java.io.Serializable;

public class BuddyBean implements Serializable {

    private static final long serialVersionUID = 6797989494245254379L;

    private String userid;
    private String name;
    private String avatar;
    /**
     * Stored as given; nothing here derives it from name, so any grouping or sorting by it depends
     * on the value that was supplied.
     */
    private String firstletter;
    private String remark;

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

    public String getFirstletter() {
        return firstletter;
    }

    public void setFirstletter(String firstletter) {
        this.firstletter = firstletter;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
