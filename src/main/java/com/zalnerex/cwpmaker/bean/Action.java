/*
 * Holds one recorded whiteboard action: touch position, pen and rubber settings, an optional
 * picture with its bounds, an optional video, pressure and geometry points. Time, scroll offsets,
 * page index and the action type come from BaseAction. serialize first lets BaseAction write its
 * part, then appends this action's fields as one comma-separated line. compareTo refines
 * BaseAction's ordering for actions with the same time. isTouchAction and isNoPathAction classify
 * actions by their type, status and colour.
 */
package com.zalnerex.cwpmaker.bean;

import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.xh.player.model.MouseAction;
import com.zalnerex.cwpmaker.utils.ColorUtil;

import java.io.File;
import java.io.Serializable;

/**
 * @Description 白板的动作
 */
public class Action extends BaseAction implements Serializable, Cloneable {

    private static final String TAG = "Action";

    /**
     * 图片文件存放的目录名
     */
    private static final String DIRECTORY_STANDARDPICTURE = "StandardPicture";

    /**
     * 几何的坐标
     */
    private String geometricPoints;
    /**
     * 坐标
     */
    private int axisX;
    /**
     * Coordinates are kept as ints: the setters truncate toward zero, so 12.7f is stored as 12 and
     * read back as 12.0f.
     */
    private int axisY;

    /**
     * 动作状态
     */
    private int status;

    /**
     * 画笔大小
     */
    private float penSize;
    /**
     * 画笔默认为白色
     */
    private int penColor = -1;
    /**
     * 橡皮大小
     */
    private int rubberSize = 20;
    /**
     * 图片文件路径
     */
    private String picPath;
    private float picLeft;
    private float picTop;
    private float picWidth;
    private float picHeight;

    private boolean hasPic;

    /**
     * 视频文件路径
     */
    private String videoPath;
    /**
     * 视频文件的标题
     */
    private String videoTitle;
    private long videoAddTime;
    // 视频是否播放过
    private boolean videoHasPlayed;

    /**
     * 压感
     */
    private float pressure;

    public String getGeometricPoints() {
        // Null becomes "" so the geometry field of a serialized line is never the text "null".
        return geometricPoints != null ? geometricPoints : "";
    }

