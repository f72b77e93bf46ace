/*
 * Holds a praise count and a flag named stillPraise, both exposed through plain getters and
 * setters with no checks.
 */
package com.altero.shop.bean;

public class PraiseData {

    private int praiseCnt;
    private boolean stillPraise ;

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
