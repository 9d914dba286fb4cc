package com.zalnerex.cwpmaker.other.presenter;

import android.os.Bundle;
import android.view.WindowManager;

import com.xh.xhcore.common.base.IBasePresenter;

/**
 * @Description:录制界面Presenter
 */
public interface IReMakerPresenter extends IBasePresenter {
    /**
     * 初始化窗口参数
     */
    void initWindowParams(WindowManager.LayoutParams params);

    /**
     * 改变预览框的大小
     */
    void togglePreview();

    /**
     * 设置点击状态
     * @param buttonIds
     */
    void clickEnable(int[] buttonIds);

    /**
     * 比较当前状态
     */
    boolean equalsStatus(int status);

    /**
     * 处理传入的参数
     *
     * @param bundle
     */
    void handlerExtras(Bundle bundle);
}
