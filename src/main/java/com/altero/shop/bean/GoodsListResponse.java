/*
 * Holds a paged goods list as the data of a BaseResponse: GoodsListData extends PagerData with a
 * list of GoodsBean items.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsListResponse extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -3100299924567238696L;
    private GoodsListData data;

    public GoodsListData getData() {
        return data;
    }

    public void setData(GoodsListData data) {
        this.data = data;
    }

    /**
     * Inner rather than static nested, so creating it needs a GoodsListResponse instance, and
     * serializing it also writes that enclosing object.
     */
    public class GoodsListData extends PagerData implements Serializable {
        private static final long serialVersionUID = 2992714119670787789L;

        private List<GoodsBean> items;

        public List<GoodsBean> getItems() {
            return items;
        }

        public void setItems(List<GoodsBean> items) {
            this.items = items;
        }
    }

}
