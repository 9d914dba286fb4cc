// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.upload;

/**
 * A handle on a started transfer: it carries the id that request() returned, which stop() uses.
 */
public class XHTask {
    private int xhTaskId;

    public int getXhTaskId() {
        return xhTaskId;
    }

    public void setXhTaskId(int xhTaskId) {
        this.xhTaskId = xhTaskId;
    }
}
