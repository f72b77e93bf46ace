package com.altero.shop.bean;

import java.io.Serializable;

/**
 * An item of PartyapplyListResponse. No caller reads its fields.
 */
public class PartyapplyBean implements Serializable {

    private static final long serialVersionUID = -9035026923435870330L;
}
