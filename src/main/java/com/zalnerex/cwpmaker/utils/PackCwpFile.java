/*
 * AsyncTask that turns one course section into a courseware package. initCwpEntity writes a
 * LayerObjectFileName description into the section directory. It then builds a .tcwe script in the
 * unzip folder (scale, pen defaults, layer line, gallery pictures, object pictures, PPT and
 * handwriting info) and copies it to the section's tcwe path. doInBackground notifies the caller,
 * runs that step, then calls VelrotroCwpTools.CompressCwp with the zip path and unzip folder,
 * forwarding progress to the registered observer. mPackFailed carries the outcome from the worker
 * thread to onPostExecute, which reports it through PackCourseWareCall.
 */
package com.zalnerex.cwpmaker.utils;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.xh.common.base.MakerApplication;
import com.xh.common.constant.CwpConfig;
import com.xh.common.util.other.FileUtils;
import com.xh.common.util.time.DateUtils;
import com.xh.xhcore.common.util.XHAppUtil;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.bean.CwpPackEntity;
import com.zalnerex.cwpmaker.bean.PowerPointEntity;
import com.zalnerex.cwpmaker.bean.SectionEntity;
import com.zalnerex.velrotro7za.CwpCallback;
import com.zalnerex.velrotro7za.VelrotroCwpTools;

import java.io.File;
import java.util.HashMap;

public class PackCwpFile extends AsyncTask<Void, Integer, CwpPackEntity> {

    private static final String TAG = "PackCwpFile";

    private SectionEntity sectionEntity;
    private int mBgImgWidth;
    private int mBgImgHeight;
    /**
     * Third value of the ScaleInfo line, after image width and height.
     */
    private int mFullHeight;
    /**
     * Gallery picture paths are read with get(n) for n from 0 to size-1, so keys must run 0, 1, 2
     * without gaps; a missing key makes split throw and the pack fail.
     */
    private SparseArray<String> hashMap;
    private PackCourseWareCall packCourseWareCall;
    /**
     * Set by the file step or by a nonzero CompressCwp result, and read by onPostExecute; the
     * task's result value plays no part in this.
     */
    private boolean mPackFailed;

    public void setPackCourseWareCall(PackCourseWareCall packCourseWareCall) {
        this.packCourseWareCall = packCourseWareCall;
    }

    public PackCwpFile(SectionEntity sectionEntity, int mBgImgWidth, int mBgImgHeight, int mFullPaperDueHeight, SparseArray<String> hashMap) {
        this.sectionEntity = sectionEntity;
        this.mBgImgWidth = mBgImgWidth;
        this.mBgImgHeight = mBgImgHeight;
        this.mFullHeight = mFullPaperDueHeight;
        this.hashMap = hashMap;
    }

    /**
     * Runs the file-writing step on the calling thread without compressing; a failure in the tcwe
     * part shows only through mPackFailed.
     */
    public void preparePackage() {
        initCwpEntity();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so only an observer registered before
        // execute is told to reset its progress.
        if (mProgressObserver != null) {
            mProgressObserver.needInitProgress();
        }
    }

