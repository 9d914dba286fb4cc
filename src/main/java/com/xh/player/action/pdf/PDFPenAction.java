package com.xh.player.action.pdf;

import com.xh.player.action.base.BasePenAction;

/**
 * A pen point on the PDF writing layer (PDF_PEN_DOWN / MOVE / UP).
 */
public class PDFPenAction extends BasePenAction {

    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, getAxisX());
        field(sb, getAxisY());
        field(sb, getStatus());
        field(sb, getPenSize());
        field(sb, getPenColor());
        field(sb, getRubberSize());
        field(sb, getPressure());
    }
}
