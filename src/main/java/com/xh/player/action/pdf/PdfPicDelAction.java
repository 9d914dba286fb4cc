package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseAction;

import java.io.File;

/**
 * Removes a placed picture from the PDF course. The picture is a file of the section's
 * StandardPicture directory; the line stores only its name, so a moved course still finds it.
 */
public class PdfPicDelAction extends BaseAction {

    private String picPath;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        text(sb, picPath == null ? null : new File(picPath).getName());
    }
}
