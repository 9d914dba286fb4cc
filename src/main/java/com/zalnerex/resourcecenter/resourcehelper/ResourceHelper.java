/*
 * Resolves a resource ID to a file on disk by first consulting the local resource database and
 * checking that the stored file still exists. If there is no usable record, it fetches the
 * resource record from the server by ID and downloads its zip URL. Progress, success, cancellation
 * and errors go back through ICommDownLoadResourceListener, while the pure existence checks answer
 * through ICheckResourceHasDownLoadCallBackListener. On the database and server paths only types
 * 1, 5, 7 and 8 are accepted, and canReplacePPT or canReplacePDF further refuses type 8 or type 5.
 * The shared instance remembers the most recently started download task and proxy so that
 * stopDownLoad can cancel it.
 */
package com.zalnerex.resourcecenter.resourcehelper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.xh.common.util.ToastUtils;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.download.XHDownloadOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;
import com.zalnerex.cwpmaker.bean.ResourceInfo;
import com.zalnerex.resourcecenter.bean.SingleResourceResponseBean;
import com.zalnerex.resourcecenter.http.XHDownloadTask;
import com.zalnerex.resourcecenter.utils.FileUtil;
import com.zalnerex.resourcecenter.utils.GsonUtil;

import java.io.File;

public class ResourceHelper {
    /**
     * Lazily created shared instance, so the download fields below are shared by every caller of
     * getInstance.
     */
    private static ResourceHelper downLoadResourceHelper;
    /**
     * Set only in startDownload and read only by stopDownLoad; a newer download overwrites it, so
     * only the latest download can be stopped.
     */
    private XHDownloadOkHttpProxy xhDownloadOkHttpProxy;
    private XHDownloadTask xhTask;

    /**
     * Creates the instance on first call under the class lock; later calls return the same object.
     */
    public static ResourceHelper getInstance() {
        Class<ResourceHelper> cls = ResourceHelper.class;
        synchronized (cls) {
            if (downLoadResourceHelper == null) {
                synchronized (cls) {
                    if (downLoadResourceHelper == null) {
                        downLoadResourceHelper = new ResourceHelper();
                    }
                }
            }
        }
        return downLoadResourceHelper;
    }

    /**
     * A caller-supplied resourceInfo goes straight to the file check with no type filtering, while
     * a null one triggers a database lookup by resourceId and, failing that, a server fetch. Every
     * refusal on these paths ends in downLoadCancel on the listener.
     */
    public void downloadResourceOnly(boolean canReplacePDF, boolean canReplacePPT, ResourceInfo resourceInfo, String taskId, String resourceId, int userId, ICommDownLoadResourceListener downLoadResourceListener) {
        if (resourceInfo != null) {
            log("***resourceInfo \u5bf9\u8c61\u4e0d\u4e3a\u7a7a");
            doHandleExitResource(resourceInfo, taskId, userId, downLoadResourceListener);
            log("***\u8d44\u6e90id:" + resourceInfo.getSourceId() + " \u8d44\u6e90\u5730\u5740:" + resourceInfo.getDownloadFilePath() + "   \u6587\u4ef6\u8def\u5f84:" + resourceInfo.getLocalPath());
            return;
        } else {
            log("resourceInfo \u5bf9\u8c61\u4e3a\u7a7a \u67e5\u627e\u8d44\u6e90\u662f\u5426\u5b58\u5728\u5f00\u59cb \u8d44\u6e90id\uff1a" + resourceId);
            // A found record gets the current taskId only in memory; nothing here saves it back to
            // the database.
            ResourceInfo responseInfo = ResourceInfoDaoHelper.getInstance().getResourceById(resourceId);
            if (responseInfo != null) {
                log("\u8d44\u6e90\u5df2\u7ecf\u4e0b\u8f7d\u8fc7\u4e86\uff0c\u540c\u6b65\u5230\u8be5\u4efb\u52a1");
                responseInfo.setTaskId(taskId);
                int responseType = responseInfo.getType();
                // Any other type is rejected with a toast and downLoadCancel, whatever the flags
                // say.
                if (responseType == 1 || responseType == 5
                        || responseType == 7 || responseType == 8) {
                    // Flags are tested in this order: with canReplacePPT set a type 8 record is
                    // refused, with canReplacePDF set a type 5 record is refused, and types 1 and
                    // 7 pass regardless.
                    if (canReplacePPT && responseType == 8) {
                        ToastUtils.showShort("\u5f53\u524d\u53ea\u80fd\u66ff\u6362PPT\u8d44\u6e90");
                        if (downLoadResourceListener != null) {
                            downLoadResourceListener.downLoadCancel();
                        }
                        return;
                    } else if (canReplacePDF && responseType == 5) {
                        ToastUtils.showShort("\u5f53\u524d\u53ea\u80fd\u66ff\u6362PDF\u8d44\u6e90");
                        if (downLoadResourceListener != null) {
                            downLoadResourceListener.downLoadCancel();
                        }
                        return;
                    }

                    doHandleExitResource(responseInfo, taskId, userId, downLoadResourceListener);
                    return;
                } else {
                    ToastUtils.showShort("\u8bf7\u9009\u62e9\u652f\u6301\u7684\u56fe\u7247\u3001PPT\u3001PDF\u3001\u89c6\u9891\u7b49\u8d44\u6e90");
                    if (downLoadResourceListener != null) {
                        downLoadResourceListener.downLoadCancel();
                        return;
                    }
                    return;
                }
            } else {
                log("\u8d44\u6e90\u672c\u5730\u6ca1\u6709\u4e0b\u8f7d\u8fc7\uff0c\u901a\u8fc7\u8d44\u6e90id\u83b7\u53d6\u8d44\u6e90\uff0c\u7136\u540e\u4e0b\u8f7d");
                // The flags are forwarded because the server record's type still has to be
                // filtered the same way.
                downLoadResourceBySourceId(canReplacePDF, canReplacePPT, taskId, resourceId, userId, downLoadResourceListener);
                return;
            }
        }
    }

