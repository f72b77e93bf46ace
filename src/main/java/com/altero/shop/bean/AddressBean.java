package com.altero.shop.bean;

import java.io.Serializable;

/**
 * The payload of AddressResponse. No caller reads its fields.
 */
public class AddressBean implements Serializable {

    private static final long serialVersionUID = 124483114390502086L;
}
