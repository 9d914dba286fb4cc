package com.xh.player.model;

import java.io.File;

/**
 * The part of a course section the player needs: where the section lives and its audio and
 * action files. SectionEntity (the maker's section) extends it.
 */
public class BaseSectionEntity {

    protected int courseVersionCode;
    protected String audioFile;
    /**
     * The section directory; its pictures are under directory/StandardPicture.
     */
    protected String directory;
    protected String actionFile;
    /**
     * The root the course was unpacked to.
     */
    private String cwpUnZipPath;
    private int axisUnit;
    private long totalTime;

    public int getCourseVersionCode() {
        return courseVersionCode;
    }

    public void setCourseVersionCode(int courseVersionCode) {
        this.courseVersionCode = courseVersionCode;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * A relative directory is taken under the unpack root.
     */
    public String getDirectoryAbsolutePath() {
        if (directory == null || new File(directory).isAbsolute() || cwpUnZipPath == null) {
            return directory;
        }
        return cwpUnZipPath + File.separator + directory;
    }

    public String getActionFile() {
        return actionFile;
    }

    public void setActionFile(String actionFile) {
        this.actionFile = actionFile;
    }

    public String getCwpUnZipPath() {
        return cwpUnZipPath;
    }

    public void setCwpUnZipPath(String cwpUnZipPath) {
        this.cwpUnZipPath = cwpUnZipPath;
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

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }
}
