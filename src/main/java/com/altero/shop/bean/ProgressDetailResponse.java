/*
 * Response whose data field carries a single ProgressBean beside the BaseResponse fields.
 */
package com.altero.shop.bean;

public class ProgressDetailResponse extends BaseResponse {

    private ProgressBean data;

    public ProgressBean getData() {
        return data;
    }

    public void setData(ProgressBean data){
        this.data = data;
    }

}
