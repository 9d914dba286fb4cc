package com.zalnerex.cwpmaker.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zalnerex.cwpmaker.R;

/**
 * Last row of the resource lists: "loading", "failed, tap to retry" or "no more".
 */
public class VideoLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.mk_video_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
