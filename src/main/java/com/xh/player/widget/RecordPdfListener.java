package com.xh.player.widget;

import android.graphics.PointF;

/**
 * Told of the zooms and scrolls of a RecordPDFView, so they can be recorded.
 */
public abstract class RecordPdfListener {

    private RecordPDFView pdfView;

    /**
     * The view this listener is set on.
     */
    public RecordPDFView getPdfView() {
        return pdfView;
    }

    void setPdfView(RecordPDFView pdfView) {
        this.pdfView = pdfView;
    }

    public void onZoom(float zoom, PointF pivot) {
    }

    public void onPageScroll(int page, float positionOffset) {
    }
}
