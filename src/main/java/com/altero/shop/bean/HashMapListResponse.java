/*
 * Types the data of a paged list whose items have no bean of their own: each item is a map of
 * String keys to String values.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class HashMapListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private HashMapListData data;

    public HashMapListData getData() {
        return data;
    }

    public void setData(HashMapListData data) {
        this.data = data;
    }

    public class HashMapListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        /**
         * Values are Strings, so numbers arrive as text and must be parsed by whoever reads them.
         */
        private List<HashMap<String, String>> items;

        public List<HashMap<String, String>> getItems() {
            return items;
        }

        public void setItems(List<HashMap<String, String>> items) {
            this.items = items;
        }
    }
}
