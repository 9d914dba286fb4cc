package com.zalnerex.cwpmaker.other.ui;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.xh.xhcore.common.base.IBaseView;

/**
 * @Description: 录制界面view
 */
public interface IReMakerView extends IBaseView {

    /**
     * 设置黑板的背景色
     *
     * @param blackBoardColor 黑板的背景色
     */
    void setBlackBoardColor(int blackBoardColor);

    /**
     * 清除黑板
     */
    void clearBlackBoard();

    /**
     * 设置进度条最大值
     *
     * @param maxProgress
     */
    void setMaxProgress(int maxProgress);

    /**
     * 设置播放进度
     *
     * @param progress
     */
    void setPlayProgress(int progress);

    /**
     * 设置在进度条上显示的文字
     *
     * @param progressText
     */
    void setProgressText(int progressText);

    /**
     * 改变“录制按钮”和“预览按钮”的点击状态
     * 用于前台界面与后台线程信息的传递
     */
    void setClickEnable(int buttonId, boolean isClick);

    /**
     * 移除所有被添加到布局中的背景图片
     */
    public void removeAllBgPictures();

    /**
     * 适配背景图片的大小
     *
     * @param layoutParams
     * @param bitmap
     */
    public void layoutBgPictureView(FrameLayout.LayoutParams layoutParams, Bitmap bitmap);

    /**
     * Takes an int, like setProgressText, rather than a string. The implementing view decides how
     * that value is shown.
     */
    void showProgressTextVisible(int progressText);
}
