/*
 * Builds and runs a pull-to-refresh, paged list of pictures and acts as the view side of
 * ResourceCenterPresenter. init must run first, because it inflates the views and creates the
 * adapter and presenter; attachToParent then adds the view and starts the first load. A refresh
 * resets the presenter to the first page, scrolling to the end requests the next page, and the
 * presenter reports back through onLoadPicListBack, onNoMoreData, onLoadingComplete and
 * onLoadPicListFailed. Tapping a row asks the presenter to download that picture while a progress
 * dialog is shown. When the activity's window detaches, the presenter is released and the dialog
 * is hidden.
 */
package com.zalnerex.cwpmaker.resource;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.xh.view.ToastUtil;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.resource.model.ResourceItemBean;
import com.zalnerex.cwpmaker.resource.presenter.ResourceCenterPresenter;
import com.zalnerex.cwpmaker.widget.CircleProgressDialog;
import com.zalnerex.cwpmaker.widget.VideoLoadMoreView;
import com.zalnerex.cwpmaker.widget.WrapContentLinearLayoutManager;

import java.util.List;

public class ResourcePicListLayout implements
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener,
        View.OnAttachStateChangeListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ResourcePicListLayout";

    private View contentView;

    private ResourcePicListAdapter resourcePicListAdapter;

    private View emptyView;

    private ResourceCenterPresenter presenter;

    private CircleProgressDialog circleProgressDialog;

    private SwipeRefreshLayout swipeRefreshLayout;

    public void init(Activity activity, ViewGroup container) {
        // Registering on the decor view ties cleanup to the whole activity window detaching, not
        // only to this list's view.
        activity.getWindow().getDecorView().addOnAttachStateChangeListener(this);
        circleProgressDialog = new CircleProgressDialog(activity);
        contentView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_resource_center_pic_list, container, false);
        swipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh);
        // The refresh spinner moves from offset 0 to 50 pixels when pulled.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 50);
        swipeRefreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.main_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView picRecyclerView = contentView.findViewById(R.id.rv_pic_resource_center);
        picRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        presenter = new ResourceCenterPresenter(this);
        // The adapter starts with no items; pages are appended later through onLoadPicListBack.
        resourcePicListAdapter = new ResourcePicListAdapter(R.layout.item_resource_center_pic_list,
                null);
        resourcePicListAdapter.setOnItemClickListener(this);
        resourcePicListAdapter.setEnableLoadMore(true);
        // Binding to the RecyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        resourcePicListAdapter.setOnLoadMoreListener(this, picRecyclerView);
        resourcePicListAdapter.setLoadMoreView(new VideoLoadMoreView());
        picRecyclerView.setAdapter(resourcePicListAdapter);
        emptyView = LayoutInflater.from(activity).
                inflate(R.layout.layout_resource_pic_empty, picRecyclerView, false);
        // The empty view is shown by the adapter whenever it holds no items, for example after
        // clearPictureList.
        resourcePicListAdapter.setEmptyView(emptyView);
        resourcePicListAdapter.notifyDataSetChanged();
    }

    /**
     * Call only after init. setRefreshing(true) from code does not notify the refresh listener, so
     * onRefresh is called directly to start the first load while the spinner shows.
     */
    public void attachToParent(ViewGroup container) {
        container.addView(contentView);
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    /**
     * The reset must come first so that the fetch asks for page 1, and the presenter then clears
     * the old list when that page arrives.
     */
    private void reload() {
        presenter.resetPageIndex();
        presenter.getPicResourceIdList();
    }

    /**
     * The null check lets this run safely before init, when no adapter exists yet.
     */
    public void clearPictureList() {
        if (resourcePicListAdapter != null) {
            resourcePicListAdapter.setNewData(null);
        }
    }

    public void setResourcePictureListener(ResourceCenterPresenter.IResourcePictureListener resourcePictureListener) {
        presenter.setResourcePictureListener(resourcePictureListener);
    }

    /**
     * Items are appended; on a first-page load the presenter calls clearPictureList just before
     * this, so a refresh replaces the list.
     */
    public void onLoadPicListBack(List<ResourceItemBean> items) {
        resourcePicListAdapter.addData(items);
    }

    public void onLoadPicListFailed() {
        Log.d(TAG, "onLoadPicListFailed");
        // Puts the adapter's load-more footer into its failed state instead of its loading state.
        resourcePicListAdapter.loadMoreFail();
    }

    public void onNoMoreData() {
        Log.d(TAG, "onNoMoreData");
        // Marks the load-more as ended so the adapter stops asking for further pages.
        resourcePicListAdapter.loadMoreEnd();
    }

    public void onLoadingComplete() {
        Log.d(TAG, "onLoadingComplete");
        // Ends the current load-more so that another can start when the user scrolls to the end
        // again.
        resourcePicListAdapter.loadMoreComplete();
    }

    /**
     * The presenter uses its current page index, which it advances only after a full page arrives,
     * so after a short page the same page would be fetched again.
     */
    @Override
    public void onLoadMoreRequested() {
        Log.d(TAG, "onLoadMoreRequested");
        presenter.getPicResourceIdList();
    }

    public void showToast(String msg) {
        // Null or empty messages are dropped, so a failure without a message shows no toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtil.showShort(contentView.getContext(), msg);
    }

    /**
     * Maps the tapped position to its item and starts the download through the presenter, which
     * drives showProgress, updateProgress and hideProgress.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ResourceItemBean info = (ResourceItemBean) adapter.getItem(position);
        presenter.downLoadPic(info, view.getContext());
    }

    public void showProgress() {
        circleProgressDialog.showProgressDialog();
    }

    public void updateProgress(int progress) {
        circleProgressDialog.updateProgress(progress);
    }

    public void hideProgress() {
        circleProgressDialog.hideProgressDialog();
    }

    @Override
    public void onViewAttachedToWindow(View v) {}

    /**
     * Releasing the presenter makes its pending network callbacks return early instead of touching
     * this layout after the window has gone.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.d(TAG, "onViewDetachedFromWindow");
        if (presenter != null) {
            presenter.onDetach();
        }
        if (circleProgressDialog != null) {
            circleProgressDialog.hideProgressDialog();
        }
    }

    /**
     * Runs both for a user's pull gesture and for the call in attachToParent.
     */
    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * 关闭列表刷新
     */
    public void hideSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
