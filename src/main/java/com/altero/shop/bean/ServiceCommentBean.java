package com.altero.shop.bean;

import java.io.Serializable;

/**
 * An item of ServiceCommentListResponse. No caller reads its fields.
 */
public class ServiceCommentBean implements Serializable {

    private static final long serialVersionUID = 9142811268824986860L;
}
