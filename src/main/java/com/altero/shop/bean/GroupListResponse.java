/*
 * Types the data of a paged group list: BaseResponse supplies code and message, PagerData supplies
 * hasMore and total, and items holds this page's GroupBean entries.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class GroupListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private GroupListData data;

    public GroupListData getData() {
        return data;
    }

    public void setData(GroupListData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so it holds a reference to its enclosing response.
     */
    public class GroupListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<GroupBean> items;

        public List<GroupBean> getItems() {
            return items;
        }

        public void setItems(List<GroupBean> items) {
            this.items = items;
        }
    }
}
