/*
 * Holds a page of FriendapplyBean entries as the data of a BaseResponse: the nested
 * FriendapplyListData adds the item list to the inherited PagerData fields.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class FriendapplyListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = 6373433945675310461L;

    private FriendapplyListData data;

    public FriendapplyListData getData() {
        return data;
    }

    public void setData(FriendapplyListData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing FriendapplyListResponse,
     * which Java serialization writes along with it.
     */
    public class FriendapplyListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<FriendapplyBean> items;

        public List<FriendapplyBean> getItems() {
            return items;
        }

        public void setItems(List<FriendapplyBean> items) {
            this.items = items;
        }
    }
}