    private void initCwpEntity() {
        CwpPackEntity cwpPackEntity = new CwpPackEntity();
        cwpPackEntity.setSuccess(false);
        mPackFailed = false;


        // The LayerObjectFileName part runs outside the try below, so an exception while building
        // or writing it propagates out of initCwpEntity instead of setting mPackFailed.
        StringBuilder sbShell = new StringBuilder();
        sbShell.append("NewLayer ");
        sbShell.append(sectionEntity.getNewLayerName());
        sbShell.append("|");
        sbShell.append(sectionEntity.getName());
        sbShell.append(",1,1,");
        // The audio name is the text after the last '/' minus its last four characters, so
        // "/rec/lesson1.mp3" gives "lesson1".
        sbShell.append(sectionEntity.getAudioFile().substring(
                sectionEntity.getAudioFile().lastIndexOf("/") + 1,
                sectionEntity.getAudioFile().length() - 4));   //录音文件名，即音频mp3的文件名
        sbShell.append(",");
        // Action file names get "-android_make" appended unless they already end with it, so
        // "/pen/trace" gives "trace-android_make"; a null name leaves an empty field between
        // commas.
        if (sectionEntity.getActionFile() != null && sectionEntity.getActionFile().endsWith("android_make")) {
            sbShell.append(sectionEntity.getActionFile().substring(sectionEntity.getActionFile().lastIndexOf("/") + 1));   //笔迹文件名
        } else if (sectionEntity.getActionFile() != null) {
            sbShell.append(sectionEntity.getActionFile().substring(sectionEntity.getActionFile().lastIndexOf("/") + 1));   //笔迹文件名
            sbShell.append("-");
            sbShell.append("android_make");
        }

        sbShell.append(",");
        // The section directory name fills three consecutive fields.
        sbShell.append(sectionEntity.getSectionDirName());
        sbShell.append(",");
        sbShell.append(sectionEntity.getSectionDirName());
        sbShell.append(",");
        sbShell.append(sectionEntity.getSectionDirName());
        sbShell.append(",");
        sbShell.append(sectionEntity.getTotalTimeFormat());   //总时长
        sbShell.append(",");
        sbShell.append(MakerApplication.sVersionName);//版本号
        sbShell.append(",");
        sbShell.append("compile_xh_hand_write");
        sbShell.append(",");
        sbShell.append(sectionEntity.getCourseType());

        sbShell.append("\n");

        // Images come back keyed by index and are read as 0 to size-1; each one becomes an Object
        // Picture block.
        HashMap<Integer, String> imgs = FileUtils.getImagesPath(sectionEntity.getDirectory() + File.separator + "ObjectFile");
        if (imgs == null || imgs.isEmpty()) {
            XHLog.d(TAG, "小节ObjectFile目录下无图");
        } else {
            int bmp_Num_Index = imgs.size();  //bmp数量
            XHLog.d(TAG, "目录下有图:" + bmp_Num_Index + "张");
            for (int i = 0; i < bmp_Num_Index; i++) {
                String name = FileUtils.getFileNameNoFormat(imgs.get(i)).replace("-ObjectPic", "");  //图片名称
                // Strips the workspace path plus a backslash from the section directory name, so
                // "W\sec1" with workspace "W" gives "sec1" and the entry reads "  ObjectName
                // sec1\ObjectFile\pic".
                String path = sectionEntity.getSectionDirName().replace(CwpConfig.INSTANCE.getWsPath() + "\\", "");  //目录路径

                sbShell.append("Object Picture");
                sbShell.append("\n");
                sbShell.append("  ");
                sbShell.append("ObjectName");
                sbShell.append(" ");
                sbShell.append(path);
                sbShell.append("\\ObjectFile\\");
                sbShell.append(name);
                sbShell.append("\n");
                sbShell.append("End");
                sbShell.append("\n");
            }
        }

        FileUtils.writeFile(sectionEntity.getDirectory() + File.separator + "LayerObjectFileName", sbShell.toString(), false);
        sbShell.setLength(0);


        //组装tcwe --》ObjectName StandardPicture
        try {
            // The script path is the unzip folder, then the section name with the .tcwe extension.
            String mFileName = sectionEntity.getCwpUnZipPath() + File.separator + sectionEntity.getName() + ".tcwe";


            FileUtils.createFile(mFileName);

            StringBuilder sb_Data = new StringBuilder();
            // With width 1280, height 720 and full height 3000, the script starts "ScaleInfo
            // 1280,720,3000" then "Scale 1280,720", followed by fixed pen, brush and line-width
            // defaults.
            sb_Data.append("ScaleInfo ");
            sb_Data.append(mBgImgWidth);
            sb_Data.append(",");
            sb_Data.append(mBgImgHeight);
            sb_Data.append(",");
            sb_Data.append(mFullHeight);
            sb_Data.append("\n");
            sb_Data.append("Scale ");
            sb_Data.append(mBgImgWidth);
            sb_Data.append(",");
            sb_Data.append(mBgImgHeight);
            sb_Data.append(" ");
            sb_Data.append("\nSetPenColor Blue ");
            sb_Data.append("\nSetBrushColor White");
            sb_Data.append("\nSetLineWidth 5");
            sb_Data.append("\nSetStandardPictureAniGif ");
            sb_Data.append(DateUtils.randomFileName("", "-"));
            sb_Data.append("\n");

            if (sectionEntity != null) {

                // Same layer line as in LayerObjectFileName, plus the app version code as an extra
                // final field.
                sb_Data.append("NewLayer ");
                sb_Data.append(sectionEntity.getNewLayerName());
                sb_Data.append("|");
                sb_Data.append(sectionEntity.getName());
                sb_Data.append(",");
                sb_Data.append("1,1,");
                sb_Data.append(sectionEntity.getAudioFile().substring(
                        sectionEntity.getAudioFile().lastIndexOf("/") + 1,
                        sectionEntity.getAudioFile().length() - 4));   //录音文件名，即音频mp3的文件名
                sb_Data.append(",");
                if (sectionEntity.getActionFile() != null && sectionEntity.getActionFile().endsWith("android_make")) {
                    sb_Data.append(sectionEntity.getActionFile().substring(
                            sectionEntity.getActionFile().lastIndexOf("/") + 1,
                            sectionEntity.getActionFile().length()));   //笔迹文件名
                } else if (sectionEntity.getActionFile() != null) {
                    sb_Data.append(sectionEntity.getActionFile().substring(
                            sectionEntity.getActionFile().lastIndexOf("/") + 1,
                            sectionEntity.getActionFile().length()) + "-android_make");
                }
                sb_Data.append(",");
                sb_Data.append(sectionEntity.getSectionDirName());
                sb_Data.append(",");
                sb_Data.append(sectionEntity.getSectionDirName());
                sb_Data.append(",");
                sb_Data.append(sectionEntity.getSectionDirName());
                sb_Data.append(",");
                sb_Data.append(sectionEntity.getTotalTimeFormat());   //总时长
                sb_Data.append(",");
                sb_Data.append(MakerApplication.sVersionName);   //版本号
                sb_Data.append(",");
                sb_Data.append("compile_xh_hand_write");
                sb_Data.append(",");
                sb_Data.append(sectionEntity.getCourseType());
                sb_Data.append(",");
                sb_Data.append(XHAppUtil.getVersionCode());

                sb_Data.append("\n");

            }


            if (hashMap == null || hashMap.size() == 0) {
                XHLog.d(TAG, "图库中无图，不需要在tcwe文件中添加记录");
            } else {
                int std_Num_Index = hashMap.size();//(SparseArray)图库中图片的数量
                for (int n = 0; n < std_Num_Index; n++) {
                    // The name is the last path segment cut at its first dot, so "/g/flower.png"
                    // at index 0 gives "StandardPicture 0,BMP,0,[StandardPicture\flower]".
                    String[] split = hashMap.get(n).split("/");
                    String name = split[split.length - 1].split("\\.")[0];
                    sb_Data.append("StandardPicture ");
                    sb_Data.append(n);
                    sb_Data.append(",");
                    sb_Data.append("BMP");
                    sb_Data.append(",");
                    sb_Data.append("0,[StandardPicture\\");
                    sb_Data.append(name);
                    sb_Data.append("]");
                    sb_Data.append("\n");
                }
            }


            if (sectionEntity != null) {
                String ani_Path = sectionEntity.getDirectory() + File.separator;
                HashMap<Integer, String> anis = FileUtils.getImagesPath(ani_Path + "objectFile");
                if (anis != null) {
                    int bmp_Num_Index = anis.size();  //bmp数量
                    for (int i = 0; i < bmp_Num_Index; i++) {
                        // Removes "-ObjectPic", then the unzip folder prefix, then turns '/' into
                        // '\'. For example, "/u/s1/objectFile/p-ObjectPic.png" under unzip folder
                        // "/u" becomes "s1\objectFile\p.png".
                        String name = anis.get(i).replace("-ObjectPic", "").replace(sectionEntity.getCwpUnZipPath() + File.separator, "").replace("/", "\\");  //图片名称

                        sb_Data.append("Object Picture");
                        sb_Data.append("\n");
                        sb_Data.append("ObjectName");
                        sb_Data.append(" ");
                        sb_Data.append(name);
                        sb_Data.append("\n");
                        sb_Data.append("End");
                        sb_Data.append("\n");

                    }
                }
            }


            // PowerPointInfo, when present, goes before HandWritingInfo, which is always the last
            // line.
            appendPptInfo(sb_Data);//添加ppt信息
            appendHandWritingInfo(sb_Data);
            FileUtils.writeFile(mFileName, sb_Data.toString(), false);//在文件中重写信息



            // Overwrites the section's own tcwe copy with the same script text.
            coverOldConfig(sb_Data);

        } catch (Exception e) {
            cwpPackEntity.setDesc("生成预览课件失败");
            mPackFailed = true;
            return;
        }
        cwpPackEntity.setSuccess(true);
        cwpPackEntity.setDesc("生成预览课件成功！");

    }

