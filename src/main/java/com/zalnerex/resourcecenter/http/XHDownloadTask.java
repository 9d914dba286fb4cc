/*
 * An XHTask with a one-way force-cancel flag. forceCancel sets it, and nothing here ever clears
 * it.
 */
package com.zalnerex.resourcecenter.http;

import com.xh.xhcore.common.upload.XHTask;

public class XHDownloadTask extends XHTask {
    private boolean isForceCancel;

    public void forceCancel() {
        isForceCancel = true;
    }

    public boolean isForceCancel() {
        return isForceCancel;
    }
}
