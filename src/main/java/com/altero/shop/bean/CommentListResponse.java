/*
 * Types the data of a paged comment list: the envelope comes from BaseResponse, the paging flags
 * from PagerData, and items holds this page's comments.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class CommentListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private CommentListData data;

    public CommentListData getData() {
        return data;
    }

    public void setData(CommentListData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing CommentListResponse.
     */
    public class CommentListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<CommentBean> items;

        public List<CommentBean> getItems() {
            return items;
        }

        public void setItems(List<CommentBean> items) {
            this.items = items;
        }
    }
}
