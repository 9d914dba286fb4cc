/*
 * Loads one or more unpacked courseware directories named in a Bundle and parses each into
 * sections and pictures. It then picks the current package and section by index and opens a media
 * player on that section's audio file. handlerExtras must be called first, because it does the
 * parsing and builds the player that getCwpBgPictures and getDuration read. A status code selects,
 * through a lookup table, which button ids are disabled. When the current section cannot be
 * loaded, the registered observer is told instead of an exception being thrown.
 */
package com.zalnerex.cwpmaker.other.model.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;

import com.xh.common.constant.Setting;
import com.xh.common.util.ImageUtils;
import com.xh.common.util.other.Base64;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.bean.NewSectionEntity;
import com.zalnerex.cwpmaker.bean.PictureEntity;
import com.zalnerex.cwpmaker.bean.UnZipCwp;
import com.zalnerex.cwpmaker.other.model.IReMakerModel;
import com.zalnerex.cwpmaker.utils.audio.MediaPlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReMakerModel implements IReMakerModel {

    private final String TAG = "ReMakerModel";

    /**
     * Status codes are also the keys of viewClickUnableTable.
     */
    public static final int BEFORE_RE_RECORD = -1;
    public static final int RECORD_RE_ING = 0;
    public static final int RECORD_RE_PAUSE = 1;
    public static final int PREVIEW_RE_ING = 3;
    public static final int PREVIEW_RE_PAUSE = 4;

    /**
     * Index-aligned with unZipCwpList, because each path adds exactly one UnZipCwp in the same
     * order.
     */
    private String[] unZipCwpPaths;

    private List<UnZipCwp> unZipCwpList = new ArrayList<>();
    private UnZipCwp currentUnzipCwp;

    private NewSectionEntity currentSectionEntity;
    private ReMakerObserver mReMakerObserver;
    /**
     * Both indices default to 0, so the first package and its first section are used unless the
     * setters run before handlerExtras.
     */
    private int currentCwpIndex;
    private int currentSectionIndex;
    private MediaPlayerManager mMediaPlayerManager;

    /**
     * Maps a status to the ids that must be disabled; an empty array means every button stays
     * enabled.
     */
    private SparseArray<int[]> viewClickUnableTable = new SparseArray<>();
    private int currentStatus = BEFORE_RE_RECORD;

    @Override
    public void handlerExtras(Bundle bundle) {
        unZipCwpPaths = bundle.getStringArray("unZipCwpPaths");
        // A missing or empty path array fails here, before any parsing.
        XHLog.d(TAG, "handlerExtras: unZipCwpPaths=" + unZipCwpPaths[0]);
        initCwpData();
    }

    public ReMakerModel() {
        // The table is built here so that currClickUnableIds works even before any extras arrive.
        initStatusViewsTable();
    }

    private void initStatusViewsTable() {
        viewClickUnableTable.put(BEFORE_RE_RECORD, new int[]{R.id.btn_save_re_maker});
        viewClickUnableTable.put(RECORD_RE_ING, new int[]{R.id.btn_save_re_maker, R.id.btn_preview_record_re_maker,
                R.id.btn_exit_re_maker});
        viewClickUnableTable.put(RECORD_RE_PAUSE, new int[]{});
        viewClickUnableTable.put(PREVIEW_RE_PAUSE, new int[]{});
        viewClickUnableTable.put(PREVIEW_RE_ING, new int[]{R.id.btn_record_re_maker, R.id.btn_rubber_re_maker,
                R.id.btn_color_pen_re_maker, R.id.btn_no_color_pen_re_maker, R.id.btn_tools_re_maker,
                R.id.btn_save_re_maker, R.id.btn_exit_re_maker, R.id.btn_select_resources_re_maker});
    }

    @Override
    public int[] currClickUnableIds() {
        // A status with no entry, such as 2, yields null.
        return viewClickUnableTable.get(currentStatus);
    }

    @Override
    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * 返回背景图片 和位置  分别作为 Pair first 和 seconds
     */
    @Override
    public Pair<Bitmap, int[]>[] getCwpBgPictures() {
        // Returns one pair per picture, in picture order. The bitmap is null when the picture has
        // neither graphic nor image, or decoding fails. No section (package incomplete): null.
        if (currentSectionEntity == null) {
            return null;
        }
        List<PictureEntity> pictures = currentSectionEntity.getPictures();
        int len = pictures.size();
        // Java does not allow generic array creation, so a raw Pair array is made and cast
        // unchecked.
        @SuppressWarnings("unchecked") Pair<Bitmap, int[]>[] bitmaps = new Pair[len];
        String unZipCwpPath = currentSectionEntity.getCwpUnZipPath();
        for (int i = 0; i < len; i++) {
            PictureEntity p = pictures.get(i);
            Bitmap temp = null;
            // A graphic file takes precedence over an inline Base64 image when a picture has both.
            if (p.hasGraphic()) {
                String fileName = unZipCwpPath + File.separator + p.getGraphic();
                XHLog.i(TAG, "getCwpBgPictures filePath = " + fileName);
                temp = ImageUtils.getLocalBitmap(fileName);
            } else if (p.hasImage()) {
                try {
                    byte[] bytes = Base64.decode(p.getImage());
                    // Undecodable bytes give a null bitmap, and any exception is caught and also
                    // leaves temp null.
                    temp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Positions are truncated toward zero, so a left of 12.7 becomes x = 12.
            int x = (int) p.getLeft();
            int y = (int) p.getTop();
            bitmaps[i] = new Pair<>(temp, new int[]{x, y});
        }
        return bitmaps;
    }

    @Override
    public int getDuration() {
        return mMediaPlayerManager.getMediaPlayerDuration();
    }

    /**
     * 初始化数据  除去 layout 中的部分
     */
    private void initCwpData() {
        // Entities must be parsed first, because initPlayer selects the section whose audio file
        // it opens.
        initCWPEntityData();
        initPlayer();
    }

    private void initCWPEntityData() {
        for (String unZipCwpPath : unZipCwpPaths) {
            UnZipCwp unZipCwp = new UnZipCwp(unZipCwpPath);
            // 初始化成员
            unZipCwp.initCourse();
            // 如果没有支持的编码方式 Section的集合大小为0
            if (unZipCwp.getTmpEntities().size() == 0) {
                // 换一种编码方式重新读取
                Setting.FILE_ENCODING = "UTF-8";
                unZipCwp = new UnZipCwp(unZipCwpPath);
                unZipCwp.initCourse();
            }
            for (int j = 0; j < unZipCwp.getTmpEntities().size(); j++) {
                NewSectionEntity s = unZipCwp.getTmpEntities().get(j);
                // Each section records its own directory so that getCwpBgPictures can resolve
                // graphic file names against it.
                s.setCwpUnZipPath(unZipCwpPath);

                // 拿到entities 中 遍历 NewSection
                for (int x = 0; x < s.getPictures().size(); x++) {
                    XHLog.i(TAG, "initCWPEntityData: " + "section.getPictures()=" + s.getPictures().get(x));
                    PictureEntity p = s.getPictures().get(x);
                    p.initEntity();
                }

                // Only sections with a non-empty action file get initSection(j).
                if (s.getActionFile() != null && s.getActionFile().length() > 0) {
                    XHLog.i(TAG, "initCWPEntityData: section.getActionFile() = " + s.getActionFile());
                    unZipCwp.initSection(j);
                }
            }
            unZipCwpList.add(unZipCwp);
        }
    }

    private void initPlayer() {

        if (unZipCwpList == null) {
            return;
        }
        currentUnzipCwp = unZipCwpList.get(currentCwpIndex);
        initSection();
        // Without the section (showSectionUnFull closes the screen) there is no audio to play.
        if (currentSectionEntity == null) {
            return;
        }

        // The audio path is built from the package's directory, e.g. "/data/re0" + "/" + "a.mp3".
        String mediaPath = unZipCwpPaths[currentCwpIndex] + File.separator + currentSectionEntity.getAudioFile();
        // The player is created only once; later calls keep the first player and ignore the new
        // path.
        if (mMediaPlayerManager == null) {
            mMediaPlayerManager = new MediaPlayerManager(mediaPath);
            mMediaPlayerManager.initPlayer();
        }
    }

    /**
     * 初始化当前Section
     */
    public void initSection() {
        try {
            // An out-of-range index throws before the assignment, so currentSectionEntity stays as
            // it was (null on the first load) and the observer gets showSectionUnFull.
            currentSectionEntity = currentUnzipCwp.getEntities().get(currentSectionIndex);
            if (mReMakerObserver != null) {
                mReMakerObserver.resetProgress(unZipCwpPaths[currentCwpIndex]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mReMakerObserver != null) {
                mReMakerObserver.showSectionUnFull();
            }
        }
    }

    /**
     * Must be registered before handlerExtras, or the resetProgress and showSectionUnFull calls
     * made during loading are dropped.
     */
    public void registerReMakerObserver(ReMakerObserver reMakerObserver) {
        this.mReMakerObserver = reMakerObserver;
    }

    /**
     * Read by initPlayer and initSection, so it must be set before handlerExtras to affect the
     * first load.
     */
    public void setCurrentCwpIndex(int currentCwpIndex) {
        this.currentCwpIndex = currentCwpIndex;
    }

    public void setCurrentSectionIndex(int currentSectionIndex) {
        this.currentSectionIndex = currentSectionIndex;
    }

    /**
     * resetProgress receives the current package path after a section loads; showSectionUnFull is
     * called when it cannot.
     */
    public interface ReMakerObserver {
        void showSectionUnFull();

        void resetProgress(String path);
    }
}
