/*
 * Holds a user's id, name and portrait URI as final strings set once by the constructor; none of
 * them is checked, so any may be null.
 */
package com.altero.shop.rongcloud.db;

/**
 * A user's IM id, name and avatar.
 */
public class UserInfoBean {
    private final String userId;
    private final String name;
    private final String portraitUri;

    public UserInfoBean(String userId, String name, String portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
