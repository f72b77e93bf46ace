/*
 * Pairs an id with a name; the two-argument constructor fills both at once, while the no-argument
 * one leaves both null for the setters to fill.
 */
package com.altero.shop.bean;

import java.io.Serializable;

public class NameIDBean implements Serializable {

    private static final long serialVersionUID = 8148855654368810L;

    private String id;
    private String name;

    public NameIDBean() {
    }

    public NameIDBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
