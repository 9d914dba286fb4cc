// Stand-in for android-pdf-viewer 3.x (com.github.barteksc.pdfviewer), which no registry serves: only the members this app uses.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called when the current page changes.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
