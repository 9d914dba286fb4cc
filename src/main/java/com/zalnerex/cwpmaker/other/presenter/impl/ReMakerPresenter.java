/*
 * Presenter for the re-making screen. It creates a ReMakerModel and registers itself as its
 * observer, then in handlerExtras has the model parse the packages. It next lays the current
 * section's background pictures into the activity and sets the seek bar maximum to the audio
 * duration. Model callbacks either show a toast and finish the activity, or reset the progress.
 * Seek bar events show and hide a progress label, and button enabling compares the requested ids
 * with the model's disabled ids for the current status.
 */
package com.zalnerex.cwpmaker.other.presenter.impl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.xh.xhcore.common.base.XhBasePresenter;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.model.impl.ReMakerModel;
import com.zalnerex.cwpmaker.other.presenter.IReMakerPresenter;
import com.zalnerex.cwpmaker.other.ui.IReMakerView;
import com.zalnerex.cwpmaker.other.ui.impl.ReMakerActivity;

public class ReMakerPresenter extends XhBasePresenter<IReMakerView> implements
        IReMakerPresenter,
        ReMakerModel.ReMakerObserver,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ReMakerPresenter";
    private ReMakerActivity mReMakerActivity;
    private ReMakerModel mReMakerModel;
    private final static String MODEL_HARDWARE_CLOSE = "SM-P350";

    private int mediaPlayerDuration;

    public ReMakerPresenter(ReMakerActivity reMakerActivity) {
        this.mReMakerActivity = reMakerActivity;
        mReMakerModel = new ReMakerModel();
        // Registered before any extras are handled, so load failures reach showSectionUnFull.
        mReMakerModel.registerReMakerObserver(this);
    }

    @Override
    public void initWindowParams(WindowManager.LayoutParams params) {
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    }

    @Override
    public void handlerExtras(Bundle extras) {
        mReMakerModel.handlerExtras(extras);
        layoutBgPictures();
        // showSectionUnFull finishes the activity when no section loaded; in that case there is no
        // player, so getDuration is skipped.
        if (!mReMakerActivity.isFinishing()) {
            mReMakerActivity.setMaxProgress(mReMakerModel.getDuration());
        }
    }

    /**
     * 布局背景图片
     */
    private void layoutBgPictures() {
        // Old views are cleared first so repeated layouts don't stack pictures.
        mReMakerActivity.removeAllBgPictures();
        Pair<Bitmap, int[]>[] bgPictures = mReMakerModel.getCwpBgPictures();
        if (bgPictures == null) {
            return;
        }

        for (int i = 0; i < bgPictures.length; i++) {
            Pair<Bitmap, int[]> bitmapPair = bgPictures[i];
            Bitmap bitmap = bitmapPair.first;
            // Null bitmaps are skipped, but i still counts them, so only picture 0 can set the
            // board colour.
            if (bitmap != null) {
                // 获取背景图层的坐标数组
                int[] points = bitmapPair.second;
                int x, y;
                x = points[0];
                y = points[1];
                // 布局背景到相应位置
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(),
                        bitmap.getHeight());
                // Left and top margins place the bitmap at the picture's coordinates, at the
                // bitmap's own pixel size.
                params.setMargins(x, y, 0, 0);
                mReMakerActivity.layoutBgPictureView(params, bitmap);
                renderBlackBoardBg(i, bitmap);
            }
        }
    }

    /**
     * 渲染黑板颜色
     *
     * @param index  索引
     * @param bitmap bitmap
     */
    private void renderBlackBoardBg(int index, Bitmap bitmap) {
        // Only the first picture's top-left pixel (0,0) sets the blackboard colour.
        if (index == 0) {                                   // 说明是第一图层的背景
            int color;                                      // 不是第一图层的背景 不需要改变背景色
            final int xPos = 0, yPos = 0;
            if (bitmap != null) {
                color = bitmap.getPixel(xPos, yPos);
                mReMakerActivity.setBlackBoardColor(color);
            }
        }
    }


    @Override
    public boolean equalsStatus(int status) {
        return mReMakerModel.getCurrentStatus() == status;
    }

    @Override
    public void clickEnable(int[] ids) {
        // An id is enabled unless it is in the disabled list; e.g. in BEFORE_RE_RECORD only the
        // save button is disabled.
        for (int id : ids) {
            boolean b = true;
            int[] status = mReMakerModel.currClickUnableIds();
            for (int temp : status) {
                if (id == temp) {
                    b = false;
                }
            }
            mReMakerActivity.setClickEnable(id, b);
        }
    }


    @Override
    public void togglePreview() {
        int status = mReMakerModel.getCurrentStatus();
        // Only BEFORE_RE_RECORD starts playback; every other status leaves the preview as it is.
        if (status == ReMakerModel.BEFORE_RE_RECORD) {
            startPlayer();
        }
    }

    private void startPlayer() {
        clearRecords();
    }

    private void resumePlayer() {
        clearRecords();
    }

    /**
     * 清除黑板记录
     */
    private void clearRecords() {
        mReMakerActivity.clearBlackBoard();
    }

    @Override
    public void showSectionUnFull() {
        mReMakerActivity.showToast(R.string.cwp_unzip_unfull);
        mReMakerActivity.finish();
    }

    @Override
    public void resetProgress(String path) {
        // The path is ignored; progress always returns to 0.
        mReMakerActivity.setPlayProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows both user drags and programmatic progress changes.
        mReMakerActivity.setProgressText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The label is visible only while the thumb is being dragged.
        mReMakerActivity.showProgressTextVisible(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mReMakerActivity.showProgressTextVisible(View.INVISIBLE);
    }

}
