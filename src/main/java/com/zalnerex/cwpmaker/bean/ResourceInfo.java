/*
 * Serializable bean describing one downloadable resource: its source id, name, zip URL, creation
 * time, type, local and download paths, and extra fields for a task id, a conversion status and a
 * position. Gson reads zipUrl and type by their annotated names. ResourceInfoDao stores the eight
 * constructor fields, keyed by sourceId.
 */
package com.zalnerex.cwpmaker.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceInfo implements Serializable {
    /**
     * Kept fixed so that instances serialized earlier still deserialize; changing it makes older
     * serialized objects unreadable.
     */
    private static final long serialVersionUID = 5367768282389121839L;
    private String taskId;

    private String sourceId;
    private String name;
    @SerializedName("zipUrl")
    private String zipUrl;
    private long createTime;
    @SerializedName("type")
    private int type ;
    private String localPath;
    private String extend;
    private int convertStatus;
    /**
     * taskId, convertStatus and numberInLine have no column in ResourceInfoDao, so an instance
     * read back from the database holds null, 0 and 0 in them.
     */
    private int numberInLine;

    public int getNumberInLine() {
        return numberInLine;
    }

    public void setNumberInLine(int numberInLine) {
        this.numberInLine = numberInLine;
    }

    public int getConvertStatus() {
        return convertStatus;
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    private String downloadFilePath;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * The argument order matches the DAO's column order, which readEntity relies on when it builds
     * instances from a cursor.
     */
    public ResourceInfo(String sourceId, String name, String zipUrl,
                        long createTimeLong, int type, String localPath, String extend, String downloadFilePath) {
        this.sourceId = sourceId;
        this.name = name;
        this.zipUrl = zipUrl;
        this.createTime = createTimeLong;
        this.type = type;
        this.localPath = localPath;
        this.extend = extend;
        this.downloadFilePath=downloadFilePath;
    }

    public ResourceInfo() {
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalPath() {
        // Null and empty both come back as an empty string, so callers never see null here.
        // ResourceInfoDao binds this value, so a null path is stored as an empty string.
        return TextUtils.isEmpty(localPath) ? "" : localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }


    @Override
    public String toString() {
        // Prints the raw localPath field, so a null path shows as null here even though
        // getLocalPath returns an empty string.
        return "ResourceInfo{" +
                "sourceId='" + sourceId + '\'' +
                ", name='" + name + '\'' +
                ", zipUrl='" + zipUrl + '\'' +
                ", createTime=" + createTime +
                ", type=" + type +
                ", localPath='" + localPath + '\'' +
                ", extend='" + extend + '\'' +
                ", convertStatus=" + convertStatus +
                ", numberInLine=" + numberInLine +
                ", downloadFilePath='" + downloadFilePath + '\'' +
                ", taskId='" + taskId + '\'' +
                '}';
    }
}
