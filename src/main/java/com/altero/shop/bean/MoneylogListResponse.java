/*
 * Types the data of a paged money-log list, combining the BaseResponse envelope, PagerData paging
 * and this page's MoneylogBean items.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class MoneylogListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private MoneylogListData data;

    public MoneylogListData getData() {
        return data;
    }

    public void setData(MoneylogListData data) {
        this.data = data;
    }

    /**
     * Declared as an inner class of the response, so serializing it also serializes the enclosing
     * response.
     */
    public class MoneylogListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<MoneylogBean> items;

        public List<MoneylogBean> getItems() {
            return items;
        }

        public void setItems(List<MoneylogBean> items) {
            this.items = items;
        }
    }
}