    /**
     * \u68c0\u67e5\u8d44\u6e90\u662f\u5426\u5b58\u5728
     *
     * @param sourceId                            \u8d44\u6e90
     */
    public void checkResourceExit(boolean canReplacePDF, boolean canReplacePPT, String sourceId,
                                  String taskId,
                                  ICheckResourceHasDownLoadCallBackListener checkPptHasDownLoadCallBackListener) {
        // Never downloads anything: a refused or unsupported type answers callBackResource(null),
        // so listeners must treat null as a refusal that is distinct from resourceNotExists.
        ResourceInfo queryResource = ResourceInfoDaoHelper.getInstance().getResourceById(sourceId);
        if (queryResource != null) {
            log("***\u4e0b\u8f7d\u8fc7\u76f4\u63a5\u8fdb\u5165");
            queryResource.setTaskId(taskId);
            int type = queryResource.getType();
            if (type == 1 || type == 5
                    || type == 7 || type == 8
            ) {
                if (canReplacePPT && type == 8) {
                    ToastUtils.showShort("\u5f53\u524d\u53ea\u80fd\u66ff\u6362PPT\u8d44\u6e90");
                    if (checkPptHasDownLoadCallBackListener != null) {
                        checkPptHasDownLoadCallBackListener.callBackResource(null);
                    }
                } else if (canReplacePDF && type == 5) {
                    ToastUtils.showShort("\u5f53\u524d\u53ea\u80fd\u66ff\u6362PDF\u8d44\u6e90");
                    if (checkPptHasDownLoadCallBackListener != null) {
                        checkPptHasDownLoadCallBackListener.callBackResource(null);
                    }
                } else {
                    // checkFileHasDownLoad queries the same ID again; on success this passes on
                    // the record from the first query, which carries the new taskId, instead of
                    // the callback's argument.
                    checkFileHasDownLoad(sourceId, new ICheckResourceHasDownLoadCallBackListener() {
                        public void callBackResource(ResourceInfo resourceInfo) {
                            if (checkPptHasDownLoadCallBackListener != null) {
                                checkPptHasDownLoadCallBackListener.callBackResource(queryResource);
                            }
                        }

                        public void resourceNotExists() {
                            if (checkPptHasDownLoadCallBackListener != null) {
                                checkPptHasDownLoadCallBackListener.resourceNotExists();
                            }
                        }
                    });
                }
            } else {
                ToastUtils.showShort("\u8bf7\u9009\u62e9\u652f\u6301\u7684\u56fe\u7247\u3001PPT\u3001PDF\u3001\u89c6\u9891\u7b49\u8d44\u6e90");
                if (checkPptHasDownLoadCallBackListener != null) {
                    checkPptHasDownLoadCallBackListener.callBackResource(null);
                }
            }
        } else if (checkPptHasDownLoadCallBackListener != null) {
            // No database record at all is reported as resourceNotExists, the same signal as a
            // missing file.
            checkPptHasDownLoadCallBackListener.resourceNotExists();
        }
    }


