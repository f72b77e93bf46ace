package com.altero.shop.bean;

import java.io.Serializable;

/**
 * The base of push payloads such as RemindPushBean.
 */
public class BasePushResult implements Serializable {

    private static final long serialVersionUID = -5241640560258723642L;
}
