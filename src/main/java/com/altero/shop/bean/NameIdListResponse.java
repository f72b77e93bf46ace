/*
 * Holds a paged list of NameIDBean as the data of a BaseResponse: NameIdListData pairs the
 * inherited PagerData fields with the item list.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class NameIdListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = 6373433945675310461L;

    private NameIdListData data;

    public NameIdListData getData() {
        return data;
    }

    public void setData(NameIdListData data) {
        this.data = data;
    }


    /**
     * As an inner class it needs an enclosing NameIdListResponse to be built, and serializing it
     * also writes that enclosing response.
     */
    public class NameIdListData extends PagerData implements Serializable {
        private static final long serialVersionUID = 2992714119670787789L;

        private List<NameIDBean> items;

        public List<NameIDBean> getItems() {
            return items;
        }

        public void setItems(List<NameIDBean> items) {
            this.items = items;
        }
    }

}
