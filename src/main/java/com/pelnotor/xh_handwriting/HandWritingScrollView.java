package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A handwriting view over a scrolling document (the PDF): its strokes are kept in document
 * coordinates and drawn shifted by the document's scroll offset, and its stroke strings use the
 * PDF layout.
 */
public class HandWritingScrollView extends HandWritingView {

    public HandWritingScrollView(Context context) {
        super(context);
        mHWScrollCoreView.setPdfLayout(true);
    }

    public HandWritingScrollView(Context context, int width, int height) {
        super(context, width, height);
        mHWScrollCoreView.setPdfLayout(true);
    }

    public HandWritingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHWScrollCoreView.setPdfLayout(true);
    }

    public HandWritingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHWScrollCoreView.setPdfLayout(true);
    }

    /**
     * The document moved: x and y are its offsets (≤ 0, as the PDF view gives them), so the view
     * now shows the document from (-x, -y).
     */
    public void onScroll(int x, int y) {
        mHWScrollCoreView.setEventOffset(-x, -y);
        mHWScrollCoreView.invalidate();
    }

    /** Adds the strokes of a stroke string to the board. */
    public void appendToImage(String strokes) {
        mHWScrollCoreView.appendToImage(strokes);
    }

    /** Replaces the board's strokes with those of the string. */
    public void restoreToImage(String strokes) {
        mHWScrollCoreView.restoreToImage(strokes);
    }
}
