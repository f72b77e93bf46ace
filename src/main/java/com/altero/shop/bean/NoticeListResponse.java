/*
 * Holds a paged notice list as the data of a BaseResponse: the nested NoticeListData adds a list
 * of NoticeBean items to PagerData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private NoticeListData data;

    public NoticeListData getData() {
        return data;
    }

    public void setData(NoticeListData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to its NoticeListResponse, which
     * is created first and serialized along with it.
     */
    public class NoticeListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<NoticeBean> items;

        public List<NoticeBean> getItems() {
            return items;
        }

        public void setItems(List<NoticeBean> items) {
            this.items = items;
        }
    }
}
