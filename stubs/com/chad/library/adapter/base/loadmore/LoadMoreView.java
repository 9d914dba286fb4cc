// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.loadmore.LoadMoreView), which no registry serves: only the members this app uses.
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The last row of a list that loads more: one layout holding a loading, a failed and an ended
 * view, of which the one for the current status is shown.
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /**
     * Shows the view of the current status; the default status shows the loading view too, as the
     * adapter asks for more as soon as the row is bound.
     */
    public void convert(BaseViewHolder holder) {
        holder.setVisible(getLoadingViewId(), loadMoreStatus == STATUS_DEFAULT || loadMoreStatus == STATUS_LOADING);
        holder.setVisible(getLoadFailViewId(), loadMoreStatus == STATUS_FAIL);
        holder.setVisible(getLoadEndViewId(), loadMoreStatus == STATUS_END);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    /**
     * A tap on it asks for the failed page again.
     */
    public abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