    private void appendHeightInfo(StringBuilder sb_Data) {
    }

    /**
     * 添加精细笔迹信息
     */
    private void appendHandWritingInfo(StringBuilder sb_data) {
        // Records the section's axis unit on a single HandWritingInfo line.
        sb_data.append("HandWritingInfo ");
        sb_data.append(sectionEntity.getAxisUnit());
        sb_data.append("\n");
    }

    private void appendPptInfo(StringBuilder sb_data) {
        if (sectionEntity != null) {
            PowerPointEntity powerPointEntity = sectionEntity.getPowerPointEntity();
            // No PowerPointInfo line is written without a PPT entity; otherwise Gson's compact
            // output keeps the JSON on that one line.
            if (powerPointEntity == null) {
                return;
            }
            sb_data.append("PowerPointInfo ");
            sb_data.append(new Gson().toJson(powerPointEntity));
            sb_data.append("\n");
        }
    }

    private void coverOldConfig(StringBuilder sb_Data) {
        // Deletes the previous file first, then writes the full script at the same path.
        String mFileName = sectionEntity.getTcwePath();//获取文件路径
        FileUtils.deleteFileWithPath(mFileName);//删除文件
        FileUtils.writeFile(mFileName, sb_Data.toString(), false);//重写文件
    }

    @Override
    protected CwpPackEntity doInBackground(Void... params) {

        // Runs on the worker thread, so onPreparePackage is called there too; packCourseWareCall
        // must be set before execute.
        packCourseWareCall.onPreparePackage();
        initCwpEntity();
        // A failed file step skips compression, and onPostExecute then reports failure.
        if (mPackFailed) {
            return null;
        }

        String targetPath = sectionEntity.getCwpUnZipPath();


        // Any nonzero return from CompressCwp counts as failure.
        mPackFailed = VelrotroCwpTools.CompressCwp(sectionEntity.getCourseWareZipPath(), targetPath, new CwpCallback() {

            @Override
            public void onScanBegin() {
                XHLog.i(TAG, "onScanBegin");
            }

            @Override
            public void onScanEnd(int i) {

            }

            @Override
            public void onTinyProgress(int totalNum, int sondNum, int size) {

            }

            @Override
            public void onHugeProgress(int totalSize, int compressSize) {
                // Copies the field once, since unRegisterSaveObserver can clear it between the
                // null check and the call.
                SaveProgressObserver observer = mProgressObserver;
                if (observer != null) {
                    // Reports an integer percent from the worker thread, not through
                    // publishProgress; for example, 512 of 2048 gives 25.
                    observer.saveProgress(compressSize * 100 / totalSize);
                }
            }

            @Override
            public void onCleanBegin() {

            }

            @Override
            public void onCleanEnd() {

            }
        }) != 0;

        // Always null; the outcome travels in mPackFailed.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    /**
     * Reports success with the zip path, or onPackFailed when writing or packing the files failed.
     */
    @Override
    protected void onPostExecute(CwpPackEntity cwpPackEntity) {
        XHLog.i(TAG, "onPostExecute");
        if (mPackFailed) {
            packCourseWareCall.onPackFailed();
            return;
        }
        packCourseWareCall.onPackSuccess(sectionEntity.getCourseWareZipPath());
        // saveSucceed follows onPackSuccess only when an observer is still registered.
        if (mProgressObserver != null) {
            mProgressObserver.saveSucceed();
        }
    }

    private SaveProgressObserver mProgressObserver;

    /**
     * 保存观察者对象置空
     */
    public void unRegisterSaveObserver() {
        // Also cancels the task with interruption; if that happens before completion, AsyncTask
        // calls onCancelled instead of onPostExecute, so neither pack callback runs.
        mProgressObserver = null;
        cancel(true);
    }

    /**
     * 生命周期内保存观察者对象
     */
    public void registerSaveProgress(SaveProgressObserver progressObserver) {
        // Register before execute to receive needInitProgress as well as the later progress calls.
        mProgressObserver = progressObserver;
    }

    /**
     * needInitProgress and saveSucceed arrive on the UI thread; saveProgress arrives on the worker
     * thread with a percentage.
     */
    public interface SaveProgressObserver {
        void needInitProgress();

        void saveProgress(int progress);

        void saveSucceed();
    }


    /**
     * onPreparePackage is called from doInBackground on the worker thread; onPackSuccess, with the
     * zip path, and onPackFailed come from onPostExecute on the UI thread.
     */
    public interface PackCourseWareCall {

        void onPreparePackage();

        void onPackSuccess(String courseWarePath);

        void onPackFailed();
    }
}
