package com.altero.shop.bean;

import java.io.Serializable;

/**
 * An item of GoodsListResponse. No caller reads its fields.
 */
public class GoodsBean implements Serializable {

    private static final long serialVersionUID = -2107754604435975662L;
}
