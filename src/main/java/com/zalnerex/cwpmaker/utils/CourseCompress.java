package com.zalnerex.cwpmaker.utils;

import android.os.Handler;
import android.util.Log;

import com.zalnerex.velrotro7za.CwpCallback;
import com.zalnerex.velrotro7za.VelrotroCwpTools;

/**
 * Packs a course folder into its package file on a worker thread. Every callback runs on the
 * handler's thread: onPrepare first (the caller writes its last files there), then the archive is
 * written while onProgress reports 0-100, then onComplete gives the package path. A failed pack is
 * only logged: no onComplete follows.
 */
public class CourseCompress {

    private static final String TAG = "CourseCompress";

    private final Handler handler;

    public CourseCompress(Handler handler) {
        this.handler = handler;
    }

    /**
     * rootDir: the course folder, packed with paths relative to it. packagePath: the archive to
     * write; it may lie inside rootDir.
     */
    public void compress(final String rootDir, final String packagePath, final CompressCallBack callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onPrepare();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        pack(rootDir, packagePath, callBack);
                    }
                }, TAG).start();
            }
        });
    }

    private void pack(String rootDir, final String packagePath, final CompressCallBack callBack) {
        int result = VelrotroCwpTools.CompressCwp(packagePath, rootDir, new CwpCallback() {
            private int lastProgress = -1;

            @Override
            public void onScanBegin() {
            }

            @Override
            public void onScanEnd(int count) {
                postProgress(0);
            }

            @Override
            public void onTinyProgress(int index, int count, int done) {
            }

            @Override
            public void onHugeProgress(int total, int done) {
                postProgress((int) (done * 100L / total));
            }

            @Override
            public void onCleanBegin() {
            }

            @Override
            public void onCleanEnd() {
                postProgress(100);
            }

            /**
             * Only changes are posted, so the handler gets at most 101 calls.
             */
            private void postProgress(final int progress) {
                if (progress == lastProgress) {
                    return;
                }
                lastProgress = progress;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onProgress(progress);
                    }
                });
            }
        });
        if (result != 0) {
            Log.e(TAG, "compress failed: " + rootDir + " -> " + packagePath);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onComplete(packagePath);
            }
        });
    }

    public interface CompressCallBack {

        /**
         * Before anything is packed: the last files of the course are written here.
         */
        void onPrepare();

        void onProgress(int progress);

        void onComplete(String courseWarePath);
    }
}
