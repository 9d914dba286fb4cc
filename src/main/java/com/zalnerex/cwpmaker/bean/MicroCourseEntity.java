/*
 * Holds the metadata of a recorded micro course: its name, folders, action and audio file paths,
 * subject, length, recording version, canvas size and axis unit. Paths are kept absolute in
 * memory. serialize() writes them to JSON relative to a base: the directory loses absoluteRootPath
 * and the two file paths lose directory. Because of this, absoluteRootPath, directory, actionFile
 * and audioFile must all be set before serialize, since String.replace throws on a null target and
 * calling it on a null path throws too.
 */
package com.zalnerex.cwpmaker.bean;

import com.google.gson.JsonObject;
import com.xh.xhcore.common.util.XHAppUtil;

import java.io.File;
import java.io.Serializable;

public class MicroCourseEntity implements Serializable {
    private String name;
    /**
     * 【配置文件，文稿文件和音频文件】所在的目录
     */
    private String directory;//主目录，序列化时去掉absoluteRootPath

    /**
     * 根目录（绝对路径）
     */
    private String absoluteRootPath;

    private String actionFile;// 文稿文件路径，序列化时去掉directory

    private String audioFile;// 音频文件路径，序列化时去掉directory

    private String courseType;//科目

    private long totalTime;//总时间

    private int courseVersionCode;//录制课程的版本号

    private int courseCanvasWidth;//课程录制时的画布宽度

    private int courseCanvasHeight;//课程录制时的画布高度

    private int axisUnit;//坐标点的单位

    public MicroCourseEntity() {
        //默认当前版本号
        courseVersionCode = XHAppUtil.getVersionCode();
        // Canvas size and axis unit start at 0 until they are set explicitly.
        courseCanvasWidth = 0;
        courseCanvasHeight = 0;
        axisUnit = 0;
    }

    public String getAbsoluteRootPath() {
        return absoluteRootPath;
    }

    public void setAbsoluteRootPath(String absoluteRootPath) {
        this.absoluteRootPath = absoluteRootPath;
    }

    public int getAxisUnit() {
        return axisUnit;
    }

    public void setAxisUnit(int axisUnit) {
        this.axisUnit = axisUnit;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * The config path joins the root, a separator and the name plus ".tcwe"; with root "/a" and
     * name "lesson" on Android this gives "/a/lesson.tcwe", and a null name yields "null.tcwe".
     */
    public String getConfigFilePath() {
        return absoluteRootPath + File.separator + getName() + ".tcwe";
    }

    public int getCourseCanvasWidth() {
        return courseCanvasWidth;
    }

    public void setCourseCanvasWidth(int courseCanvasWidth) {
        this.courseCanvasWidth = courseCanvasWidth;
    }

    public int getCourseCanvasHeight() {
        return courseCanvasHeight;
    }

    public void setCourseCanvasHeight(int courseCanvasHeight) {
        this.courseCanvasHeight = courseCanvasHeight;
    }

    public int getCourseVersionCode() {
        return courseVersionCode;
    }

    public void setCourseVersionCode(int courseVersionCode) {
        this.courseVersionCode = courseVersionCode;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirectory() {
        return directory;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getActionFile() {
        return actionFile;
    }

    public void setActionFile(String actionFile) {
        this.actionFile = actionFile;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * absoluteRootPath is not written, so JSON read back holds only relative paths; with root
     * "/a", directory "/a/c" and actionFile "/a/c/x.act", the output has directory "/c" and
     * actionFile "/x.act".
     */
    public JsonObject serialize() {
        JsonObject object = new JsonObject();
        object.addProperty("courseVersionCode", courseVersionCode);
        object.addProperty("courseType", courseType);
        object.addProperty("name", name);
        object.addProperty("directory", removeRootDir(directory));
        object.addProperty("actionFile", removeDirectory(actionFile));
        object.addProperty("audioFile", removeDirectory(audioFile));
        object.addProperty("totalTime", totalTime);
        object.addProperty("courseCanvasWidth", courseCanvasWidth);
        object.addProperty("courseCanvasHeight", courseCanvasHeight);
        object.addProperty("axisUnit", axisUnit);
        return object;
    }

    /**
     * String.replace removes every occurrence of the root, not just a leading one.
     */
    public String removeRootDir(String path) {
        return path.replace(absoluteRootPath, "");
    }

    /**
     * Like removeRootDir, this removes every occurrence of directory anywhere in the path.
     */
    public String removeDirectory(String path) {
        return path.replace(directory, "");
    }


}
