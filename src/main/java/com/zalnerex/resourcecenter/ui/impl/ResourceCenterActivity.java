/*
 * Hosts the resource center web page in a WebView built in code, and exposes this activity to page
 * script under the name "webView". initView copies the permission extras into the presenter, sets
 * up the WebView and loads the address XHMicroServer resolves for the key "WEB002011". Script
 * calls read user, token, version and insert permissions, and downLoadFile hands the resource id
 * to the presenter. The presenter drives the replace dialog and the circular progress dialog
 * through the view methods. Back presses first close an open page selection, then go back in web
 * history, and only then leave the activity.
 */
package com.zalnerex.resourcecenter.ui.impl;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.xh.common.base.BaseActivity;
import com.xh.common.base.MakerApplication;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.Utils;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.util.XHAppUtil;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.widget.CircleProgressDialog;
import com.zalnerex.cwpmaker.widget.ExitDialogFragment;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;
import com.zalnerex.resourcecenter.presenter.impl.ResourceCenterPresenter;
import com.zalnerex.resourcecenter.ui.IResourceCenterView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 资源中心
 */
public class ResourceCenterActivity extends BaseActivity<IResourceCenterView, ResourceCenterPresenter> implements IResourceCenterView {

    /**
     * Intent extra keys read in initView. Only CAN_CHOOSE_PPT_OR_PDF defaults to true; the others
     * default to false.
     */
    public static final String CAN_CHOOSE_PPT_OR_PDF = "canChoosePPTorPdf";
    public static final String CAN_REPLACE_PPT = "canReplacePPT";
    public static final String CAN_REPLACE_PDF = "canReplacePDF";

    public static final String IS_REPLACE_PPT_OR_PDF = "isReplacePPTorPDF";
    public static final String HAS_PERMISSION_REPALCE = "hasPermissionReplace";
    protected static final int MAX_PROGRESS = 100;
    protected WebView webView;

    private RelativeLayout rlWebContainer;
    // 记录当前页面是否处于打开状态
    private boolean isOpen = false;
    private CircleProgressDialog circleProgressDialog;
    /**
     * At most one is kept: each showReplaceResourceDialog call dismisses the previous one before
     * creating a new one.
     */
    ExitDialogFragment replaceResourceDialog;

    private String webViewUrl;

