/*
 * Extends PartyBean with three more strings, expiredAt, joinerId and userSubhead, each stored and
 * returned unchanged by its accessors; PartyCardListResponse carries lists of this type.
 */
package com.altero.shop.bean;

public class PartyCardBean extends PartyBean {

    private String expiredAt;
    private String joinerId;
    private String userSubhead;

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public String getUserSubhead() {
        return userSubhead;
    }

    public void setUserSubhead(String userSubhead) {
        this.userSubhead = userSubhead;
    }

    public String getJoinerId() {
        return joinerId;
    }

    public void setJoinerId(String joinerId) {
        this.joinerId = joinerId;
    }
}
