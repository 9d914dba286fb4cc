package com.pelnotor.xh_handwriting.inner;

/**
 * Size in px of one PDF page at the current zoom.
 */
public class PageSize {
    public final int width;
    public final int height;

    public PageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
