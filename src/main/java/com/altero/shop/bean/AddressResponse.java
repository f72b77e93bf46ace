/*
 * Carries a single AddressBean as the data of a BaseResponse, through plain accessors.
 */
package com.altero.shop.bean;

public class AddressResponse extends BaseResponse {

    private AddressBean data;

    public AddressBean getData() {
        return data;
    }

    public void setData(AddressBean data) {
        this.data = data;
    }


}
