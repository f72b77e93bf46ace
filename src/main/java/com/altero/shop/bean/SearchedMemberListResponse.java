/*
 * Types the data of a paged member search: BaseResponse gives code and message, PagerData gives
 * the hasMore flag and total, and items holds this page's SearchedMemberBean hits.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class SearchedMemberListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private SearchedMemberListData data;

    public SearchedMemberListData getData() {
        return data;
    }

    public void setData(SearchedMemberListData data) {
        this.data = data;
    }

    public class SearchedMemberListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        /**
         * Holds only this page's hits; paging state is read from hasMore on the same object.
         */
        private List<SearchedMemberBean> items;

        public List<SearchedMemberBean> getItems() {
            return items;
        }

        public void setItems(List<SearchedMemberBean> items) {
            this.items = items;
        }
    }
}
