/*
 * Response carrying one ShopBean in data beside the BaseResponse fields.
 */
package com.altero.shop.bean;

public class ShopDetailResponse extends BaseResponse {

    private ShopBean data;

    public ShopBean getData() {
        return data;
    }

    public void setData(ShopBean data) {
        this.data = data;
    }
}
