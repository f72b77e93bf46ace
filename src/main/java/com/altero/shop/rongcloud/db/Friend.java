/*
 * Holds one friend row: user id, name, avatar Uri and an optional display name, with plain
 * accessors that FriendDao fills and reads when mapping the FRIEND table.
 */
package com.altero.shop.rongcloud.db;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A friend in the IM info database (greenDAO entity, table FRIEND, key userId).
 */
public class Friend {
    /**
     * Primary key of FRIEND; FriendDao binds it with no null check, so it must be set before the
     * row is written.
     */
    private String userId;
    private String name;
    private Uri portraitUri;
    private String displayName;

    public Friend(String userId, String name, Uri portraitUri, String displayName) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.displayName = displayName;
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

    /**
     * True only when a display name is set and non-empty; both null and "" give false.
     */
    public boolean isExitsDisplayName() {
        return !TextUtils.isEmpty(displayName);
    }
}