    /**
     * \u5904\u7406\u672c\u5730\u5df2\u7ecf\u5b58\u5728\u7684\u8d44\u6e90 \u5982\u679c\u6ca1\u6709\u8d44\u6e90\u5bf9\u5e94\u7684\u6587\u4ef6\uff0c\u6216\u88ab\u624b\u52a8\u6e05\u9664 \u91cd\u65b0\u4e0b\u8f7d
     */
    private void doHandleExitResource(ResourceInfo resourceInfo, String taskId, int userId,
                                      ICommDownLoadResourceListener downLoadResourceListener) {
        // The result depends on the database record for the sourceId, not on the object passed in.
        // If that record's file exists, the listener gets the database copy via
        // resourceFileHasExit; otherwise the passed object is downloaded.
        checkFileHasDownLoad(resourceInfo.getSourceId(), new ICheckResourceHasDownLoadCallBackListener() {
            @Override
            public void callBackResource(ResourceInfo currentResourceInfo) {
                if (downLoadResourceListener != null) {
                    downLoadResourceListener.resourceFileHasExit(currentResourceInfo);
                }
            }

            @Override
            public void resourceNotExists() {
                // Reached when there is no record, the path is empty or the file is gone, so a
                // manually deleted file is fetched again.
                downLoadResource(resourceInfo, downLoadResourceListener);
            }
        });
    }

    /**
     * \u68c0\u67e5\u672c\u5730\u8d44\u6e90\u6587\u4ef6\u662f\u5426\u5b58\u5728
     */
    public void checkFileHasDownLoad(String sourceId,
                                     ICheckResourceHasDownLoadCallBackListener downLoadResourceListener) {
        // callBackResource fires only when a record exists, its downloadFilePath is non-empty and
        // that file exists on disk. Each other case calls resourceNotExists, and nothing is called
        // when the listener is null.
        ResourceInfo queryResource = ResourceInfoDaoHelper.getInstance().getResourceById(sourceId);
        if (queryResource != null) {
            log("***\u4e0b\u8f7d\u8fc7\u76f4\u63a5\u8fdb\u5165");
            String downloadFilePath = queryResource.getDownloadFilePath();
            log("******\u83b7\u53d6\u4e0b\u8f7d\u672c\u5730\u8def\u5f84\u4e3a:" + downloadFilePath);
            if (!TextUtils.isEmpty(downloadFilePath)) {
                File listFile = new File(downloadFilePath);
                if (listFile.exists()) {
                    if (downLoadResourceListener != null) {
                        downLoadResourceListener.callBackResource(queryResource);
                    }
                } else {
                    log("ppt\u8d44\u6e90\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u91cd\u65b0\u4e0b\u8f7d");
                    if (downLoadResourceListener != null) {
                        downLoadResourceListener.resourceNotExists();
                    }
                }
            } else if (downLoadResourceListener != null) {
                downLoadResourceListener.resourceNotExists();
            }
        } else {
            if (downLoadResourceListener != null) {
                downLoadResourceListener.resourceNotExists();
            }
        }
    }

    /**
     * \u6839\u636e\u8d44\u6e90id\u4e0b\u8f7d\u8d44\u6e90 \u5148\u83b7\u53d6\u5230\u8d44\u6e90\u4fe1\u606f
     */

