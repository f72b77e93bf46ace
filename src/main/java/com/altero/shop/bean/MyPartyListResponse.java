/*
 * Holds a page of PartyBean entries as the data of a BaseResponse, through the nested
 * MyPartyListData that adds the items to PagerData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class MyPartyListResponse extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -3100299924567238696L;
    private MyPartyListData data;

    public MyPartyListData getData() {
        return data;
    }

    public void setData(MyPartyListData data) {
        this.data = data;
    }

    /**
     * Non-static inner class: an instance exists only with an enclosing MyPartyListResponse, and
     * Java serialization writes that outer object too.
     */
    public class MyPartyListData extends PagerData implements Serializable {
        private static final long serialVersionUID = 2992714119670787789L;

        private List<PartyBean> items;

        public List<PartyBean> getItems() {
            return items;
        }

        public void setItems(List<PartyBean> items) {
            this.items = items;
        }
    }

}
