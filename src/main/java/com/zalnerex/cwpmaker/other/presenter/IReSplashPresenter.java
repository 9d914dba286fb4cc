package com.zalnerex.cwpmaker.other.presenter;

import android.os.Bundle;

import com.xh.xhcore.common.base.IBasePresenter;

/**
 * @Description: 启动页presenter
 */
public interface IReSplashPresenter extends IBasePresenter {

    /**
     * 处理传入的参数
     *
     * @param bundle
     */
    void handlerExtras(Bundle bundle);

    /**
     * 启动录制界面
     *
     * @param bundle
     */
    void startReMakerActivity(Bundle bundle);
}
