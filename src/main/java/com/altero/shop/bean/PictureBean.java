/*
 * Pairs an id with a picture string as plain accessors; unlike AvatarBean, it builds no URL.
 */
package com.altero.shop.bean;

import java.io.Serializable;

public class PictureBean implements Serializable {

    private static final long serialVersionUID = -7081250326996079682L;

    private String id;
    private String picture;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
