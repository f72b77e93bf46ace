/*
 * Response whose data field carries a single TopicBean beside the BaseResponse fields.
 */
package com.altero.shop.bean;

public class TopicDetailResponse extends BaseResponse {

    private TopicBean data; // 圈子详情

    public TopicBean getData() {
        return data;
    }

    public void setData(TopicBean data) {
        this.data = data;
    }
}
