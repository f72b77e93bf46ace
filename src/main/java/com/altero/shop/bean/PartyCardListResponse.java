/*
 * Holds a page of PartyCardBean entries as the data of a BaseResponse: the nested
 * PartyCardListData adds the item list to the PagerData fields.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class PartyCardListResponse extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -3100299924567238696L;
    private PartyCardListData data;

    public PartyCardListData getData() {
        return data;
    }

    public void setData(PartyCardListData data) {
        this.data = data;
    }

    /**
     * Inner, non-static class, so it can only be created with an enclosing PartyCardListResponse,
     * which Java serialization then writes as well.
     */
    public class PartyCardListData extends PagerData implements Serializable {
        private static final long serialVersionUID = 2992714119670787789L;

        private List<PartyCardBean> items;

        public List<PartyCardBean> getItems() {
            return items;
        }

        public void setItems(List<PartyCardBean> items) {
            this.items = items;
        }
    }

}
