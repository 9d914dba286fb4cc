// Stand-in for android-pdf-viewer 3.x (com.github.barteksc.pdfviewer), which no registry serves: only the members this app uses.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * A scroll indicator the view drives: set up on load, moved with the document, and told to hide
 * (hideDelayed) when a scroll ends.
 */
public interface ScrollHandle {
    void setScroll(float position);

    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void setPageNum(int pageNum);

    boolean shown();

    void show();

    void hide();

    void hideDelayed();
}
