package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseAction;

/**
 * Loads the saved strokes of a note directory into the PDF writing layer.
 */
public class PDFStrokesAction extends BaseAction {

    private String noteDir;

    public String getNoteDir() {
        return noteDir;
    }

    public void setNoteDir(String noteDir) {
        this.noteDir = noteDir;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        text(sb, noteDir);
    }
}
