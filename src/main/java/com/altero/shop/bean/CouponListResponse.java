/*
 * Types the data of a paged coupon list by joining the BaseResponse envelope to PagerData paging
 * and this page's CouponBean items.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class CouponListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private CouponListData data;

    public CouponListData getData() {
        return data;
    }

    public void setData(CouponListData data) {
        this.data = data;
    }

    public class CouponListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        /**
         * Holds only this page's coupons; whether more pages exist is read from hasMore, not from
         * this list.
         */
        private List<CouponBean> items;

        public List<CouponBean> getItems() {
            return items;
        }

        public void setItems(List<CouponBean> items) {
            this.items = items;
        }
    }
}
