// Stand-in for android-pdf-viewer 3.x (com.github.barteksc.pdfviewer), which no registry serves: only the members this app uses.
package com.github.barteksc.pdfviewer.listener;

/**
 * Called once the document is laid out for the first time.
 */
public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
