package com.pelnotor.xh_handwriting;

import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.StrokeCallback;

import java.util.List;

/**
 * Reads the PDF stroke strings of versions before 2, whose coordinates are those of the page at
 * stroke scale 1: with isNeedConvert they are multiplied by the view's stroke scale.
 */
public class PdfHandWritingViewProcessor {

    private final float strokeScale;
    private boolean needConvert;
    private StrokeCallback callback = new StrokeCallback();

    /** width and height: the view's size when it was built; the old strings don't depend on it. */
    public PdfHandWritingViewProcessor(int width, int height, float strokeScale) {
        this.strokeScale = strokeScale;
    }

    public boolean isNeedConvert() {
        return needConvert;
    }

    public void setNeedConvert(boolean needConvert) {
        this.needConvert = needConvert;
    }

    /** Parses the string; getPathInfoList then holds its strokes. */
    public void restoreCanvas(String strokes) {
        callback = new StrokeCallback();
        HWStrokesFormat.parse(strokes, true, needConvert ? strokeScale : 1f, callback);
    }

    public List<PathInfo> getPathInfoList() {
        return callback.getPathInfoList();
    }
}
