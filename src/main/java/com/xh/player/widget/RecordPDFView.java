package com.xh.player.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * A PDFView whose zooms and moves reach a RecordPdfListener, and which can be moved silently
 * while a course is re-rendered (moveToWithNoDraw, then loadPageChange).
 */
public class RecordPDFView extends PDFView {

    private RecordPdfListener recordPdfListener;
    private float initZoom = 1f;
    private PointF pivot;
    private boolean silent;

    public RecordPDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordPdfListener(RecordPdfListener recordPdfListener) {
        this.recordPdfListener = recordPdfListener;
        recordPdfListener.setPdfView(this);
    }

    /**
     * The zoom the document was fitted at.
     */
    public float getInitZoom() {
        return initZoom;
    }

    public void setInitZoom(float initZoom) {
        this.initZoom = initZoom;
    }

    /**
     * The zoomed length of the whole document, in px.
     */
    public float getDocLength() {
        return documentLength();
    }

    /**
     * The pivot of the last zoom, null before any.
     */
    public PointF getPivot() {
        return pivot;
    }

    @Override
    public void zoomCenteredTo(float zoom, PointF pivot) {
        this.pivot = new PointF(pivot.x, pivot.y);
        super.zoomCenteredTo(zoom, pivot);
        if (recordPdfListener != null && !silent) {
            recordPdfListener.onZoom(zoom, pivot);
        }
    }

    @Override
    public void moveTo(float offsetX, float offsetY, boolean moveHandle) {
        super.moveTo(offsetX, offsetY, moveHandle);
        if (recordPdfListener != null && !silent) {
            recordPdfListener.onPageScroll(getCurrentPage(), getPositionOffset());
        }
    }

    /**
     * Moves without redrawing or telling the listener; loadPageChange draws the result.
     */
    public void moveToWithNoDraw(float offsetX, float offsetY, boolean moveHandle) {
        silent = true;
        try {
            moveTo(offsetX, offsetY, moveHandle);
        } finally {
            silent = false;
        }
    }

    /**
     * Takes the page from the position reached by silent moves and draws it.
     */
    public void loadPageChange() {
        loadPageByOffset();
    }

    @Override
    public void invalidate() {
        if (!silent) {
            super.invalidate();
        }
    }
}
