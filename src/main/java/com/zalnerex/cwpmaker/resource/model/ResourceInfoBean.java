package com.zalnerex.cwpmaker.resource.model;

import java.util.List;

/**
 * One page of the user's picture resource ids, as the id list request answers it; the same object
 * is posted back to ask for the details of those resources.
 */
public class ResourceInfoBean {

    private List<String> resourceIdList;

    public List<String> getResourceIdList() {
        return resourceIdList;
    }
}
