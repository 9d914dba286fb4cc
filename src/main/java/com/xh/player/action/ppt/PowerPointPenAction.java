package com.xh.player.action.ppt;

import com.xh.player.action.base.BasePenAction;
import com.zalnerex.cwpmaker.utils.ColorUtil;

import java.io.File;

/**
 * A board action in the PC line format: pen points (LBUTTONDOWN / MOUSEMOVE / LBUTTONUP), board
 * scrolls (WM_VSCROLL), picture insert and delete, and geometry shapes (WM_GEOMETRIC_VIEW).
 * The line keeps the 27 positional fields of the older bean.Action, so courses of the PC maker
 * and of older versions read the same way:
 * 0 action, 1/2 axis, 4 and 13 time, 5/6 scroll, 8 status, 9 pen size, 10 half the rubber size,
 * 11 colour name, 14 picture flag, 15/16 picture left/top, 19/20 picture right/bottom, 21 "/" +
 * picture name, 22 time, 24 pressure, 25 page, 26 geometry points.
 */
public class PowerPointPenAction extends BasePenAction {

    private static final String DIRECTORY_STANDARD_PICTURE = "StandardPicture";

    private String picPath;
    private float picLeft;
    private float picTop;
    private float picWidth;
    private float picHeight;
    private String geometricPoints;

    public String getPicPath() {
        return picPath;
    }

    /**
     * The picture is rootDir/StandardPicture/fileName.
     */
    public void setPicPath(String rootDir, String fileName) {
        this.picPath = rootDir + File.separator + DIRECTORY_STANDARD_PICTURE + File.separator + fileName;
    }

    /**
     * The picture's file name, "" without a picture.
     */
    public String getRelativePath() {
        return picPath == null ? "" : new File(picPath).getName();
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

    public String getGeometricPoints() {
        return geometricPoints;
    }

    public void setGeometricPoints(String geometricPoints) {
        this.geometricPoints = geometricPoints;
    }

    @Override
    public void serialize(StringBuilder sb) {
        boolean hasPic = picPath != null && !picPath.isEmpty();
        field(sb, getAction().getValue());
        field(sb, getAxisX());
        field(sb, getAxisY());
        field(sb, 0);
        field(sb, getTime());
        field(sb, getScrollX());
        field(sb, getScrollY());
        field(sb, 0);
        field(sb, getStatus());
        field(sb, getPenSize());
        // The file holds half the rubber size (the PC maker's radius)
        field(sb, getRubberSize() / 2f);
        field(sb, ColorUtil.colorToString(getPenColor()));
        field(sb, "clWhite");
        field(sb, getTime());
        flag(sb, hasPic);
        field(sb, picLeft);
        field(sb, picTop);
        field(sb, 0);
        field(sb, 0);
        // Right and bottom edges, not the size
        field(sb, picLeft + picWidth);
        field(sb, picTop + picHeight);
        text(sb, hasPic ? File.separator + getRelativePath() : "");
        field(sb, getTime());
        field(sb, "");
        field(sb, getPressure());
        field(sb, getPptIndex());
        text(sb, geometricPoints);
        sb.append('\n');
    }
}
