/*
 * Response for a paged list of party-apply messages: BaseResponse supplies the common response
 * fields, and data holds a PartyapplyListData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 组局申请消息列表
 */
public class PartyapplyListResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 6373433945675310461L;
    private PartyapplyListData data;

    public PartyapplyListData getData() {
        return data;
    }

    public void setData(PartyapplyListData data) {
        this.data = data;
    }

    /**
     * Paging fields come from PagerData and items holds the PartyapplyBean entries; as a
     * non-static inner class, each instance belongs to an enclosing response object.
     */
    public class PartyapplyListData extends PagerData implements Serializable {

        private static final long serialVersionUID = 2992714119670787789L;
        private List<PartyapplyBean> items;

        public List<PartyapplyBean> getItems() {
            return items;
        }

        public void setItems(List<PartyapplyBean> items) {
            this.items = items;
        }
    }
}
