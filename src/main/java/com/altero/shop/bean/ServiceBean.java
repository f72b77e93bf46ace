package com.altero.shop.bean;

import java.io.Serializable;

/**
 * The payload of ServiceDetailResponse. No caller reads its fields.
 */
public class ServiceBean implements Serializable {

    private static final long serialVersionUID = -5465752823601271150L;
}
