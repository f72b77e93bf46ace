/*
 * Holds a page of PartyBean entries as the data of a BaseResponse: PartyListData adds the item
 * list to the inherited PagerData fields.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class PartyListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;
    private PartyListData data;

    public PartyListData getData() {
        return data;
    }

    public void setData(PartyListData data) {
        this.data = data;
    }

    /**
     * As an inner class it is bound to an enclosing PartyListResponse, needed to create it and
     * written along with it by Java serialization.
     */
    public class PartyListData extends PagerData implements Serializable{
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
