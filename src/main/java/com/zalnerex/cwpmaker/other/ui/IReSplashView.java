/*
 * View callbacks for unzipping a cwp: progress as a percentage, completion and failure.
 */
package com.zalnerex.cwpmaker.other.ui;

import com.xh.xhcore.common.base.IBaseView;

/**
 * 首页引导界面
 */
public interface IReSplashView extends IBaseView {

    void onUnZipCwp(int percentage);

    void onUnZipCwpComplete();

    void onUnZipCwpError();

}
