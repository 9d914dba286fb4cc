package com.zalnerex.resourcecenter.bean;

/**
 * Common part of the resource server's JSON answers: a status code (200 = success) and a message.
 * Gson fills the fields by name.
 */
public class BaseResBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
