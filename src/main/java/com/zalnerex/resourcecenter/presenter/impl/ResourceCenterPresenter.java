/*
 * Drives resource selection for the resource center screen. downLoadResource asks ResourceHelper
 * whether the resource is stored locally. If it is, the code checks the resource's type and the
 * replace flags, then hands it back to the calling activity through downLoadSuccess. If it is not,
 * StartServiceHelper launches ResourceDownLoadService, whose ResultReceiver codes become progress
 * calls on the view, and a successful download re-runs downLoadResource. The four flags, set
 * through their setters, are read again on every pass.
 */
package com.zalnerex.resourcecenter.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.xh.common.util.ToastUtils;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.zalnerex.cwpmaker.bean.ResourceInfo;
import com.zalnerex.resourcecenter.presenter.IResourceCenterPresenter;
import com.zalnerex.resourcecenter.resourcehelper.ICheckResourceHasDownLoadCallBackListener;
import com.zalnerex.resourcecenter.resourcehelper.ResourceHelper;
import com.zalnerex.resourcecenter.resourcehelper.StartServiceHelper;
import com.zalnerex.resourcecenter.ui.IResourceCenterView;

public class ResourceCenterPresenter extends XhBasePresenter<IResourceCenterView> implements IResourceCenterPresenter {
    /**
     * Result codes that ResourceDownLoadService sends through the ResultReceiver;
     * resourceNotExists switches on them, so both sides must use these values.
     */
    public static final int CODE_SHOW_PROGRESS =0;
    public static final int CODE_UPDATE_PROGRESS =1;
    public static final int CODE_DOWNLOAD_SUCCESS =2;
    public static final int CODE_DOWNLOAD_FAILED =3;

    //是否可以切换pdf和ppt
    private boolean canChoosePPTPDF = true;
    //当前是否能替换ppt
    private boolean canReplacePPT = false;
    //当前是否能替换pdf
    private boolean canReplacePDF = false;
    //是否有权限去替换资源
    private boolean hasPermissionReplace = false;

    public ResourceCenterPresenter(IResourceCenterView iView) {
        super(iView);
    }

    public void setCanChoosePPTPDF(boolean canChoose){
        this.canChoosePPTPDF = canChoose;
    }

    public boolean isCanChoosePPTPDF(){
        return canChoosePPTPDF;
    }

    public boolean isCanReplacePPT() {
        return canReplacePPT;
    }

    public void setCanReplacePPT(boolean canReplacePPT) {
        this.canReplacePPT = canReplacePPT;
    }

    public boolean isCanReplacePDF() {
        return canReplacePDF;
    }

    public void setCanReplacePDF(boolean canReplacePDF) {
        this.canReplacePDF = canReplacePDF;
    }

    public boolean isHasPermissionReplace() {
        return hasPermissionReplace;
    }

    public void setHasPermissionReplace(boolean hasPermissionReplace){
        this.hasPermissionReplace = hasPermissionReplace;
    }


