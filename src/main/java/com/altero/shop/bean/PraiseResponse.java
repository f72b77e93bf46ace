package com.altero.shop.bean;

/**
 * The answer of topic/like, also built locally by HomeManager: the topic, its praise count and
 * whether the user's praise is still on.
 */
public class PraiseResponse extends BaseResponse {

    private String topicid;
    private int praiseCnt;
    private boolean stillPraise;

    public String getTopicid() {
        return topicid;
    }

    public void setTopicid(String topicid) {
        this.topicid = topicid;
    }

    public int getPraiseCnt() {
        return praiseCnt;
    }

    public void setPraiseCnt(int praiseCnt) {
        this.praiseCnt = praiseCnt;
    }

    public boolean isStillPraise() {
        return stillPraise;
    }

    public void setStillPraise(boolean stillPraise) {
        this.stillPraise = stillPraise;
    }
}
