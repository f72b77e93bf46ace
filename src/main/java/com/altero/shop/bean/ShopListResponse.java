/*
 * Response for a paged list of shops: BaseResponse supplies the common fields, and data holds a
 * ShopListData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class ShopListResponse extends BaseResponse implements Serializable{

    private static final long serialVersionUID = -3100299924567238696L;
    private ShopListData data;

    public ShopListData getData() {
        return data;
    }

    public void setData(ShopListData data) {
        this.data = data;
    }

    /**
     * PagerData paging fields plus a list of ShopBean items; being non-static, each instance is
     * tied to an enclosing ShopListResponse.
     */
    public class ShopListData extends PagerData implements Serializable {

        private static final long serialVersionUID = 2992714119670787789L;
        private List<ShopBean> items;

        public List<ShopBean> getItems() {
            return items;
        }

        public void setItems(List<ShopBean> items) {
            this.items = items;
        }
    }
}
