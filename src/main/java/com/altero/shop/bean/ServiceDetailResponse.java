/*
 * Response whose data field carries a single ServiceBean beside the BaseResponse fields.
 */
package com.altero.shop.bean;

public class ServiceDetailResponse extends BaseResponse {

    private ServiceBean data;

    public ServiceBean getData() {
        return data;
    }

    public void setData(ServiceBean data) {
        this.data = data;
    }
}
