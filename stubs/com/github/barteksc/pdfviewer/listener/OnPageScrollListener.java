// Stand-in for android-pdf-viewer 3.x (com.github.barteksc.pdfviewer), which no registry serves: only the members this app uses.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called on every move, with the current page and the position offset (0..1).
 */
public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
