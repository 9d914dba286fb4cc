package com.zalnerex.resourcecenter.resourcehelper;

import com.zalnerex.cwpmaker.bean.ResourceInfo;

/**
 * desc   : 检测资源是否已经下载之后的回调
 */
public interface ICheckResourceHasDownLoadCallBackListener {
    /**
     * 回调资源信息
     * @param resourceInfo
     */
    void callBackResource(ResourceInfo resourceInfo);

    /**
     * 不存在本地路径回调此方法
     */
    void resourceNotExists();
}