    private void downLoadResourceBySourceId(boolean canReplacePDF, boolean canReplacePPT,
                                            final String taskId, final String resourceId,
                                            int userId,
                                            final ICommDownLoadResourceListener downLoadResourceListener) {
        // resourceId is "sourceId_appSubType". For "abc_3" this gives sourceId "abc" and
        // appSubType 3, "abc" gives "abc" and 0, and "a_2_x" gives "a" and 2. An empty ID or one
        // starting with "MOCK" keeps "" and 0.
        String sourceId = "";
        int appSubType = 0;
        if (!TextUtils.isEmpty(resourceId)
                && !resourceId.startsWith("MOCK")) {
            String[] split = resourceId.split("_");
            if (split.length >= 2) {
                sourceId = split[0];
                // A non-numeric second segment makes Integer.parseInt throw NumberFormatException,
                // which nothing in this method catches, so no listener callback fires.
                appSubType = Integer.parseInt(split[1]);
            } else {
                sourceId = resourceId;
            }
        }

        // For "abc_3" with userId 7 the URL is
        // "/api/v4/resource/single?appSubType=3&sourceId=abc&userId=7".
        String params = "/api/v4/resource/single?appSubType=" + appSubType + "&sourceId=" + sourceId + "&userId=" + userId;

        log("\u83b7\u53d6\u8d44\u6e90\u5730\u5740:" + params);

        XHRequestProxy.createOkHttp().setServerType("SA104010")
                .setUrl(params)
                .setMethod(HttpRequest.RequestMethod.GET.name())
                .setExchangeToMainThread(true)
                .setCallback(new XHRequestCallBack.HttpCallBack<SingleResourceResponseBean>() {
                    @Override
                    public void success(SingleResourceResponseBean data) {
                        log("\u83b7\u53d6\u5230\u8d44\u6e90\u5b9e\u4f53:" + GsonUtil.toJsonStr(data));
                        // Only body code 200 counts as success; any other code is passed with the
                        // server message to downLoadHasError, as transport failures are in failed.
                        if (data.getCode() == 200) {
                            if (downLoadResourceListener != null) {
                                // Sent before the type checks, so a listener can receive
                                // getResourceSuccess and then downLoadCancel for the same request.
                                downLoadResourceListener.getResourceSuccess();
                            }

                            ResourceInfo responseInfo = data.getData();
                            // Stores the full resourceId, for example "abc_3" and not "abc", so
                            // later getResourceById(resourceId) lookups find this record.
                            responseInfo.setSourceId(resourceId);
                            if (!TextUtils.isEmpty(taskId)) {
                                responseInfo.setTaskId(taskId);
                            }

                            int responseType = responseInfo.getType();
                            if (responseType == 1 || responseType == 5
                                    || responseType == 7 || responseType == 8
                            ) {
                                if (canReplacePPT && responseType == 8) {
                                    ToastUtils.showShort("\u5f53\u524d\u53ea\u80fd\u66ff\u6362PPT\u8d44\u6e90");
                                    if (downLoadResourceListener != null) {
                                        downLoadResourceListener.downLoadCancel();
                                    }
                                    return;
                                } else if (canReplacePDF && responseType == 5) {
                                    ToastUtils.showShort("\u5f53\u524d\u53ea\u80fd\u66ff\u6362PDF\u8d44\u6e90");
                                    if (downLoadResourceListener != null) {
                                        downLoadResourceListener.downLoadCancel();
                                    }
                                    return;
                                }

                                // A different record with the same zip URL means the file is
                                // already downloaded, so its file path, creation time and type are
                                // moved onto the new record instead of downloading again.
                                ResourceInfo resourceInfosByZipUrl = ResourceInfoDaoHelper.getInstance().getResourceByUrl(responseInfo.getZipUrl());
                                if (resourceInfosByZipUrl != null) {
                                    if (downLoadResourceListener != null) {
                                        responseInfo.setDownloadFilePath(resourceInfosByZipUrl.getDownloadFilePath());
                                        responseInfo.setCreateTime(resourceInfosByZipUrl.getCreateTime());
                                        responseInfo.setType(resourceInfosByZipUrl.getType());
                                        // Deleting the old record by its sourceId before insert
                                        // leaves one record per zip URL even when the two IDs
                                        // differ.
                                        ResourceInfoDaoHelper.getInstance().deleteResourceById(resourceInfosByZipUrl.getSourceId());
                                        ResourceInfoDaoHelper.getInstance().insert(responseInfo);

                                        // Reports a jump to 100 and success so the reuse path
                                        // looks like a finished download. The record swap and
                                        // these calls happen only with a listener, but the method
                                        // returns either way.
                                        downLoadResourceListener.downLoadProgress(100);
                                        downLoadResourceListener.downLoadSuccess(false);
                                    }
                                    return;
                                }
                                // No stored copy of this zip URL exists, so the file is actually
                                // downloaded.
                                downLoadResource(responseInfo, downLoadResourceListener);
                            } else {
                                ToastUtils.showShort("\u8bf7\u9009\u62e9\u652f\u6301\u7684\u56fe\u7247\u3001PPT\u3001PDF\u3001\u89c6\u9891\u7b49\u8d44\u6e90");
                                if (downLoadResourceListener != null) {
                                    downLoadResourceListener.downLoadCancel();
                                }
                            }
                        } else {
                            if (downLoadResourceListener != null) {
                                downLoadResourceListener.downLoadHasError(data.getCode(), data.getMsg());
                            }
                        }
                    }

                    @Override
                    public void failed(int errorCode, String msg) {
                        if (downLoadResourceListener != null) {
                            downLoadResourceListener.downLoadHasError(errorCode, msg);
                        }
                    }
                }).request();
    }

