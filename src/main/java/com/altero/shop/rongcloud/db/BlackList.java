package com.altero.shop.rongcloud.db;

/**
 * A user on the blacklist in the IM info database (greenDAO entity, table BLACK_LIST, key userId).
 */
public class BlackList {
    private String userId;
    private String status;
    private Long timestamp;

    public BlackList(String userId, String status, Long timestamp) {
        this.userId = userId;
        this.status = status;
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
