/*
 * A Thread that extracts a package archive into an "unzip" folder with UncompressCwpSub and
 * reports progress, completion and errors to an ArchiveCallBack. setInput must be called before
 * start(), because run() reads input and unzipRoot. During extraction, onScanEnd stores the item
 * count and onTinyProgress turns each index into a percentage. onCleanEnd then builds the path of
 * the .tcwe file. A nonzero result from the tool reports an error.
 */
package com.zalnerex.cwpmaker.utils;

import com.xh.common.constant.Setting;
import com.xh.common.util.other.FileUtils;
import com.zalnerex.cwpmaker.bean.CwpEntity;
import com.zalnerex.velrotro7za.CwpCallback;
import com.zalnerex.velrotro7za.VelrotroCwpTools;

import java.io.File;

public class UnZipCwepThread extends Thread{

    private static final String TAG = "UnZipCwepThread";

    public static final String SUFFIX = ".tcwe";

    private File input;

    private File unzipRoot;

    /**
     * Written by onScanEnd and used as the divisor in onTinyProgress, so the scan has to end
     * before any progress is reported.
     */
    private int fileCount;

    private ArchiveCallBack archiveCallBack;

    public interface ArchiveCallBack{
        void onArchiveProcess(int process);//解压进度
        void onArchiveComplete(String playPath,String filePath);
        void onArchiveError();
    }


    public UnZipCwepThread(ArchiveCallBack archiveCallBack) {
        this.archiveCallBack = archiveCallBack;
    }

    /**
     * unzipRoot is assigned before clearDirectory runs, because clearDirectory empties that
     * folder. The input is not checked here.
     */
    public void setInput(File input, File tmpDirPath) {
        this.input = input;
        unzipRoot = new File(tmpDirPath,"unzip");
        clearDirectory();
        FileUtils.creatSDDir(tmpDirPath);
        FileUtils.creatSDDir(unzipRoot);
        // Publishes both folders through the shared Setting fields, so other code reading them
        // sees this extraction's paths.
        Setting.TMP_PATH = tmpDirPath.getAbsolutePath();
        Setting.PLAYING_PATH = unzipRoot.getAbsolutePath();
    }

    private void clearDirectory(){
        FileUtils.deleteFilesInDir(unzipRoot);
        FileUtils.creatSDDir(unzipRoot);
    }

    @Override
    public synchronized void run() {
        int unCompressCwpResult = VelrotroCwpTools.UncompressCwpSub(unzipRoot.getAbsolutePath(),
                input.getAbsolutePath(), new CwpCallback() {

                    @Override
                    public void onScanBegin() {

                    }

                    @Override
                    public void onScanEnd(int i) {
                        fileCount = i;
                    }

                    @Override
                    public void onTinyProgress(int index, int level1ItemCount, int done) {
                        // Turns the zero-based index into a percentage. For example, index 4 with
                        // fileCount 10 gives 5*100/10 = 50.
                        int process = (index+1)*100 / fileCount;
                        archiveCallBack.onArchiveProcess(process);
                    }

                    @Override
                    public void onHugeProgress(int level0ItemIndex, int level0ItemCount) {
                        
                    }

                    @Override
                    public void onCleanBegin() {

                    }

                    @Override
                    public void onCleanEnd() {
                        initCwpEntity();
                    }
                });
        // Any nonzero return is treated as failure. The return value is checked only after the
        // tool returns.
        if(unCompressCwpResult != 0){
            archiveCallBack.onArchiveError();
        }
    }


    private void initCwpEntity() {
        CwpEntity cwpEntity = new CwpEntity();
        String courseWareFileName = cwpEntity.getCourseWarecweFileName();
        // A package without the name can't be opened.
        if (courseWareFileName == null) {
            archiveCallBack.onArchiveError();
            return;
        }
        // Drops the extension and appends SUFFIX. For example, "demo.cwe" becomes
        // unzipRoot/demo.tcwe.
        String charName = courseWareFileName.substring(0, courseWareFileName.lastIndexOf('.'));
        String filePath = unzipRoot.getAbsolutePath() +File.separator+ charName+SUFFIX;
        archiveCallBack.onArchiveComplete(unzipRoot.getAbsolutePath(),filePath);
    }


}