    /**
     * \u4e0b\u8f7d\u6210\u529f\u5904\u7406
     */
    public void doHandDownLoadSuccess(String downloadFilePath, String zipUrl, ResourceInfo resourceInfo, ICommDownLoadResourceListener downLoadResourceListener) {
        // The path reported by the download callback becomes downloadFilePath, the field
        // checkFileHasDownLoad later tests on disk. insertOrReplace overwrites any earlier record
        // with the same key.
        resourceInfo.setDownloadFilePath(downloadFilePath);
        log("*******\u4e0b\u8f7d\u6210\u529f\u5e76\u4fdd\u6301\u5230\u672c\u5730\u6570\u636e\u5e93");
        ResourceInfoDaoHelper.getInstance().insert(resourceInfo);
        if (!TextUtils.isEmpty(resourceInfo.getTaskId())) {

        }
        if (downLoadResourceListener != null) {
            // Both success paths, this one and zip-URL reuse, pass false.
            downLoadResourceListener.downLoadSuccess(false);
        }

    }

    /**
     * Every log line in this package goes to debug output under the tag "Resource".
     */
    public static void log(String msg) {
        Log.d("Resource", msg);
    }

    /**
     * Derives the local file name from the last segment of the zip URL's path and hands the
     * transfer to StuFtpManager, translating its callbacks into listener calls. Any exception
     * while setting up is caught and reported via callBackException.
     */
    private void downLoadResource(ResourceInfo resourceInfo,
                                  ICommDownLoadResourceListener downLoadResourceListener) {
        try {
            final String zipUrl = resourceInfo.getZipUrl();
            Uri uri = Uri.parse(zipUrl);
            String path = uri.getPath();
            int index = path.lastIndexOf("/");
            String name = path.substring(index + 1);
            log("***zipUrl:" + zipUrl + "    name:" + name);
            // The name is appended directly to the download directory string with no separator
            // added.
            String localPath = FileUtil.getDownLoadPath() + name;
            log("\u672c\u5730\u8def\u5f84\u662f:" + localPath);
            StuFtpManager.getInstance().downloadFromTeacher(localPath,
                    "cwpmaker_resource", zipUrl, true, new StuFtpManager.BaseFtpDownloadCallBack() {
                        @Override
                        public void onSuccess(String url) {
                            doHandDownLoadSuccess(url, zipUrl, resourceInfo, downLoadResourceListener);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            super.onFailed(errorCode, errorMsg);
                            // This one error code only shows a toast; the listener is not told, so
                            // it receives neither success nor error for this download.
                            if (errorCode == 107001301) {
                                ToastUtils.showShort("\u53d6\u6d88\u4e0b\u8f7d\u6210\u529f");
                            } else if (downLoadResourceListener != null) {
                                downLoadResourceListener.downLoadHasError(errorCode, errorMsg);
                            }
                        }

                        @Override
                        public void onProgress(int levelType, double fileLength, double currentLength, String content) {
                            super.onProgress(levelType, fileLength, currentLength, content);
                            // For 512 of 2048 bytes this gives 25. A fileLength of 0 makes the
                            // double division yield NaN (cast to 0) or Infinity (cast to
                            // Integer.MAX_VALUE).
                            int downloadProgress = (int) (currentLength * 100.00 / fileLength);
                            if (downLoadResourceListener != null) {
                                downLoadResourceListener.downLoadProgress(downloadProgress);
                            }

                        }

                        @Override
                        public void startDownload(XHDownloadTask task, XHDownloadOkHttpProxy proxy, int levelType) {
                            super.startDownload(xhTask, proxy, levelType);
                            // Stored so stopDownLoad can later cancel this transfer.
                            xhDownloadOkHttpProxy = proxy;
                            xhTask = task;
                            if (downLoadResourceListener != null) {
                                downLoadResourceListener.showDownLoadDialog(levelType);
                            }
                        }
                    });
        } catch (Exception e) {
            if (downLoadResourceListener != null) {
                downLoadResourceListener.callBackException(e.getMessage());
            }
        }

    }

    /**
     * Cancels only when both a task and a proxy have been stored. The fields are not cleared
     * afterwards, so a second call repeats the cancel on the same task.
     */
    public void stopDownLoad() {
        if (xhTask != null) {
            log("\u505c\u6b62\u4e0b\u8f7d\u6210\u529f");
            if (xhDownloadOkHttpProxy != null) {
                xhTask.forceCancel();
                xhDownloadOkHttpProxy.stop(xhTask);
            }
        } else {
            log("\u505c\u6b62\u4e0b\u8f7d\u5931\u8d25\uff0c\u5bf9\u8c61\u4e3a\u7a7a");
        }
    }
}
