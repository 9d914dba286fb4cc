/*
 * Validates a crop request passed in an Intent, then sets up the crop view with a title bar, the
 * image path and a scale value from 1 to 100. When crop() runs, it creates an empty JPG file and
 * hands the presenter to the view as both crop callback and save callback. A successful save
 * finishes the screen with the saved file's path in the "data" extra. A failed save finishes it
 * with an error message in the same extra. All user-facing output goes through the shared mView.
 */
package com.xh.image.code.crop.presenter.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.xh.common.entity.builder.IMGCropBuilder;
import com.xh.common.entity.builder.IMGTitleSetBuilder;
import com.xh.common.util.IMGFileUtils;
import com.xh.common.widget.crop.IMGCropImageView;
import com.xh.common.widget.crop.callback.IMGCropCallback;
import com.xh.common.widget.crop.callback.IMGSaveCallback;
import com.xh.image.code.crop.ui.IMGCropView;
import com.xh.xhcore.common.base.XhBasePresenter;

import java.io.File;

public class IMGCropPresenter extends XhBasePresenter<IMGCropView> implements com.xh.image.code.crop.presenter.IMGCropPresenter,IMGCropCallback,IMGSaveCallback {
    private static final String TAG = "IMGCropPresenter";

    @Override
    public void dealIntent(@NonNull Intent intent) {
        // A missing extra reads as 0, so an Intent without "requestCode" fails this check just
        // like a wrong code or a missing builder.
        short requestCode = intent.getShortExtra("requestCode",(short) 0);
        IMGCropBuilder requestData = (IMGCropBuilder) intent.getSerializableExtra("requestData");
        // 判断参数是否正确
        if (requestCode != 10005 || requestData == null){
            Intent resultData = new Intent();
            resultData.putExtra("data","参数错误");
            mView.errorFinish(resultData);
            Log.e(TAG,"参数错误");
            return;
        }
        // 获取需要的参数
        String path = requestData.getPath();
        int size = requestData.getSize();
        // The path must be non-empty and must name a file that already exists on disk.
        if (TextUtils.isEmpty(path) || !new File(path).exists()){
            Intent resultData = new Intent();
            resultData.putExtra("data","文件路径错误");
            mView.errorFinish(resultData);
            Log.e(TAG,"文件路径错误");
            return;
        }
        // Only 1 to 100 inclusive gets through: 0 or 101 ends the screen, while 1 and 100 are
        // accepted.
        if (size <= 0 || size > 100){
            Intent resultData = new Intent();
            resultData.putExtra("data","文件缩放比列错误，只能在1到100的范围内");
            mView.errorFinish(resultData);
            Log.e(TAG,"文件缩放比列错误");
            return;
        }
        // 初始化标题栏
        IMGTitleSetBuilder titleSetBuilder = IMGTitleSetBuilder.init()
                .setTitle("裁剪")
                .setRightTxt("确定");
        mView.setTitleBuilder(titleSetBuilder);
        // 设置裁剪图片
        mView.setCropImage(path);
        // 设置压缩比
        mView.setImageSize(size);
    }

    @Override
    public void rotateLeft() {
        if (mView == null){
            return;
        }
        mView.rotateImage(IMGCropImageView.RotateDegrees.ROTATE_M90D);
    }

    @Override
    public void rotateRight() {
        mView.rotateImage(IMGCropImageView.RotateDegrees.ROTATE_90D);
    }

    @Override
    public void crop() {
        if (mView == null){
            return;
        }
        // Progress is shown before the file is created. If creation throws, progress is hidden
        // again and a toast is shown, and the screen stays open.
        mView.showProgress();
        Uri uri;
        try {
            uri = Uri.fromFile(IMGFileUtils.createCropFile(".JPG"));
        }catch (Exception e){
            e.printStackTrace();
            mView.hideProgress();
            mView.showToast("文件创建失败");
            return;
        }
        // Passing this twice routes both onSuccess overloads and onError back to this presenter.
        mView.cropImage(uri,this,this);
    }

    /**
     * 描述：图片裁剪成功
     * 参数：uri,裁剪图片地址
     */
    private void onCropSuccess(final Uri uri){
        // new Handler() binds to the Looper of the calling thread, so the finish runs on that
        // thread later. mView is checked again inside run because it may have been cleared before
        // the post executes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mView != null){
                    mView.hideProgress();
                }
                Intent resultData = new Intent();
                resultData.putExtra("data",uri.getPath());
                if (mView != null){
                    mView.successFinish(resultData);
                }
            }
        });
    }
    /**
     * 描述：图片裁剪失败
     */
    private void onCropError(){
        if (mView == null) return;
        Intent resultData = new Intent();
        resultData.putExtra("data","裁剪保存失败");
        mView.errorFinish(resultData);
    }

    /**
     * The bitmap is only logged; finishing waits for the save callback that carries the Uri.
     */
    @Override
    public void onSuccess(Bitmap cropped) {
        Log.d(TAG, "裁剪成功");
    }

    @Override
    public void onSuccess(Uri uri) {
        // An empty path is logged as placeholder text, but onCropSuccess still receives the Uri
        // unchanged.
        Log.d(TAG, "裁剪成功,图片保存地址:" + (TextUtils.isEmpty(uri.getPath())?"未知地址":uri.getPath()));
        onCropSuccess(uri);
    }

    @Override
    public void onError() {
        onCropError();
        Log.e(TAG, "裁剪保存失败");
    }
}
