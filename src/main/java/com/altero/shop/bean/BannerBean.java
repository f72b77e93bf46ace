package com.altero.shop.bean;

import java.io.Serializable;

/**
 * An item of BannerListResponse. No caller reads its fields.
 */
public class BannerBean implements Serializable {

    private static final long serialVersionUID = -4743600621919804144L;
}
