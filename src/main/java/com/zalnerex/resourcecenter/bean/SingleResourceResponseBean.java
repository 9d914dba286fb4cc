/*
 * A response wrapper that adds a single ResourceInfo payload, held in data, to the fields
 * inherited from BaseResBean.
 */
package com.zalnerex.resourcecenter.bean;

import com.zalnerex.cwpmaker.bean.ResourceInfo;

public class SingleResourceResponseBean extends BaseResBean {
    private ResourceInfo data;

    public ResourceInfo getData() {
        return data;
    }

    public void setData(ResourceInfo data) {
        this.data = data;
    }
}
