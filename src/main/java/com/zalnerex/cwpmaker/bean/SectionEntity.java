/*
 * Holds the data for one recorded section of a courseware: its name, order, directories, audio and
 * action files, formatted duration, and three picture lists that callers fill through the add
 * methods or through the returned lists. Several accessors override the base class and read or
 * write fields declared there. getCourseWareZipPath builds the .cwp path from the base class's
 * unzip path and the section name.
 */
package com.zalnerex.cwpmaker.bean;

import android.graphics.Bitmap;

import com.xh.player.model.BaseSectionEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SectionEntity extends BaseSectionEntity {
    /**
     * Created once and never replaced, so the list returned by getPictures is the same live object
     * that addPicture appends to. Edits made through either are shared, and duplicates or nulls
     * are kept as given.
     */
    private final List<PictureEntity> pictures = new ArrayList<>();
    private final List<StandardPictureEntity> standardPictures = new ArrayList<>();
    /**
     * Holds Bitmap objects in insertion order; nothing in this class clears or recycles them.
     */
    private final List<Bitmap> unzipBackgroundPics = new ArrayList<>();

    public List<PictureEntity> getPictures() {
        return pictures;
    }

    public List<StandardPictureEntity> getStandardPictures() {
        return standardPictures;
    }

    public List<Bitmap> getUnzipBackgroundPics() {
        return unzipBackgroundPics;
    }

    private PowerPointEntity powerPointEntity;

    /**
     * 课程类型
     */
    private String courseType;

    /**
     * Reads courseVersionCode, which is declared in the base class; the audio, directory and
     * action accessors below work on base-class fields in the same way.
     */
    @Override
    public int getCourseVersionCode() {
        return courseVersionCode;
    }

    @Override
    public void setCourseVersionCode(int courseVersionCode) {
        this.courseVersionCode = courseVersionCode;
    }

    public PowerPointEntity getPowerPointEntity() {
        return powerPointEntity;
    }

    public void setPowerPointEntity(PowerPointEntity powerPointEntity) {
        this.powerPointEntity = powerPointEntity;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }


    private String tcwePath;

    public String getTcwePath() {
        return tcwePath;
    }

    public void setTcwePath(String tcwePath) {
        this.tcwePath = tcwePath;
    }

    private String mNewLayerName;

    public String getNewLayerName() {
        return mNewLayerName;
    }

    public void setNewLayerName(String newLayerName) {
        mNewLayerName = newLayerName;
    }

    /**
     * 原始的cwp文件夹名
     */
    private String sectionDirName;

    /**
     * 获取cwp文件夹名
     */
    public String getSectionDirName() {
        return sectionDirName;
    }

    /**
     * Joins the base class's unzip path, the platform separator, the section name and the .cwp
     * extension, so unzip path /data/x with name intro gives /data/x/intro.cwp. A null name yields
     * null.cwp, because string concatenation prints null.
     */
    public String getCourseWareZipPath() {
        return getCwpUnZipPath() + File.separator + name + ".cwp";
    }

    /**
     * 设置cwp文件夹名
     */
    public void setSectionDirName(String sectionDirName) {
        this.sectionDirName = sectionDirName;
    }

    private String audioDir;

    public String getAudioDir() {
        return audioDir;
    }

    public void setAudioDir(String audioDir) {
        this.audioDir = audioDir;
    }

    /**
     * 片段顺序
     */
    private int sequence;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * 片段名称
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAudioFile() {
        return audioFile;
    }

    @Override
    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    @Override
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * Returns directory unchanged, so the result is absolute only if the value passed to
     * setDirectory already was.
     */
    @Override
    public String getDirectoryAbsolutePath() {
        return directory;
    }

    /**
     * 该段录音总时长（格式化）
     */
    private String totalTimeFormat;

    public String getTotalTimeFormat() {
        return totalTimeFormat;
    }

    public void setTotalTimeFormat(String totalTimeFormat) {
        this.totalTimeFormat = totalTimeFormat;
    }

    @Override
    public String getActionFile() {
        return actionFile;
    }

    @Override
    public void setActionFile(String actionFile) {
        this.actionFile = actionFile;
    }

    public void addPicture(PictureEntity pictureEntity) {
        pictures.add(pictureEntity);
    }

    public void addStandardPicture(StandardPictureEntity standardPictureEntity) {
        standardPictures.add(standardPictureEntity);
    }

    public void addUnzipBackgroundPics(Bitmap bitmap) {
        this.unzipBackgroundPics.add(bitmap);
    }

    private int fullHeight;
    
    public int getFullHeight() {
        return fullHeight;
    }

    public void setFullHeight(int fullHeight) {
        this.fullHeight = fullHeight;
    }
}
