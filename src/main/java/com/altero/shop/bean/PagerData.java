package com.altero.shop.bean;

import java.io.Serializable;

/**
 * The paging part of a list answer: {"items": [...], "hasMore": true, "total": 42}.
 */
public class PagerData implements Serializable {

    private static final long serialVersionUID = -2722146826716522613L;

    private boolean hasMore;
    private int total;

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
