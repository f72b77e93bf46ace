/*
 * Base of each typed answer: subclasses add a data field of their own type, while this class holds
 * the shared code and message that callers test first.
 */
package com.altero.shop.bean;

import java.io.Serializable;

/**
 * The envelope of every server answer: {"code": 1, "message": "...", "data": ...}.
 * A code of 1 means success.
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 5171306290475624337L;

    private int code;
    private String message;
    private Object tag;

    /**
     * code defaults to 0, so an answer whose code was never set reads as a failure.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