    /**
     * 开始下载资源
     * @param resourceId 资源id
     */
    public void downLoadResource(String resourceId){
        // No view means the presenter is detached, so there is nothing to show or finish.
        if(mView == null){
            return;
        }
        Log.d("downLoadResource","canChoosePPTPDF: "+canChoosePPTPDF+" canReplacePPT: "+canReplacePPT+" canReplacePDF: "
        +canReplacePDF+" hasPermissionReplace: "+hasPermissionReplace);
        // Replacing needs permission: with hasPermissionReplace false and canReplacePPT true this
        // shows a toast and stops, while with both replace flags false the check passes even
        // without permission.
        if(!hasPermissionReplace && (canReplacePDF || canReplacePPT)){
            //没有权限
            ToastUtils.showShort("没有替换资源的权限");
            return;
        }
        // ResourceHelper reports back through the listener, calling callBackResource when a local
        // copy exists and resourceNotExists otherwise.
        ResourceHelper.getInstance().checkResourceExit(canReplacePDF, canReplacePPT, resourceId, "",
                new ICheckResourceHasDownLoadCallBackListener() {
                    @Override
                    public void callBackResource(ResourceInfo bean) {
                        if(bean == null){
                            //回调出来的资源是空的情况
                            return;
                        }
                        Log.d("downLoadResource","bean: "+bean);
                        //只支持这几种资源类型，5为PPT，8为PDF
                        switch (bean.getType()){
                            // Types 1 and 7 pass this filter together with PPT and PDF; any other
                            // type gets a toast and ends here.
                            case 1:
                            case 5:
                            case 7:
                            case 8:
                                break;
                                default: {
                                    ToastUtils.showShort("请选择支持的图片、PPT、PDF、视频等资源");
                                    return;
                                }
                        }
                        // When switching between PPT and PDF is not allowed, a PPT or PDF click
                        // becomes a replace request; types 1 and 7 skip this switch and fall
                        // through to a normal return.
                        if (!canChoosePPTPDF) {
                            switch (bean.getType()) {
                                case 5:{
                                    //点击到的是PPT，能替换ppt时弹框确认替换
                                    if(canReplacePPT){
                                        if(mView != null){
                                            // The activity finishes only if the dialog runs this
                                            // callback, which marks the result as a replacement.
                                            mView.showReplaceResourceDialog(() -> downLoadSuccess(bean,true));
                                        }
                                    }else {
                                        ToastUtils.showShort("当前只能替换PDF资源");
                                    }
                                    // Returning here keeps the PPT case from also reaching the
                                    // plain downLoadSuccess call below.
                                    return;
                                }
                                case 8:{
                                    //点击到的是PDF，能替换pdf时弹框确认替换
                                    if(canReplacePDF){
                                        if(mView != null){
                                            mView.showReplaceResourceDialog(() -> downLoadSuccess(bean,true));
                                        }
                                    }else {
                                        ToastUtils.showShort("当前只能替换PPT资源");
                                    }

                                    return;
                                }
                            }
                        }
                        // Reached when canChoosePPTPDF is true, or for types 1 and 7, so the
                        // resource goes back without the replace mark.
                        downLoadSuccess(bean,false);
                    }

                    @Override
                    public void resourceNotExists() {
                        // Not stored locally: the service downloads the resource and reports
                        // through this receiver with the CODE_ constants above.
                        StartServiceHelper.getInstance().startDownLoadResourceService(canReplacePDF, canReplacePPT, resourceId, new ResultReceiver(null){
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle resultData) {
                                super.onReceiveResult(resultCode, resultData);
                                // The view may have been detached while the download ran.
                                if(mView == null){
                                    return;
                                }
                                switch (resultCode){
                                    // After a successful download the resource goes through
                                    // downLoadResource again, so it meets the same permission,
                                    // type and replace rules as a stored one.
                                    case CODE_DOWNLOAD_SUCCESS:{
                                        mView.hideDownloadProgress();
                                        //下载成功之后，重新去走选择资源逻辑
                                        downLoadResource(resourceId);
                                        return;
                                    }
                                    case CODE_SHOW_PROGRESS:{
                                        mView.showDownloadProgress();
                                        return;
                                    }
                                    case CODE_UPDATE_PROGRESS:{
                                        // Progress comes from the progress key that the service
                                        // puts in its shared bundle.
                                        mView.updateDownloadProgress(resultData.getInt("progress"));
                                        return;
                                    }
                                    // Failure and any unknown code only hide the progress view; no
                                    // message is shown here.
                                    case CODE_DOWNLOAD_FAILED:
                                    default:{
                                        mView.hideDownloadProgress();
                                        return;
                                    }
                                }
                            }
                        });
                    }
                });

    }

    /**
     * Casts the view to Activity, so the view must be an Activity, then sets result code 14 with
     * the resource under data and the replace flag under isReplacePPTorPDF before finishing it.
     */
    protected void downLoadSuccess(ResourceInfo resourceInfo,boolean isReplace){
        //下载成功的回调
        Intent intent = new Intent();
        intent.putExtra("isReplacePPTorPDF", isReplace);
        intent.putExtra("data", resourceInfo);
        ((Activity) mView).setResult(14, intent);
        ((Activity) mView).finish();
    }



}
