package com.zalnerex.cwpmaker.resource.model;

/**
 * One picture resource of the details request: where its file is downloaded from.
 */
public class ResourceItemBean {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
