/*
 * Carries one CouponBean, whose find methods build its display texts, as the data of a
 * BaseResponse.
 */
package com.altero.shop.bean;

import java.io.Serializable;

public class CouponDetailResponse extends BaseResponse  implements Serializable {
    private static final long serialVersionUID = 6373433945675310461L;

    private CouponBean data;

    public CouponBean getData() {
        return data;
    }

    public void setData(CouponBean data) {
        this.data = data;
    }
}
