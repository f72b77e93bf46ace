/*
 * Pairs a category id with its display title; both are Strings with plain accessors and no checks,
 * and both are null until set.
 */
package com.altero.shop.bean;

import java.io.Serializable;

public class CategoryBean implements Serializable {

    private static final long serialVersionUID = -6453319691958198366L;

    private String categoryid;
    private String title;

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
