/*
 * Carries a page of BuddyBean entries as the data of a BaseResponse, through the nested
 * BuddyListData that adds the item list to PagerData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class BuddyListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = 6373433945675310461L;

    private BuddyListData data;

    public BuddyListData getData() {
        return data;
    }

    public void setData(BuddyListData data) {
        this.data = data;
    }

    /**
     * Being an inner class, it can only be built with an enclosing BuddyListResponse instance,
     * which Java serialization then writes too.
     */
    public class BuddyListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<BuddyBean> items;

        public List<BuddyBean> getItems() {
            return items;
        }

        public void setItems(List<BuddyBean> items) {
            this.items = items;
        }
    }
}
