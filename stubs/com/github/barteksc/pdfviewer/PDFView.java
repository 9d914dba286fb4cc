// Stand-in for android-pdf-viewer 3.x (com.github.barteksc.pdfviewer.PDFView), which no registry serves: only the members this app uses.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain PDF view: the pages are counted and sized from the file (PdfRenderer, or the page
 * dictionaries when that is not available) and drawn as blank pages, one under the other, with
 * the widest page fitting the view width at zoom 1. Offsets are 0 or negative as in the library:
 * currentYOffset -300 means the document is scrolled 300 px up. Dragging scrolls.
 */
public class PDFView extends RelativeLayout {

    private final List<SizeF> pages = new ArrayList<>();
    private final Paint pagePaint = new Paint();
    private float zoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private float currentXOffset;
    private float currentYOffset;
    private int spacing;
    private int currentPage;
    private boolean bestQuality;
    private boolean rendered;
    private OnRenderListener onRenderListener;
    private OnPageScrollListener onPageScrollListener;
    private OnPageChangeListener onPageChangeListener;
    private ScrollHandle scrollHandle;
    private float lastTouchX;
    private float lastTouchY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pagePaint.setColor(Color.WHITE);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Load options; each returns the configurator, and load() opens the document.
     */
    public class Configurator {
        private final File file;
        private OnRenderListener renderListener;
        private OnPageScrollListener pageScrollListener;
        private OnPageChangeListener pageChangeListener;
        private ScrollHandle handle;
        private int pageSpacing;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * The flag is ignored in this stub, unlike the library, where it turns double-tap zooming
         * on or off.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        /**
         * The flag is ignored here, unlike the library, where it decides whether annotations are
         * drawn on the pages.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * The password is ignored in this stub, unlike the library, which uses it to open an
         * encrypted document.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            renderListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            pageScrollListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        public Configurator spacing(int spacing) {
            pageSpacing = spacing;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            handle = scrollHandle;
            return this;
        }

        /**
         * Reads the file on the calling thread, unlike the library, which decodes the document in
         * the background before reporting it rendered.
         */
        public void load() {
            recycle();
            onRenderListener = renderListener;
            onPageScrollListener = pageScrollListener;
            onPageChangeListener = pageChangeListener;
            scrollHandle = handle;
            spacing = pageSpacing;
            pages.addAll(readPageSizes(file));
            if (scrollHandle != null) {
                scrollHandle.setupLayout(PDFView.this);
            }
            if (getWidth() > 0) {
                onLoaded();
            } else {
                requestLayout();
            }
        }
    }

    private void onLoaded() {
        if (rendered) {
            return;
        }
        rendered = true;
        if (onRenderListener != null) {
            onRenderListener.onInitiallyRendered(pages.size());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && !pages.isEmpty()) {
            onLoaded();
        }
    }

