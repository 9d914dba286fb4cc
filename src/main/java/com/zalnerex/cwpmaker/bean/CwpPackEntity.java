package com.zalnerex.cwpmaker.bean;

/**
 * Outcome of packing a course: whether the package was made and a message saying so.
 */
public class CwpPackEntity {

    private boolean success;

    private String desc;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
