/*
 * Types data as a single String beside the BaseResponse code and message.
 */
package com.altero.shop.bean;

public class StringResponse extends BaseResponse {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
