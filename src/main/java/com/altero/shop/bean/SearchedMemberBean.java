/*
 * Holds one member search hit, with the member's id, name and avatar as plain String accessors and
 * no logic; each field is null until set.
 */
package com.altero.shop.bean;

import java.io.Serializable;

public class SearchedMemberBean implements Serializable {

    private static final long serialVersionUID = 2798167615145849551L;

    private String memberId;
    private String memberName;
    /**
     * Kept as given; no URL is derived from it here.
     */
    private String memberAvatar;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberAvatar() {
        return memberAvatar;
    }

    public void setMemberAvatar(String memberAvatar) {
        this.memberAvatar = memberAvatar;
    }
}
