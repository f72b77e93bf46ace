/*
 * Holds a paged list of CategoryBean as the data of a BaseResponse: the nested CategoryListData
 * pairs the inherited PagerData fields with the items.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryListResponse extends BaseResponse implements Serializable {
    private static final long serialVersionUID = -3100299924567238696L;

    private CategoryListData data;

    public CategoryListData getData() {
        return data;
    }

    public void setData(CategoryListData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so an instance needs an enclosing CategoryListResponse to exist, and
     * serializing it also writes that outer response.
     */
    public class CategoryListData extends PagerData implements Serializable {
        private static final long serialVersionUID = 2992714119670787789L;

        private List<CategoryBean> items;

        public List<CategoryBean> getItems() {
            return items;
        }

        public void setItems(List<CategoryBean> items) {
            this.items = items;
        }
    }

}
