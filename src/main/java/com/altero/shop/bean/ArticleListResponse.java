/*
 * Holds a paged article list as the data of a BaseResponse: the nested ArticleListData adds a list
 * of ArticleBean to whatever PagerData holds.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private ArticleListData data;

    public ArticleListData getData() {
        return data;
    }

    public void setData(ArticleListData data) {
        this.data = data;
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing ArticleListResponse to be
     * created, and Java serialization of it also writes that enclosing object.
     */
    public class ArticleListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<ArticleBean> items;

        public List<ArticleBean> getItems() {
            return items;
        }

        public void setItems(List<ArticleBean> items) {
            this.items = items;
        }
    }
}
