/*
 * Loads the signed-in user's picture resources in pages of ten and downloads a chosen picture into
 * the app cache directory. Each page takes two requests: a GET for that page's resource ids, then
 * a POST that sends the whole id response back to fetch the item details, with both results
 * delivered to ResourcePicListLayout on the main thread. pageIndex is shared state: resetPageIndex
 * sets it back to the first page, and it advances only when a page comes back full. After
 * onDetach, the layout and listener are null, and every network callback that checks the layout
 * returns early.
 */
package com.zalnerex.cwpmaker.resource.presenter;

import android.content.Context;
import android.util.Log;

import com.xh.common.base.MakerApplication;
import com.xh.common.util.other.Util;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;
import com.zalnerex.cwpmaker.resource.ResourcePicListLayout;
import com.zalnerex.cwpmaker.resource.model.ResourceInfoBean;
import com.zalnerex.cwpmaker.resource.model.ResourceItemBean;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;

import java.io.File;
import java.util.List;

public class ResourceCenterPresenter {

    private static final String TAG = "ResourceCenterPresenter";

    /**
     * Pages are numbered from 1, and this value also tells a refresh (replace the list) from a
     * load-more (append).
     */
    private static final int START_PAGE_INDEX = 1;

    private static final int PIC_PAGE_SIZE = 10;

    /**
     * Placeholders are filled as userId, page, size, userId, resourceType; for user 42 on page 1
     * this gives
     * "/XHDataCenter/api/v1/personResource/resources/userId/42?page=1&size=10&userId=42&resourceType=7".
     */
    private static final String RESOURCE_ID_LIST_URL = "/XHDataCenter/api/v1/personResource/resources/userId/%s?page=%s&size=%s&userId=%s&resourceType=%s";

    private static final String RESOURCE_LIST_URL = "/XHDataCenter/api/v2/resourceTwo/resources";

    private int pageIndex = START_PAGE_INDEX;

    private ResourcePicListLayout resourcePicListLayout;

    /**
     * A fixed name means each download overwrites the previous temporary picture.
     */
    private static final String TEMP_RESOURCE_PIC_FILE_NAME = "tempPicFile";

    private IResourcePictureListener resourcePictureListener;

    public ResourceCenterPresenter(ResourcePicListLayout resourcePicListLayout) {
        this.resourcePicListLayout = resourcePicListLayout;
    }

    public void setResourcePictureListener(IResourcePictureListener resourcePictureListener) {
        this.resourcePictureListener = resourcePictureListener;
    }

    public void resetPageIndex() {
        pageIndex = START_PAGE_INDEX;
    }

    public void onDetach() {
        resourcePicListLayout = null;
        setResourcePictureListener(null);
    }

    private void plusPicPageIndex() {
        pageIndex += 1;
        Log.d(TAG, "plusPicPageIndex:" + pageIndex);
    }

    /**
     * Starts a page load. The page number goes into the URL, and success with ids hands off to
     * getPicList. Every outcome stops the refresh spinner, except the handoff to getPicList, which
     * stops it itself.
     */
    public void getPicResourceIdList() {
        CPVDUserData.clearCache(CPVDUserData.getKey());
        CPVDUser cpvdUser = CPVDUserData.getUser(MakerApplication.getAppContext());
        // A missing user is treated like user id 0, which means not logged in: a toast is shown,
        // the spinner stops and the load-more is marked failed without any request.
        long userId = cpvdUser != null ? cpvdUser.getUserId() : 0;
        if (userId == 0) {
            resourcePicListLayout.showToast("用户未登录");
            resourcePicListLayout.hideSwipeRefresh();
            resourcePicListLayout.onLoadPicListFailed();
            return;
        }
        // The page number is read once here for the URL; the getPicList callback later reads the
        // field itself.
        final int pageIndex = this.pageIndex;
        String url = String.format(RESOURCE_ID_LIST_URL,
                userId, pageIndex, PIC_PAGE_SIZE, userId, IResourceType.RES_PIC_TYPE);
        XHRequestProxy.createOkHttp()
                .setServerType("WEB002011")
                .setUrl(url)
                .setMethod(HttpRequest.RequestMethod.GET.name())
                .setExchangeToMainThread(true)
                .setCallback(new XHRequestCallBack.HttpCallBack<ResourceInfoBean>() {

                    @Override
                    public void success(ResourceInfoBean response) {
                        if (resourcePicListLayout == null) {
                            return;
                        }
                        // An empty or missing id list ends paging right away, and the second
                        // request is not made.
                        if (response == null || response.getResourceIdList() == null || response.getResourceIdList().isEmpty()) {
                            resourcePicListLayout.hideSwipeRefresh();
                            resourcePicListLayout.onNoMoreData();
                            return;
                        }
                        // The whole id response object is sent as the POST body of the details
                        // request.
                        getPicList(response);
                    }

                    @Override
                    public void failed(int errorCode, String errorMessage) {
                        if (resourcePicListLayout == null) {
                            return;
                        }
                        resourcePicListLayout.showToast(errorMessage);
                        resourcePicListLayout.hideSwipeRefresh();
                        resourcePicListLayout.onLoadPicListFailed();
                    }
                }).request();
    }

