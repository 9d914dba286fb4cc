/*
 * Callback contract a downloader uses to report each stage of fetching a resource and then
 * decoding it, including errors, cancellation and the case where the file already exists.
 * ResourceDownLoadService implements it, turning download events into ResultReceiver codes and
 * decode events into dialog updates.
 */
package com.zalnerex.resourcecenter.resourcehelper;

import com.zalnerex.cwpmaker.bean.ResourceInfo;

/**
 * desc   : 通用的下载资源文件的回调
 */
public interface ICommDownLoadResourceListener {

    void getResourceSuccess();

    /**
     * 显示弹出下载的框
     */
    void showDownLoadDialog(int... resourceId);

    /**
     * 下载成功 是否替换ppt、pdf
     */
    void downLoadSuccess(boolean isReplace);

    /**
     * 下载进度
     *
     * @param progress
     */
    void downLoadProgress(int progress);

    /**
     * 下载失败
     *
     * @param error_code
     * @param error_msg
     */
    void downLoadHasError(int error_code, String error_msg);

    /**
     * 取消下载
     */
    void downLoadCancel();


    //***************************************************解析进度****************************************

    void showDecodeProgress();

    /**
     * 解析信息中MsgInfo
     */
    void setDecodeProgressMsg(MsgInfo msg);

    void callBackDecodeSuccessOrFaild(MsgInfo msgInfo);

    //******************************************************回调错误信息**************************************************

    /**
     * 回调触发的异常
     *
     * @param msg
     */
    void callBackException(String msg);

    void resourceFileHasExit(ResourceInfo resourceInfo);

    /**
     * Decode status passed to the decode callbacks: a numeric type plus a text message, both
     * public and mutable.
     */
    class MsgInfo {
        public MsgInfo(int type, String msg) {
            this.type = type;
            this.msg = msg;
        }

        public int type;
        public String msg;
    }
}
