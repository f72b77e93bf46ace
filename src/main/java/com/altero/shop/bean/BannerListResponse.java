/*
 * Holds a paged banner list as the data of a BaseResponse: BannerListData extends PagerData with
 * the list of BannerBean items.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class BannerListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private BannerListData data;

    public BannerListData getData() {
        return data;
    }

    public void setData(BannerListData data) {
        this.data = data;
    }

    /**
     * Non-static inner class: creating it takes an enclosing BannerListResponse, and serializing
     * it writes that outer object along with the items.
     */
    public class BannerListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<BannerBean> items;

        public List<BannerBean> getItems() {
            return items;
        }

        public void setItems(List<BannerBean> items) {
            this.items = items;
        }
    }
}
