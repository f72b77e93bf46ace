package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class TopicListResponse extends BaseResponse implements Serializable{
    private static final long serialVersionUID = -3100299924567238696L;

    private TopicListData data;

    public TopicListData getData() {
        return data;
    }

    public void setData(TopicListData data) {
        this.data = data;
    }

    public class TopicListData extends PagerData implements Serializable{
        private static final long serialVersionUID = 2992714119670787789L;

        private List<TopicBean> items;

        public List<TopicBean> getItems() {
            return items;
        }

        public void setItems(List<TopicBean> items) {
            this.items = items;
        }
    }
}