    @Override
    public void initView() {

        rlWebContainer = findViewById(R.id.rlWebContainer);
        // Built in code and added to rlWebContainer; destroyWebView later removes it from that
        // container before destroying it.
        webView = new WebView(Utils.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        rlWebContainer.addView(webView);
        // Page script reaches this activity as window.webView; only methods marked
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(this, "webView");

        Intent intent = getIntent();
        // Missing extras fall back to these defaults: choosing PPT or PDF is allowed, while
        // replacing and the replace permission are not.
        presenter.setCanChoosePPTPDF(intent.getBooleanExtra(CAN_CHOOSE_PPT_OR_PDF, true));
        presenter.setCanReplacePPT(intent.getBooleanExtra(CAN_REPLACE_PPT, false));
        presenter.setCanReplacePDF(intent.getBooleanExtra(CAN_REPLACE_PDF, false));
        presenter.setHasPermissionReplace(intent.getBooleanExtra(HAS_PERMISSION_REPALCE, false));

        WebSettings webSettings = webView.getSettings();
        String userAgent = webSettings.getUserAgentString();
        String xh = "XH/OTHER";
        // Appends a space and "XH/OTHER" to the default user agent.
        webSettings.setUserAgentString(userAgent + " " + xh);
        // Fixed at 100 so page text does not scale with the system font size.
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true); // 开启 Application Caches 功能
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading link navigations itself, and
                // nothing else is done with them; direct loadUrl calls are not affected.
                return true;
            }
        });
        webSettings.setDisplayZoomControls(false);
        // The same key is resolved again in getBaseUrl, so the page and its base URL come from the
        // same server address.
        String url = XHMicroServer.getInstance().getActualIp("WEB002011");
        Log.d("canInsert", "加载地址： " + url);
        webViewUrl = url;
        webView.loadUrl(url);
    }

    @Override
    public ResourceCenterPresenter initPresenter() {
        return new ResourceCenterPresenter(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_resource_center_layout;
    }


    @Override
    public void showReplaceResourceDialog(Runnable downloadRun) {
        // Posting to the decor view runs the dialog work on the UI thread, whichever thread makes
        // the call.
        getWindow().getDecorView().post(() -> {
            if (replaceResourceDialog != null) {
                replaceResourceDialog.dismiss();
            }
            replaceResourceDialog = new ExitDialogFragment();
            replaceResourceDialog.setTitle("是否替换文档");
            replaceResourceDialog.setWidthInDp(320);
            replaceResourceDialog.setHeightInDp(260);
            replaceResourceDialog.setMessage("文档内容、页数、动画改变，可能会导致微课异常且无法修复。确认替换吗？");
            replaceResourceDialog.setYesStr("替换");
            replaceResourceDialog.setNoStr("取消");
            replaceResourceDialog.registerExitClickObserver(new ExitDialogFragment.ExitClickObserver() {
                @Override
                public void onBtnYesClick() {
                    // The dialog is dismissed before the download runs, so the download starts
                    // only after the user confirms with "替换".
                    replaceResourceDialog.dismiss();
                    downloadRun.run();
                }

                @Override
                public void onBtnNoClick() {
                    replaceResourceDialog.dismiss();
                }
            });
            FragmentManager fragmentManager = getSupportFragmentManager();
            //  清除全部的弹窗
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            replaceResourceDialog.show(fragmentManager, "replaceResourceDialog");
        });
    }

    /**
     * Methods called from script run on a WebView background thread, which is why showToast, back
     * and refresh post their work to the UI thread.
     */
    @JavascriptInterface
    public String getVersionName() {
        return XHAppUtil.getVersionName();
    }

    @JavascriptInterface
    public String getCanInsert() {
        JSONObject json = new JSONObject();
        try {
            // Each type is 1 when choosing is allowed or that type may be replaced, e.g. choose
            // false, replace PPT true, replace PDF false gives {"PPT":1,"PDF":0}.
            json.put("PPT", presenter.isCanChoosePPTPDF() || presenter.isCanReplacePPT() ? 1 : 0);
            json.put("PDF", presenter.isCanChoosePPTPDF() || presenter.isCanReplacePDF() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("canInsert", json.toString() + "");
        return json.toString();
    }

    @JavascriptInterface
    @Override
    public void showToast(String str) {
        runOnUiThread(() -> {
            ToastUtils.showShort(str);
        });
    }

    @JavascriptInterface
    public int getMyUserId() {
        CPVDUser user = CPVDUserData.getUser(MakerApplication.getAppContext());
        // Returns 0 when no user is stored; otherwise the long id is cast to int.
        return user != null ? (int) user.getUserId() : 0;
    }

    @JavascriptInterface
    public void onJsErrorLog(String errorMsg) {
        Log.v("h5", errorMsg);
    }

    @JavascriptInterface
    public String getBaseUrl() {
        String url = XHMicroServer.getInstance().getActualIp("WEB002011");
        Log.d("ResourceCenterActivity", "服务器地址： " + url);
        return url;
    }

    @JavascriptInterface
    public void onPageLoaded() {
        Log.v("h5", "onPageLoaded load finsh");
    }

    @JavascriptInterface
    public String getToken() {
        CPVDUser user = CPVDUserData.getUser(Utils.getContext());
        // Returns the stored access token with a "Bearer " prefix, or "" when no user is stored.
        if (user == null) {
            return "";
        }
        return "Bearer " + user.getAccessToken();
    }

    @JavascriptInterface
    public void downLoadFile(String resourceId) {
        // Only forwards the id; downloading and any replace confirmation are left to the
        // presenter.
        presenter.downLoadResource(resourceId);
    }

    @JavascriptInterface
    public int getVersionCode() {
        return XHAppUtil.getVersionCode();
    }


    /**
     * The app type, type string and resource-type visibility are fixed values reported to the
     * page.
     */
    @JavascriptInterface
    public int getAppType() {
        return 2;
    }

    @JavascriptInterface
    public String getType() {
        return "lyk";
    }

    @JavascriptInterface
    public boolean getVisibleResourceType(){
        return true;
    }
    @JavascriptInterface
    public void setOpenState(boolean isOpen) {
        // Set by the page and read by onBackPressed to decide whether a back press closes the
        // selection first.
        this.isOpen = isOpen;
    }

    @JavascriptInterface
    public void back() {
        // No back press is posted once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(() -> ResourceCenterActivity.this.onBackPressed());
    }

    @JavascriptInterface
    public void refresh(){
        runOnUiThread(() -> webView.reload());
    }

    @Override
    public void onBackPressed() {
        // After destroyWebView, webView is null and back presses go straight to the default
        // handling.
        if (webView == null) {
            super.onBackPressed();
            return;
        }
        // While a selection is open, the first back press clears the flag and calls the page's
        // closeSelection(), so a second press is needed to navigate back.
        if (isOpen) {
            isOpen = false;
            webView.loadUrl("javascript:closeSelection()");
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions during teardown are caught so that super.onDestroy still runs.
        try {
            destroyWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void destroyWebView() {
        // The view is detached from its container before it is cleared, blanked, paused and
        // destroyed, and the field is then set to null.
        rlWebContainer.removeAllViews();
        if (this.webView != null) {
            this.webView.clearHistory();
            this.webView.loadUrl("about:blank");
            this.webView.onPause();
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public void showDownloadProgress() {
        // Created on first use and reused; each show resets the progress to 0.
        if (circleProgressDialog == null) {
            circleProgressDialog = new CircleProgressDialog(this);
        }
        circleProgressDialog.showProgressDialog();
        circleProgressDialog.updateProgress(0);
    }

    @Override
    public void updateDownloadProgress(int progress) {
        // Requires showDownloadProgress to have run first, since circleProgressDialog is only
        // created there.
        circleProgressDialog.updateProgress(progress);
    }

    @Override
    public void hideDownloadProgress() {
        // Does nothing if the progress dialog was never created.
        if (circleProgressDialog != null) {
            circleProgressDialog.hideProgressDialog();
        }
    }


}
