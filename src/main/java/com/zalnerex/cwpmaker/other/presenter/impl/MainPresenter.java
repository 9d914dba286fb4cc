/*
 * Turns the launch Bundle into a ready course workspace and then hands off to MakerActivity.
 * handlerExtras is the entry point: it stores the extras in MainModel, tries crash recovery,
 * validates paths, then branches on courseware_type to prepare the files. Depending on the type,
 * it records a workspace right away, extracts a 7z archive, starts an unzip thread, or unzips an
 * image zip whose MD5 is cached in the database. The branches record their directories through
 * putCourseDir in the model's Bundle, which startMakerActivity later forwards. Progress reaches
 * the view either from the extractors or from a self-repeating 16 ms Handler animation, and
 * onDestroy drops any pending messages.
 */
package com.zalnerex.cwpmaker.other.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.hzy.lib7z.Z7Extractor;
import com.xh.common.base.MakerApplication;
import com.xh.common.constant.Config;
import com.xh.common.http.NetRequestHelper;
import com.xh.common.listener.ExtractCallBack;
import com.xh.common.util.EncryptUtils;
import com.xh.common.util.ImageUtils;
import com.xh.common.util.ToastUtils;
import com.xh.common.util.other.FileUtils;
import com.xh.common.util.other.ScreenUtils;
import com.xh.common.util.other.Util;
import com.xh.common.util.time.DateUtils;
import com.xh.xhcore.common.base.XhBaseApplication;
import com.xh.xhcore.common.base.XhBasePresenter;
import com.xh.xhcore.common.http.XHMicroServer;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.statistic.DataCollectionUtil;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.MainActivity;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.bean.ImageZip;
import com.zalnerex.cwpmaker.bean.ImageZipDao;
import com.zalnerex.cwpmaker.other.model.impl.MainModel;
import com.zalnerex.cwpmaker.other.presenter.IMainPresenter;
import com.zalnerex.cwpmaker.other.ui.MainView;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.utils.Closeables;
import com.zalnerex.cwpmaker.utils.CwpCrashUtils;
import com.zalnerex.cwpmaker.utils.UnZipCwepThread;
import com.zalnerex.cwpmaker.utils.UnZipCwpThread;
import com.zalnerex.cwpmaker.utils.ZipUtils;
import com.zalnerex.resourcecenter.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainPresenter extends XhBasePresenter<MainView> implements IMainPresenter, UnZipCwpThread.UnZipCwpObserver, UnZipCwepThread.ArchiveCallBack {

    private static final String TAG = "MainPresenter";

    /**
     * Holds the Bundle that the helpers below read and rewrite (courseware_path, cwpArchiverRoot,
     * cwpArchiverPath) before startMakerActivity copies it into the Intent.
     */
    private MainModel mainModel = new MainModel();

    /**
     * Same object as the constructor argument, typed as MainActivity so finish and startActivity
     * can be called; the cast throws ClassCastException if another MainView is passed.
     */
    private MainActivity mainView;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * presenter, so runnables posted from worker threads run on that thread.
     */
    private Handler handler = new MainHandler(this);

    private static final int DELAY_MSG = 0x01;

    /**
     * The animation stops only when a tick carries exactly this value.
     */
    private static final int MAX_PROGRESS = 100;

    /**
     * Per-side pixel limit for IMAGE input: width or height of 4096 or more is rejected.
     */
    private static final int MAX_PARAM = 4096;

    public MainPresenter(MainView mView) {
        this.mainView = (MainActivity) mView;
    }

    public void getVersionName(Context context) {
        String versionName = Util.getVersionName(context);
        mainView.setVersionName(versionName);
    }

    public void keyCode(Context context) {
        NetRequestHelper.keyCode(context);
    }

    /**
     * handle extras
     */
    @Override
    public void handlerExtras(Bundle extras) {
        // Must run first, because checkCoursePathValid, initMakerWorkSpace and putCourseDir all
        // read the Bundle the model holds.
        mainModel.handlerExtras(extras);

        requestMicroService();

        // 判断是否是在录制的时候崩溃, 如果是就跳转到编辑界面
        if (CwpCrashUtils.isHasCrashed()) {
            String crashDir = CwpCrashUtils.getCrashDir();
            if (FileUtil.isFolderExist(crashDir)) {
                ToastUtils.showLongSafe("崩溃恢复成功");
                extras.putString("courseware_type", "COURSE");
                onArchiveComplete(crashDir, FileUtil.findFileInDir(crashDir, ".tcwe"));
                return;
            } else {
                // When the recorded crash directory is gone, the crash record is cleared and
                // startup continues with the given extras.
                Log.e(TAG, "崩溃恢复失败, 目录不存在:" + crashDir);
                ToastUtils.showLongSafe("崩溃恢复失败, 目录不存在");
                // 检查完崩溃后, 清空崩溃缓存目录
                CwpCrashUtils.saveCrashDir(null);
            }
        }

        //检查声明的课件路径是否有效
        if (!checkCoursePathValid()) {
            // A custom courseware_path that cannot be created stops startup here; each early exit
            // also calls setBackEnable(true).
            mainView.showLongToast("自定义的课件目录无效，请检查参数！");
            mainView.setBackEnable(true);
            return;
        }

        if (!TextUtils.isEmpty(Config.url))
            mainView.keyCode();

        String courseType = extras.getString("courseware_type");

        // NONE needs no source file, so only the other types require Config.path to be a valid
        // file.
        if (!"NONE".equals(courseType) && FileUtils.invalidFile(Config.path)) {
            mainView.showToast(R.string.no_file_exist);
            mainView.setBackEnable(true);
            return;
        }

        Log.d(TAG, "课件类型 courseType:" + courseType);

        // A null or empty courseware_type ends the method without further action.
        if (!TextUtils.isEmpty(courseType)) {
            switch (courseType) {
                case "PDF":
                case "NONE":
                case "IMAGE": {
                    // Only IMAGE is size-checked; PDF, NONE and IMAGE then record an empty
                    // archiver path and run the 0-to-100 animation instead of extracting anything.
                    if (courseType.equals("IMAGE") && checkImageTooLarge()) {
                        mainView.showLongToast("图片超过4k，无法录制！");
                        mainView.setBackEnable(true);
                        return;
                    }
                    String courseDirPath = initMakerWorkSpace();

                    putCourseDir(courseDirPath, "");
                    playAnimation(0);
                    break;
                }
                // PPT input is a 7z archive at Config.path, extracted directly into the new
                // workspace; an empty or missing path returns silently after the workspace is
                // already created and recorded.
                case "PPT": {
                    String courseDirPath = initMakerWorkSpace();
                    putCourseDir(courseDirPath, "");
                    String pptZipPath = Config.path;
                    Log.d(TAG, "pptZipPath:" + pptZipPath);

                    if (TextUtils.isEmpty(pptZipPath)) {
                        return;
                    }

                    if (!new File(pptZipPath).exists()) {
                        Log.d(TAG, pptZipPath + " 不存在!");
                        return;
                    }

                    //解压到的目录
                    String pptPath = courseDirPath;

                    Log.d(TAG, "pptPath:" + pptPath);

                    // Progress is passed on as percentDone; on success the maker screen opens and
                    // this one finishes. Each callback first checks mView for null.
                    Z7Extractor.extractFile(pptZipPath, pptPath, new ExtractCallBack() {
                        @Override
                        protected void onProgress(long percentDone) {
                            if (mView != null)
                                mView.updateProgress((int) percentDone);
                        }

                        @Override
                        protected void onError(String error) {
                            if (mView != null)
                                mainView.showToast(error);
                        }

                        @Override
                        protected void onSuccess() {
                            if (mView != null) {
                                startMakerActivity();
                                mainView.finish();
                            }
                        }
                    });
                    break;
                }
                case "CWP": {
                    // CWP goes to UnZipCwepThread, whose results come back through
                    // onArchiveProcess, onArchiveComplete and onArchiveError.
                    archiveCwepFile(new File(Config.path));
                    break;
                }
                case "COURSE": {
                    // COURSE goes to UnZipCwpThread, reported through the onUnZipCwp observer
                    // methods.
                    archiveCwpFile(new File(Config.path));
                    break;
                }
                case "IMAGES_ZIP": {
                    String courseDirPath = initMakerWorkSpace();
                    FileUtils.createOrExistsDir(courseDirPath);
                    // The MD5 string lets the same archive be unzipped once and later reused from
                    // the path stored in its ImageZip row. If it is null, nothing is unzipped or
                    // recorded, and Config.imagesUnzip keeps its earlier value.
                    String filePathMD5 = EncryptUtils.encryptMD5File2String(Config.path);
                    if (filePathMD5 != null) {
                        ImageZipDao imageZipDao = MakerApplication.getAppContext().getDaoSession().getImageZipDao();
                        List<ImageZip> dbList = imageZipDao.queryBuilder()
                                .limit(1)
                                .where(ImageZipDao.Properties.ImageZipMD5.eq(filePathMD5))
                                .build().list();
                        // No stored row for this MD5 means the archive has not been unpacked
                        // before.
                        if (dbList.size() == 0) {
                            // Each new zip gets its own directory, named with the zip's MD5,
                            // so different zips do not overwrite each other.
                            Config.imagesUnzip = MakerApplication.getAppContext().getFilesDir().getPath() + File.separator + Config.IMAGES_ZIP_NAME + filePathMD5;
                            // Runs in the background; putCourseDir and the animation start only
                            // after the unzip and the database insert succeed.
                            unzipImageZip(courseDirPath, filePathMD5);
                        } else {
                            // Cache hit: the stored directory is reused and no unzip runs.
                            Config.imagesUnzip = dbList.get(0).getImageUnzipPath();
                            putCourseDir(courseDirPath, Config.imagesUnzip);
                            playAnimation(0);
                        }
                    }
                    // Config.imagesUnzip has no trailing separator here, so /files/zipABC becomes
                    // /files/zipABClittle/image_cache. This is computed before the background
                    // unzip finishes, which works because it depends only on the already assigned
                    // Config.imagesUnzip.
                    Config.imageCacheDirPath = Config.imagesUnzip + "little" + File.separator + "image_cache";
                    break;
                }
                default:
                    mainView.showToast("暂不支持该资源类型");
                    break;
            }
        }
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixel memory is allocated. A missing
     * file or FileNotFoundException counts as not too large, and so does a failed decode, since
     * BitmapFactory then reports -1 for both sizes. Example: 4000 x 4096 returns true because the
     * height is not below 4096.
     */
    private boolean checkImageTooLarge() {
        String imagePath = Config.path;

        if (!new File(imagePath).exists()) {
            return false;
        }
        FileInputStream is = null;
        BufferedInputStream bis = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            is = new FileInputStream(imagePath);
            bis = new BufferedInputStream(is);
            BitmapFactory.decodeStream(bis, null, opts);
            if (opts.outWidth < MAX_PARAM) {
                if (opts.outHeight < MAX_PARAM) {
                    return false;
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Both streams go to Closeables.close on every exit path, including the early returns.
            Closeables.close(is, bis);
        }

        return false;
    }

    /**
     * 检查声明的课件路径是否有效
     */
    private boolean checkCoursePathValid() {
        // No courseware_path means the default root will be used, which counts as valid. Otherwise
        // the base gets a fresh subfolder, e.g. /sdcard/x becomes /sdcard/x/courseWare/<random
        // name>, and courseware_path is overwritten with it so initMakerWorkSpace uses that
        // folder.
        boolean isValid = true;

        Bundle extras = mainModel.getExtras();
        String coursePath = extras.getString("courseware_path");

        if (TextUtils.isEmpty(coursePath))
            return isValid;

        String newCoursePath = createCoursePath(coursePath);
        File newCoursePathDir = new File(newCoursePath);
        isValid = FileUtils.createOrExistsDir(newCoursePathDir);
        if (isValid) {
            extras.putString("courseware_path", newCoursePath);
        } else {
            Log.e(TAG, "指定的课件目录无效！ 路径:" + coursePath);
        }

        return isValid;
    }

    private void unzipImageZip(final String outRootString, final String zipMD5) {
        // A single-use executor; shutdown right after execute still lets the queued task finish
        // and only blocks new submissions.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ZipUtils.unzipFile(Config.path, Config.imagesUnzip);
                    // The row is inserted only after the unzip ends.
                    ImageZip imageZip = new ImageZip();
                    imageZip.setImageZipMD5(zipMD5);
                    imageZip.setImageUnzipPath(Config.imagesUnzip);
                    // Since the row is written last, any failure before this point leaves no cache
                    // entry, so the zip is unpacked again on the next launch.
                    MakerApplication.getAppContext().getDaoSession().getImageZipDao().insert(imageZip);
                    putCourseDir(outRootString, Config.imagesUnzip);
                    // Called on the executor thread, but playAnimation only sends a Handler
                    // message, so the view updates happen on the handler's thread.
                    playAnimation(0);
                } catch (Exception e) {
                    XHLog.e(TAG, "initMakerWorkSpace Exception=" + e.getMessage());
                    e.printStackTrace();
                    // Any exception, including from the insert, is reported through the same
                    // posted error path as COURSE unzipping.
                    onUnZipCwpError();
                }
            }
        });
        singleThreadExecutor.shutdown();
    }

    /**
     * 将目录内的图片缩放到屏幕宽度减 100
     */
    private void sortAndDealPics(String srcUnzipPath) {
        List<File> files = FileUtils.listFilesInDir(srcUnzipPath);
        if (files == null || files.size() == 0) {
            XHLog.i(TAG, "loadManyImages: 压缩包内没有文件！！！");
            return;
        }
        String name;

        for (int i = 0; i < files.size(); i++) {
            name = files.get(i).getPath();
            int mScreenWidth = ScreenUtils.getScreenWidth(XhBaseApplication.mContext);
            int mScreenWidth_def = ImageUtils.getBitmapSize(name)[0];
            int mScreenHeight_def = ImageUtils.getBitmapSize(name)[1];
            if (mScreenWidth_def != (mScreenWidth-100)) {
                mScreenHeight_def = mScreenHeight_def * (mScreenWidth-100) / ImageUtils.getBitmapSize(name)[0];
                mScreenWidth_def = mScreenWidth-100;
                Bitmap mBitmap = ImageUtils.createNewBitmap(name, mScreenWidth_def, mScreenHeight_def);
                ImageUtils.saveBmp(mBitmap, name);
            }
        }
    }

    private void archiveCwpFile(File file) {
        UnZipCwpThread mUnZipCwpThread = new UnZipCwpThread(file.getPath());
        // The workspace is created on the calling thread, and the observer is registered before
        // start so no callback can arrive unobserved.
        mUnZipCwpThread.setUnZipCwpPath(initMakerWorkSpace());
        mUnZipCwpThread.registerUnZipCwpObserver(this);
        mUnZipCwpThread.start();
    }

    private void archiveCwepFile(File file) {
        UnZipCwepThread cwepThread = new UnZipCwepThread(this);
        // Output goes into a fresh workspace, and this presenter receives the ArchiveCallBack
        // results.
        cwepThread.setInput(file, new File(initMakerWorkSpace()));
        cwepThread.start();
    }

    @Override
    public void playAnimation(int progress) {
        // Schedules one tick 16 ms ahead carrying progress + 1; MainHandler shows it and calls
        // back here until 100. Starting from 0, ticks 1 to 100 take about 1.6 s before the view's
        // onArchiveComplete fires.
        Message msg = new Message();
        msg.what = DELAY_MSG;
        msg.arg1 = progress + 1;
        handler.sendMessageDelayed(msg, 16);
    }

    @Override
    public void onDestroy() {
        // Removes every pending tick and posted runnable, which ends the animation chain and drops
        // queued unzip results; worker threads are not stopped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void startMakerActivity() {
        // Forwards the model's whole Bundle, including the keys set by putCourseDir, so
        // putCourseDir must run before this.
        Bundle extras = mainModel.getExtras();
        Intent intent = new Intent(mainView, MakerActivity.class);
        intent.putExtras(extras);
        mainView.startActivity(intent);
        DataCollectionUtil.setBury(0, "录课宝启动");
    }

    private void putCourseDir(String root, String path) {
        // root is the directory being worked in, and path is the unpacked content, or empty when
        // there is none; a later call overwrites both keys.
        Bundle extras = mainModel.getExtras();
        extras.putString("cwpArchiverRoot", root);
        extras.putString("cwpArchiverPath", path);
    }

    private String initMakerWorkSpace() {
        Bundle extras = mainModel.getExtras();
        // Prefers courseware_path, which checkCoursePathValid may already have rewritten, and
        // otherwise falls back to a root from the model.
        String courseRootDir = extras.getString("courseware_path");
        if (TextUtils.isEmpty(courseRootDir))
            courseRootDir = mainModel.createCourseRootDir();

        File courseWareDir = new File(courseRootDir);
        courseWareDir = FileUtils.creatSDDir(courseWareDir);
        // A creation failure is only logged; the path string is returned either way.
        if (!courseWareDir.exists())
            Log.e(TAG, "课件目录创建失败! 路径:" + courseRootDir);

        return courseRootDir;
    }

    private String createCoursePath(String basePath) {
        return basePath + File.separator + "courseWare" + File.separator + DateUtils.randomFileName("", "-");
    }

    private void requestMicroService() {
        XHMicroServer.getInstance().getMicroServiceIPList(new XHRequestCallBack.HttpCallBack<String>() {

            @Override
            public void success(String microIPList) {

            }

            @Override
            public void failed(int code, String error) {
            }
        });
    }

    @Override
    public void onUnZipCwpError() {
        // Worker threads call this, so the UI calls are posted to the handler.
        handler.post(() -> {
            mainView.showToast(R.string.cwp_unzip_failed);
            mainView.setBackEnable(true);
        });
    }

    @Override
    public void onUnZipCwpProcess(int progress) {
        handler.post(() -> mainView.updateProgress(progress));
    }

    @Override
    public void onUnZipCwpComplete(String root, String path) {
        handler.post(() -> {
            // Only directories the model accepts are opened; anything else shows a toast and
            // closes this screen.
            if (mainModel.checkCourseType(root, path)) {
                putCourseDir(root, path);
                mainView.onArchiveComplete();
            } else {
                mainView.showToast("暂不支持此类型微课二次编辑");
                mainView.finish();
            }
        });
    }

    @Override
    public void onArchiveProcess(int rate) {
        // The archive callbacks reuse the COURSE handlers, so their UI work is also posted.
        onUnZipCwpProcess(rate);
    }

    @Override
    public void onArchiveComplete(String root, String path) {
        // Not posted through handler, so it runs on whichever thread invokes it; during crash
        // recovery that is the caller of handlerExtras.
        putCourseDir(root, path);
        mainView.onArchiveComplete();
    }

    @Override
    public void onArchiveError() {
        onUnZipCwpError();
    }

    /**
     * Static and holding the presenter only weakly, so queued messages do not keep it alive; once
     * it is collected, further messages are ignored.
     */
    private static class MainHandler extends Handler {

        WeakReference<MainPresenter> weakReference;

        MainHandler(MainPresenter presenter) {
            this.weakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            MainPresenter presenter = weakReference.get();
            if (presenter == null)
                return;

            if (msg.what == DELAY_MSG) {
                int progress = msg.arg1;
                presenter.mainView.updateProgress(progress);
                if (progress == MAX_PROGRESS)
                    presenter.mainView.onArchiveComplete();
                else
                    presenter.playAnimation(progress);
            }
        }
    }

}
