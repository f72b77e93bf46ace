/*
 * Carries a single PartyBean as the data of a BaseResponse.
 */
package com.altero.shop.bean;

public class PartyDetailResponse extends BaseResponse {

    private PartyBean data;

    public PartyBean getData() {
        return data;
    }

    public void setData(PartyBean data) {
        this.data = data;
    }

}
