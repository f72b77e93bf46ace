/*
 * Types data as a single UserBean; code and message come from BaseResponse.
 */
package com.altero.shop.bean;

/**
 * Another user's profile (user/profile).
 */
public class HisInfoResponse extends BaseResponse {

    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