    public void setGeometricPoints(String geometricPoints) {
        this.geometricPoints = geometricPoints;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public float getAxisX() {
        return axisX;
    }

    public void setAxisX(float axisX) {
        this.axisX = (int) axisX;
    }

    public float getAxisY() {
        return axisY;
    }

    public void setAxisY(float axisY) {
        this.axisY = (int) axisY;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public int getRubberSize() {
        return rubberSize;
    }

    public void setRubberSize(int rubberSize) {
        this.rubberSize = rubberSize;
    }

    public String getPenColor() {
        return ColorUtil.colorToString(penColor);
    }

    public int getPenColorInt() {
        return penColor;
    }

    /**
     * The colour is stored only as an int. getPenColor converts it back to text through ColorUtil
     * each time it is called.
     */
    public void setPenColor(String penColor) {
        this.penColor = ColorUtil.toColor(penColor);
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String rootDir, String fileName) {
        // Builds rootDir/StandardPicture/fileName: with "/" as separator, "root" and "a.png" give
        // "root/StandardPicture/a.png".
        this.picPath = rootDir + File.separator + DIRECTORY_STANDARDPICTURE + File.separator + fileName;
    }

    public String getRelativePath() {
        if (this.picPath == null) {
            return "";
        }
        // Keeps the text after the last separator, so "root/StandardPicture/a.png" gives "a.png".
        // A path with no separator gives lastIndexOf -1 and the whole string comes back.
        return this.picPath.substring(picPath.lastIndexOf(File.separator) + 1, this.picPath.length());
    }

    public float getPicLeft() {
        return picLeft;
    }

    public void setPicLeft(float picLeft) {
        this.picLeft = picLeft;
    }

    public float getPicTop() {
        return picTop;
    }

    public void setPicTop(float picTop) {
        this.picTop = picTop;
    }

    public float getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(float picWidth) {
        this.picWidth = picWidth;
    }

    public float getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(float picHeight) {
        this.picHeight = picHeight;
    }

    public Action() {
    }

    boolean isHasPic() {
        return hasPic;
    }

    void setHasPic(boolean hasPic) {
        this.hasPic = hasPic;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public long getVideoAddTime() {
        return videoAddTime;
    }

    public void setVideoAddTime(long videoAddTime) {
        this.videoAddTime = videoAddTime;
    }

    public boolean isVideoHasPlayed() {
        return videoHasPlayed;
    }

    public void setVideoHasPlayed(boolean videoHasPlayed) {
        this.videoHasPlayed = videoHasPlayed;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    // 状态 2、10 且颜色为 0 的触摸动作，以及状态 1000、1001，不产生路径
    public boolean isNoPathAction() {
        // Colour 0 counts only for touch actions with status 2 or 10. Status 1000 or 1001
        // qualifies for any action type.
        return (isTouchAction() && (status == 2 || status == 10) && penColor == 0x00)
                || status == 1000
                || status == 1001;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isTouchAction() {
        return getAction() == MouseAction.MOUSEMOVE ||
                getAction() == MouseAction.LBUTTONDOWN ||
                getAction() == MouseAction.LBUTTONUP;
    }

    @Override
    public int compareTo(@NonNull BaseAction another) {
        // At equal time and equal picture path, a WM_DELETE_PICTURES action sorts after the other
        // action and any other action sorts before it. Otherwise, at equal time, the
        // millisecond times decide.
        if (another instanceof Action && getTime() == another.getTime()) {
            Action anotherAction = (Action) another;
            String picPath = getPicPath();
            // The != between the two equals results is true only when exactly one of the two
            // actions is a picture deletion. The picture path must also be non-null and equal.
            if (picPath != null && picPath.equals(anotherAction.getPicPath())
                    && getAction().equals(MouseAction.WM_DELETE_PICTURES)
                    != anotherAction.getAction().equals(MouseAction.WM_DELETE_PICTURES)) {
                return getAction().equals(MouseAction.WM_DELETE_PICTURES) ? 1 : -1;
            } else {
                // The result is positive when this action's millisecond time is later. For
                // example, 520 minus 480 gives 40, so this action sorts after the other.
                return (int) (getMscSecondTime() - another.getMscSecondTime());
            }
        }
        // Different times, or a non-Action argument, fall back to BaseAction's ordering.
        return super.compareTo(another);
    }

    @Override
    public void serialize(StringBuilder sb) {
        // BaseAction's output comes first on the line. After that, each append fills a fixed
        // position, so the order of these calls is the layout of the line.
        super.serialize(sb);
        sb.append(getAction().getValue());
        sb.append(",");
        sb.append(getAxisX());
        sb.append(",");
        sb.append(getAxisY());
        sb.append(",");
        // This slot is always written as 0, whatever the action holds.
        sb.append(0);
        sb.append(",");
        sb.append(getTime());
        sb.append(",");
        sb.append(getScrollX());
        sb.append(",");
        sb.append(getScrollY());
        sb.append(",");
        sb.append(0);
        sb.append(",");
        sb.append(getStatus());
        sb.append(",");
        sb.append(getPenSize());
        sb.append(",");
        sb.append("15");
        sb.append(",");
        sb.append(getPenColor());
        sb.append(",");
        sb.append("clWhite");
        sb.append(",");
        sb.append(getTime());
        sb.append(",");
        // Writes "1" when a picture path is set and "0" otherwise.
        sb.append(TextUtils.isEmpty(getPicPath()) ? "0" : "1");
        sb.append(",");
        sb.append(getPicLeft());
        sb.append(",");
        sb.append(getPicTop());
        sb.append(",");
        sb.append(0);
        sb.append(",");
        sb.append(0);
        sb.append(",");
        // Right and bottom are written as edges, not sizes: left 10 with width 200 gives 210.
        sb.append(getPicLeft() + getPicWidth());
        sb.append(",");
        sb.append(getPicTop() + getPicHeight());
        sb.append(",");
        String picPath = getPicPath();
        if (!TextUtils.isEmpty(picPath)) {
            // Unlike getRelativePath, this substring keeps the leading separator, so
            // "root/StandardPicture/a.png" is written as "/a.png". Without a picture, the full
            // video path is written instead. With neither, StringBuilder writes a null path as the
            // text "null".
            picPath = picPath.substring(picPath.lastIndexOf(File.separator));
        } else if (!TextUtils.isEmpty(getVideoPath())) {
            picPath = getVideoPath();
        }
        sb.append(picPath);
        sb.append(",");
        sb.append(getMscSecondTime());
        sb.append(",");
        // A null title is likewise appended as the text "null".
        sb.append(getVideoTitle());
        sb.append(",");
        sb.append(getPressure());
        sb.append(",");
        sb.append(getPptIndex());
        sb.append(",");
        sb.append(getGeometricPoints());
        sb.append(",");
        // Every field, including the last, is followed by a comma, and each action ends with its
        // own newline.
        sb.append("\n");
    }
}
