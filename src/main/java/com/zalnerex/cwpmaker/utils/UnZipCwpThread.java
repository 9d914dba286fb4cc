/*
 * A Runnable that decompresses an archive on its own single-thread executor and reports progress,
 * completion and errors to an optional UnZipCwpObserver. Call setUnZipCwpPath and
 * registerUnZipCwpObserver before start(). When cleanup ends, it reads a properties file from
 * Setting.PLAYING_PATH to find the whiteboard file. A nonzero result or any exception notifies the
 * observer and deletes the folder derived from Setting.RE_MAKER_PATH.
 */
package com.zalnerex.cwpmaker.utils;

import android.util.Log;

import com.xh.common.constant.Setting;
import com.xh.common.util.other.FileUtils;
import com.zalnerex.velrotro7za.CwpCallback;
import com.zalnerex.velrotro7za.VelrotroCwpTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UnZipCwpThread implements Runnable {

    private static final String TAG = "UnZipCwpThread";
    private static final String SUFFIX = ".tcwe";

    /**
     * One worker thread with an unbounded queue, so repeated start() calls run one after another.
     * allowCoreThreadTimeOut lets the worker end after 1 ms idle.
     */
    private ExecutorService service = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private String zipCwpPath;//压缩包的路径
    private String unZipCwpPath;//解压后的解压目录

    private UnZipCwpObserver mUnZipCwpObserver;

    public UnZipCwpThread(String cwpPath) {
        this.zipCwpPath = cwpPath;
        ((ThreadPoolExecutor) service).allowCoreThreadTimeOut(true);
    }

    /**
     * Also sets Setting.PLAYING_PATH, because loadProperties reads the properties file from that
     * shared path rather than from this field.
     */
    public void setUnZipCwpPath(String unZipCwpPath) {
        this.unZipCwpPath = unZipCwpPath;
        Setting.PLAYING_PATH = unZipCwpPath;
    }

    /**
     * Queues this task on the executor, so it runs asynchronously.
     */
    public void start() {
        service.execute(this);
    }

    @Override
    public void run() {
        try {
            // Runtime exceptions thrown here, including ones from the callbacks below, land in the
            // catch and are reported as errors.
            archiveCwp(zipCwpPath, unZipCwpPath);
        }catch (Exception e){
            if(mUnZipCwpObserver != null){
                mUnZipCwpObserver.onUnZipCwpError();
            }
            clearDirectories();
            e.printStackTrace();
            Log.d(TAG, "unCompressCwpResult= 解压异常");
        }

    }

    /**
     * 压缩包的路径 ： zipCwpPath
     * 压缩包解压的路径 ：unZipCwpPath
     *
     * @param cwpPath
     * @param unZipCwpPath
     */
    private void archiveCwp(String cwpPath, String unZipCwpPath) {

        int unCompressCwpResult = VelrotroCwpTools.UncompressCwp(unZipCwpPath,
                cwpPath, new CwpCallback() {

                    @Override
                    public void onScanBegin() {

                    }

                    @Override
                    public void onScanEnd(int i) {

                    }

                    @Override
                    public void onTinyProgress(int index, int level1ItemCount, int done) {
                        // Calls with done == 0 are skipped. Otherwise done=3 of 12 items gives
                        // 3*100/12 = 25 percent.
                        if (mUnZipCwpObserver != null && done != 0) {
                            int process = done * 100 / level1ItemCount;
                            mUnZipCwpObserver.onUnZipCwpProcess(process);
                        }
                    }

                    @Override
                    public void onHugeProgress(int level0ItemIndex, int level0ItemCount) {

                    }

                    @Override
                    public void onCleanBegin() {

                    }

                    @Override
                    public void onCleanEnd() {
                        if (mUnZipCwpObserver != null) {
                            // The whiteboard file path is resolved only after cleanup ends, once
                            // the extracted files are in place.
                            String whiteBoardPath = loadProperties(UnZipCwpThread.this.unZipCwpPath, SUFFIX, "UTF-8");
                            mUnZipCwpObserver.onUnZipCwpComplete(UnZipCwpThread.this.unZipCwpPath, whiteBoardPath);
                        }
                    }
                });
        if (unCompressCwpResult != 0) {//表示解压失败
            Log.d(TAG, "unCompressCwpResult= 解压失败：" + unCompressCwpResult);
            if (mUnZipCwpObserver != null) {
                mUnZipCwpObserver.onUnZipCwpError();
            }
            clearDirectories();
        }

    }

    /**
     * Deletes the folder derived from Setting.RE_MAKER_PATH, not unZipCwpPath, so both failure
     * paths clean up the same place.
     */
    private void clearDirectories() {
        FileUtils.deleteFile(FileUtils.getFilePath(Setting.RE_MAKER_PATH));
    }


    public void registerUnZipCwpObserver(UnZipCwpObserver mUnZipCwpObserver) {
        this.mUnZipCwpObserver = mUnZipCwpObserver;
    }

    public interface UnZipCwpObserver {
        void onUnZipCwpProcess(int percent);

        void onUnZipCwpComplete(String path, String whiteBoardPath);

        void onUnZipCwpError();
    }

    // 先按 UTF-8 读取配置，找不到对应文件时改用 GBK 重试
    private String loadProperties(String path, String suffix, String code) {
        Properties p = new Properties();
        try {
            // Reads "CourseWare100FenPackage.tmp" from the extracted folder. The
            // CourseWarecweFileName key in it names the package file.
            File mBaseFile = new File(Setting.PLAYING_PATH, "CourseWare100FenPackage.tmp");
            try (InputStreamReader reader = new InputStreamReader(new FileInputStream(mBaseFile), code)) {
                p.load(reader);
            }
        } catch (IOException e) {
            // If the file is missing or unreadable, the error is only logged and the properties
            // stay empty.
            Log.e(TAG, e.getLocalizedMessage());
        }

        String filePath = getConfigFilePath(p.getProperty("CourseWarecweFileName"), suffix);
        final boolean exists = new File(filePath).exists();
        // Recurses at most once. Because the GBK pass always returns its path, it does so even
        // when that file is missing too.
        if (exists || "GBK".equals(code)) {
            return filePath;
        } else {

            return loadProperties(path, suffix, "GBK");
        }
    }

    private String getConfigFilePath(String charName, String suffix) {
        // Swaps the extension for the suffix. For example, "lesson.cwe" becomes
        // unZipCwpPath/lesson.tcwe.
        String jianName = charName.substring(0, charName.lastIndexOf('.'));
        return unZipCwpPath + File.separator + jianName +
                suffix;
    }
}