    /**
     * Stored but never read in this stub, unlike the library, which uses it to choose the quality
     * of the page bitmaps it renders.
     */
    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    /**
     * Drops the document and resets the position.
     */
    public void recycle() {
        pages.clear();
        rendered = false;
        zoom = 1f;
        currentXOffset = 0;
        currentYOffset = 0;
        currentPage = 0;
        if (scrollHandle != null) {
            scrollHandle.destroyLayout();
        }
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * The page size at zoom 1 (the widest page as wide as the view).
     */
    public SizeF getPageSize(int pageIndex) {
        SizeF size = pages.get(pageIndex);
        float ratio = fitRatio();
        return new SizeF(size.getWidth() * ratio, size.getHeight() * ratio);
    }

    private float fitRatio() {
        float maxWidth = 0;
        for (SizeF size : pages) {
            maxWidth = Math.max(maxWidth, size.getWidth());
        }
        return getWidth() > 0 && maxWidth > 0 ? getWidth() / maxWidth : 1f;
    }

    /**
     * Zooms so the page fills the view width and shows it.
     */
    public void fitToWidth(int page) {
        zoom = getWidth() / getPageSize(page).getWidth();
        moveTo(0, -pageTop(page) * zoom);
    }

    private float pageTop(int page) {
        float top = 0;
        for (int i = 0; i < page; i++) {
            top += getPageSize(i).getHeight() + spacing;
        }
        return top;
    }

    /**
     * The zoomed length of the whole document.
     */
    protected float documentLength() {
        return pages.isEmpty() ? 0 : pageTop(pages.size()) * zoom - spacing * zoom;
    }

    public void loadPages() {
        invalidate();
    }

    /**
     * Takes the current page from the position, then redraws.
     */
    public void loadPageByOffset() {
        float center = -currentYOffset + getHeight() / 2f;
        int page = 0;
        for (int i = 0; i < pages.size(); i++) {
            if (pageTop(i) * zoom <= center) {
                page = i;
            }
        }
        if (page != currentPage) {
            currentPage = page;
            if (scrollHandle != null) {
                scrollHandle.setPageNum(page + 1);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(page, pages.size());
            }
        }
        loadPages();
    }

    public float getZoom() {
        return zoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * Zooms to zoom keeping the pivot (view coordinates) in place.
     */
    public void zoomCenteredTo(float zoom, PointF pivot) {
        float dzoom = zoom / this.zoom;
        this.zoom = zoom;
        float x = currentXOffset * dzoom + (pivot.x - pivot.x * dzoom);
        float y = currentYOffset * dzoom + (pivot.y - pivot.y * dzoom);
        moveTo(x, y);
    }

    /**
     * The pinch gesture's zoom by a factor.
     */
    public void zoomCenteredRelativeTo(float dzoom, PointF pivot) {
        zoomCenteredTo(zoom * dzoom, pivot);
    }

    /**
     * 0 at the top of the document, 1 at its end.
     */
    public float getPositionOffset() {
        float scrollable = documentLength() - getHeight();
        return scrollable <= 0 ? 0 : Math.min(1f, Math.max(0f, -currentYOffset / scrollable));
    }

    public void setPositionOffset(float progress) {
        float scrollable = Math.max(0, documentLength() - getHeight());
        moveTo(currentXOffset, -progress * scrollable);
        loadPageByOffset();
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * This view does not fling, so there is nothing to stop.
     */
    public void stopFling() {
    }

    public void moveTo(float offsetX, float offsetY) {
        moveTo(offsetX, offsetY, true);
    }

    /**
     * Moves to the offsets, kept inside the document; moveHandle also moves the scroll handle.
     */
    public void moveTo(float offsetX, float offsetY, boolean moveHandle) {
        float documentWidth = getWidth() * zoom;
        currentXOffset = Math.max(Math.min(0, getWidth() - documentWidth), Math.min(0, offsetX));
        currentYOffset = Math.max(Math.min(0, getHeight() - documentLength()), Math.min(0, offsetY));
        if (moveHandle && scrollHandle != null) {
            scrollHandle.setScroll(getPositionOffset());
        }
        invalidate();
        if (onPageScrollListener != null) {
            onPageScrollListener.onPageScrolled(currentPage, getPositionOffset());
        }
    }

    public void moveRelativeTo(float dx, float dy) {
        moveTo(currentXOffset + dx, currentYOffset + dy);
    }

    /**
     * Only one-finger dragging is handled here, unlike the library, which also zooms by pinch and
     * double tap and flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveRelativeTo(event.getX() - lastTouchX, event.getY() - lastTouchY);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                loadPageByOffset();
                if (scrollHandle != null) {
                    scrollHandle.hideDelayed();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pages are drawn as plain white rectangles on grey, unlike the library, which draws each
        // page's rendered content.
        canvas.drawColor(Color.LTGRAY);
        float top = currentYOffset;
        for (int i = 0; i < pages.size(); i++) {
            SizeF size = getPageSize(i);
            float height = size.getHeight() * zoom;
            canvas.drawRect(new RectF(currentXOffset, top, currentXOffset + size.getWidth() * zoom, top + height), pagePaint);
            top += height + spacing * zoom;
        }
    }

    /**
     * Page sizes in points, from PdfRenderer or else from the /MediaBox of each /Type /Page.
     */
    private static List<SizeF> readPageSizes(File file) {
        // Page sizes come from PdfRenderer or a scan of the file's text in this stub, unlike the
        // library, which reads them through Pdfium.
        List<SizeF> sizes = new ArrayList<>();
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    sizes.add(new SizeF(page.getWidth(), page.getHeight()));
                }
            }
            if (!sizes.isEmpty()) {
                return sizes;
            }
        } catch (Throwable ignored) {
            // No renderer here (or a damaged file): read the page dictionaries instead
        }
        sizes.clear();
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String text = new String(bytes, 0, read, StandardCharsets.ISO_8859_1);
            Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
            Pattern box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]");
            while (page.find()) {
                int start = text.lastIndexOf("obj", page.start());
                int end = text.indexOf("endobj", page.end());
                Matcher m = box.matcher(text.substring(Math.max(0, start), end < 0 ? text.length() : end));
                if (m.find()) {
                    sizes.add(new SizeF(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)),
                            Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2))));
                } else {
                    sizes.add(new SizeF(612, 792));
                }
            }
        } catch (IOException ignored) {
            // Unreadable: no pages
        }
        return sizes;
    }
}
