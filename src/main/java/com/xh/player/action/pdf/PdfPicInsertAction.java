/*
 * Places a picture on the PDF course. The full path is kept in memory, but the line stores only
 * the file name followed by left, top, width and height.
 */
package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseAction;

import java.io.File;

/**
 * Places a picture on the PDF course at left/top with width/height. Like PdfPicDelAction, the line
 * stores only the picture's file name.
 */
public class PdfPicInsertAction extends BaseAction {

    private String picPath;

    private float picLeft;
    private float picTop;
    private float picWidth;
    private float picHeight;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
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

    @Override
    protected void serializeFields(StringBuilder sb) {
        // Only the last path segment is written: "/a/StandardPicture/p.png" gives "p.png", and a
        // null path gives an empty field.
        text(sb, picPath == null ? null : new File(picPath).getName());
        field(sb, picLeft);
        field(sb, picTop);
        // Width and height are written as they are, unlike PowerPointPenAction, which writes the
        // right and bottom edges.
        field(sb, picWidth);
        field(sb, picHeight);
    }
}
