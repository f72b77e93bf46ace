/*
 * Plain holder for a remark string and three int values, money_add, money_type and create_time,
 * exposed through getters and setters with no checks, so any int, negatives included, is kept as
 * given; unlike the response classes here it does not implement Serializable.
 */
package com.altero.shop.bean;

public class MoneylogBean {
    private String remark;
    private int money_add;
    private int money_type;
    private int create_time;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getMoney_add() {
        return money_add;
    }

    public void setMoney_add(int money_add) {
        this.money_add = money_add;
    }

    public int getMoney_type() {
        return money_type;
    }

    public void setMoney_type(int money_type) {
        this.money_type = money_type;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }
}