    /**
     * Fetches item details for the ids in info, then updates the list and decides whether more
     * pages remain.
     */
    private void getPicList(ResourceInfoBean info) {
        XHRequestProxy.createOkHttp()
                .setServerType("WEB002011")
                .setUrl(RESOURCE_LIST_URL)
                .setMethod(HttpRequest.RequestMethod.POST.name())
                .setExchangeToMainThread(true)
                .setRequestBody(info)
                .setCallback(new XHRequestCallBack.HttpCallBack<List<ResourceItemBean>>() {

                    @Override
                    public void success(List<ResourceItemBean> response) {
                        if (resourcePicListLayout == null) {
                            return;
                        }
                        resourcePicListLayout.hideSwipeRefresh();
                        // This check runs before plusPicPageIndex, so it still sees the page just
                        // fetched, and only page 1 clears the existing items.
                        if (pageIndex == START_PAGE_INDEX) {
                            resourcePicListLayout.clearPictureList();
                        }
                        int itemSize = response != null ? response.size() : 0;
                        // a full page means there may be more pages to load
                        boolean hasNextPage = itemSize >= PIC_PAGE_SIZE;
                        // For example, 10 items on page 1 move the index to 2 and leave load-more
                        // ready, while 7 items leave the index at 1 and end paging.
                        if (hasNextPage) {
                            plusPicPageIndex();
                        }
                        resourcePicListLayout.onLoadPicListBack(response);
                        if (hasNextPage) {
                            resourcePicListLayout.onLoadingComplete();
                        } else {
                            resourcePicListLayout.onNoMoreData();
                        }
                    }

                    @Override
                    public void failed(int errorCode, String errorMessage) {
                        if (resourcePicListLayout == null) {
                            return;
                        }
                        resourcePicListLayout.hideSwipeRefresh();
                        resourcePicListLayout.onLoadPicListFailed();
                    }
                }).request();
    }

    /**
     * Returns false only when there is no network and a layout is still attached to show the
     * toast; otherwise it returns true.
     */
    private boolean checkNetworkAvailable(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            if (resourcePicListLayout != null) {
                resourcePicListLayout.showToast("请检查网络后再试");
                return false;
            }
        }
        return true;
    }

    /**
     * Null items are ignored. With no network, a toast is shown and nothing is downloaded.
     * Otherwise the file at item.getFileUrl() is saved under the cache directory while the
     * progress dialog runs.
     */
    public void downLoadPic(ResourceItemBean item, Context context) {
        if (item == null) {
            return;
        }
        if (!checkNetworkAvailable(context)) {
            return;
        }
        resourcePicListLayout.showProgress();
        String filePath = context.getCacheDir().getPath() + File.separator + TEMP_RESOURCE_PIC_FILE_NAME;
        XHDownloadProxy.createOkHttp()
                .setUrl(item.getFileUrl())
                .setSavePath(filePath)
                .setExchangeToMainThread(true)
                .setCallback(new XHRequestCallBack.XHDownloadCallBack() {

                    @Override
                    public void success(String filePath) {
                        if (resourcePicListLayout == null) {
                            return;
                        }
                        resourcePicListLayout.hideProgress();
                        if (resourcePictureListener != null) {
                            resourcePictureListener.onPictureReady(filePath);
                        }
                    }

                    @Override
                    public void onProgress(int progress, double total, double current, String filePath) {
                        super.onProgress(progress, total, current, filePath);
                        if (resourcePicListLayout == null) {
                            return;
                        }
                        // The percentage comes from the byte counts, so 512 of 2048 gives 25.
                        resourcePicListLayout.updateProgress((int) (current * 100.0 / total));
                    }

                    @Override
                    public void failed(int errorCode, String errorMessage) {
                        // A failure shows a download-failed toast and closes the dialog, and the
                        // listener is not called.
                        if (resourcePicListLayout == null) {
                            return;
                        }
                        resourcePicListLayout.showToast("下载失败");
                        resourcePicListLayout.hideProgress();
                    }
                }).request();
    }

    /**
     * Receives the local path of a downloaded picture once the download has finished.
     */
    public interface IResourcePictureListener {

        void onPictureReady(String pictureFilePath);
    }
}
