/*
 * Writing reaches the view in two ways. Live touches go through dispatchTouchEvent: the base class
 * draws them, then the mark follows the finger. Replayed events come through pourIntoTouchEvent,
 * which sends no-path strokes to drawNoPathPen and the rest to the base class. No-path strokes
 * live only here: the one being drawn is onDrawPath, and finished ones queue in pathList. Each
 * finished stroke posts one delayed removal of the oldest, so strokes vanish in the order they
 * ended. onDraw paints the base content, then the strokes and the mark on top. Mode changes and
 * shape editing are reported to viewChangeListener.
 */
package com.xh.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.ScrollHandWritingView;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The PDF writing layer of the Maker: ScrollHandWritingView with the features of
 * MakerHandWritingView, the no-path pen (strokes that fade after a second), the pen mark and the
 * view-change events. The no-path strokes and the pen mark are kept in document coordinates and
 * drawn shifted by the scroll offset.
 */
public class RecordPdfHandWritingView extends ScrollHandWritingView implements ViewGroup.OnHierarchyChangeListener {

    /**
     * The PDF view's name for com.xh.player.base.IHandWritingViewChangeListener.
     */
    public interface IHandWritingViewChangeListener extends com.xh.player.base.IHandWritingViewChangeListener {
    }

    private static final int PATH_CLEAR_DELAY = MakerHandWritingView.PATH_CLEAR_DELAY;
    private static final int RUBBER_SIZE = MakerHandWritingView.RUBBER_SIZE;
    /**
     * Marks that the pen has no position yet; drawPenMark then centres it in the view.
     */
    private static final int DEFAULT_MARK = -1000;

    private final Paint paint = new Paint();
    /**
     * The pen icon is drawn with its top-left corner at the mark, the rubber icon centred on it.
     */
    private Bitmap penBitmap;
    private Bitmap bitmapRubber;
    private boolean markVisible = true;
    private int markX = DEFAULT_MARK;
    private int markY = DEFAULT_MARK;
    private boolean isNoPathPen = false;
    /**
     * Set from outside; once true, a mark shown only for the rubber disappears.
     */
    private boolean onActionUp = false;
    /**
     * Whether the mark shows the rubber icon. It is refreshed after each handled live event, each
     * replayed event and clear().
     */
    private boolean isRubberActionMark = false;
    private IHandWritingViewChangeListener viewChangeListener;
    /**
     * Finished strokes, oldest first; removePathRunnable always takes the front one.
     */
    private final List<NoPath> pathList = new ArrayList<>();
    /**
     * The stroke between ACTION_DOWN and its end; null otherwise, so a stray move without a down
     * draws nothing.
     */
    private NoPath noColorPath;
    private NoPath onDrawPath;
    /**
     * downX and downY anchor line mode; lastX and lastY are the previous point, which curve mode
     * needs for its midpoints.
     */
    private float downX, downY, lastX, lastY;

    private final Runnable removePathRunnable = new Runnable() {
        @Override
        public void run() {
            // One run is posted per finished stroke, so each run drops exactly the stroke that has
            // waited longest.
            if (!pathList.isEmpty()) {
                pathList.remove(0);
                invalidate();
            }
        }
    };

    /**
     * Posted each time an unfinished stroke is drawn. If no redraw follows within
     * PATH_CLEAR_DELAY, an abandoned stroke is dropped, but only when no finished strokes are
     * still queued.
     */
    private final Runnable delayInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            if (pathList.isEmpty()) {
                onDrawPath = null;
            }
            invalidate();
        }
    };

    public RecordPdfHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordPdfHandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // decodeResource can return null; drawPenMark draws nothing in that case.
        penBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pen);
        bitmapRubber = BitmapFactory.decodeResource(getResources(), R.drawable.ip_rubber);
        // The rubber icon is the pen mark's; the one drawn by the board is see-through.
        Bitmap bitmap = Bitmap.createBitmap(RUBBER_SIZE, RUBBER_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        setRubberBitmap(bitmap);
        paint.setAntiAlias(true);
        paint.setColor(ColorUtil.BLUE);
        // A 1 px round-capped stroke; the colour is reset for every stroke drawn.
        paint.setStrokeWidth(1f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // A ViewGroup skips onDraw by default, so without this call the strokes and mark would
        // never be painted.
        setWillNotDraw(false);
        setOnHierarchyChangeListener(this);
    }

    public void setViewChangeListener(IHandWritingViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    public void setNoPathPen(boolean noPathPen) {
        isNoPathPen = noPathPen;
    }

    /** Only curve and line modes draw no-path strokes; the rubber never does. */
    protected boolean isNoPathPen() {
        DrawType type = getDrawType();
        return (type == DrawType.CURVE || type == DrawType.LINE) && isNoPathPen && !isRubber();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The mark moves only when the base class handled the event; an unhandled touch leaves it
        // where it was.
        boolean result = super.dispatchTouchEvent(event);
        if (result) {
            recordPenMarkPosition(event);
            isRubberActionMark = isRubber();
        }
        return result;
    }

    /** Replays an event (document coordinates), as a no-path stroke when isNoPathPen is set. */
    public boolean pourIntoTouchEvent(MotionEvent event, boolean isNoPathPen) {
        // The flag stays set after the call, so it also decides how isNoPathPen() answers for
        // later live input.
        this.isNoPathPen = isNoPathPen;
        isRubberActionMark = isRubber();
        if (isNoPathPen) {
            // No-path events bypass the base class, so nothing is added to the stored writing.
            return drawNoPathPen(event);
        }
        return super.pourIntoTouchEvent(event);
    }

    /** The mark goes where a live (view coordinates) event is. */
    protected void recordPenMarkPosition(MotionEvent event) {
        // Converts view coordinates to document ones. With x 300 and an offset of 50, markX is
        // 250, and the translate in onDraw puts it back at 300.
        markX = (int) event.getX() - getOffsetX();
        markY = (int) event.getY() - getOffsetY();
        invalidate();
    }

    /** Puts the pen mark at a document point. */
    public void drawPenMark(int x, int y) {
        markX = x;
        markY = y;
        invalidate();
    }

    public void setMarkVisible(boolean visible) {
        // An unchanged value causes no redraw.
        if (visible == markVisible) {
            return;
        }
        markVisible = visible;
        invalidate();
    }

    public boolean isMarkVisible() {
        return markVisible;
    }

    public void setOnActionUp(boolean onActionUp) {
        this.onActionUp = onActionUp;
    }

    public boolean isOnActionUp() {
        return onActionUp;
    }

    /** The pen mark doesn't show while a shape or an area is edited. */
    public boolean isHidePenMark() {
        return isEditable();
    }

    /** A hidden mark still shows for the rubber until the touch is lifted. */
    protected boolean penMarkVisible() {
        // While editing, the mark is hidden. Otherwise markVisible true shows it; false hides it
        // for the pen, but keeps it for the rubber until onActionUp becomes true.
        if (isHidePenMark()) {
            return false;
        }
        if (!markVisible && !isRubberActionMark) {
            return false;
        }
        return markVisible || !onActionUp;
    }

    /**
     * Draws a no-path stroke from an event in document coordinates; a finished stroke disappears
     * after PATH_CLEAR_DELAY ms.
     */
    protected boolean drawNoPathPen(MotionEvent event) {
        // Coordinates are truncated to whole pixels before use.
        float x = (int) event.getX();
        float y = (int) event.getY();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                noColorPath = new NoPath();
                noColorPath.color = getPenColor();
                noColorPath.moveTo(x, y);
                downX = x;
                downY = y;
                onDrawPath = noColorPath;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a stroke the event is ignored, though the last point is still updated
                // below.
                if (noColorPath == null) {
                    break;
                }
                onDrawPath = noColorPath;
                if (getDrawType() == DrawType.LINE) {
                    // Resetting the last point to the down point before each lineTo leaves one
                    // visible straight segment from the down point to the current one.
                    noColorPath.setLastPoint(downX, downY);
                    noColorPath.lineTo(x, y);
                } else {
                    // The previous point is the control point and the midpoint is the end. For
                    // example, from (0,0) to (10,4) the curve ends at (5,2), which smooths the
                    // corners.
                    noColorPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // The finished stroke joins the queue and its removal is scheduled; clearing
                    // noColorPath makes further moves wait for the next down.
                    pathList.add(noColorPath);
                    postDelayed(removePathRunnable, PATH_CLEAR_DELAY);
                    noColorPath = null;
                    onDrawPath = null;
                }
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The translate moves document coordinates to where the document is scrolled; save and
        // restore keep the base class's canvas untouched.
        canvas.translate(getOffsetX(), getOffsetY());
        drawNoPathList(canvas);
        drawPenMark(canvas);
        canvas.restore();
    }

    private void drawNoPathList(Canvas canvas) {
        // Each draw cancels the pending delayed invalidate and, while a stroke is open, posts a
        // new one, so it fires PATH_CLEAR_DELAY ms after the last redraw. getHandler is null while
        // detached.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(delayInvalidateRunnable);
        }
        if (onDrawPath != null) {
            paint.setColor(onDrawPath.color);
            canvas.drawPath(onDrawPath, paint);
            postDelayed(delayInvalidateRunnable, PATH_CLEAR_DELAY);
        }
        for (NoPath path : pathList) {
            paint.setColor(path.color);
            canvas.drawPath(path, paint);
        }
    }

    /** Without a position the mark sits at the middle of the view. */
    private void drawPenMark(Canvas canvas) {
        if (!penMarkVisible()) {
            return;
        }
        boolean isRubber = isRubberActionMark;
        Bitmap bitmap = isRubber ? bitmapRubber : penBitmap;
        if (bitmap == null) {
            return;
        }
        // For example, in an 800 px wide view with offset 0, an unset mark is drawn at x 400.
        float x = markX == DEFAULT_MARK ? getWidth() / 2f - getOffsetX() : markX;
        float y = markY == DEFAULT_MARK ? getHeight() / 2f - getOffsetY() : markY;
        if (isRubber) {
            x -= bitmap.getWidth() / 2f;
            y -= bitmap.getHeight() / 2f;
        }
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    @Override
    public void clear() {
        super.clear();
        pathList.clear();
        Handler handler = getHandler();
        if (handler != null) {
            // Pending removals are cancelled together with the strokes they would remove.
            handler.removeCallbacks(removePathRunnable);
        }
        onDrawPath = null;
        markX = DEFAULT_MARK;
        markY = DEFAULT_MARK;
        // Reports a type change only when the rubber was on.
        setToWriting();
        isRubberActionMark = isRubber();
        invalidate();
    }

    @Override
    public void setToRubber() {
        // Returning early when nothing changes keeps the listener from being told the same type
        // twice.
        if (isRubber()) {
            return;
        }
        super.setToRubber();
        if (viewChangeListener != null) {
            viewChangeListener.onDrawTypeChange(getDrawType());
        }
    }

    @Override
    public void setToWriting() {
        if (!isRubber()) {
            return;
        }
        super.setToWriting();
        if (viewChangeListener != null) {
            viewChangeListener.onDrawTypeChange(getDrawType());
        }
    }

    @Override
    public boolean setDrawType(DrawType drawType) {
        // Asking for the current type returns false without reaching the base class.
        if (drawType == getDrawType()) {
            return false;
        }
        boolean setSuccess = super.setDrawType(drawType);
        if (setSuccess && viewChangeListener != null) {
            viewChangeListener.onDrawTypeChange(drawType);
        }
        return setSuccess;
    }

    /** Reports whether a shape is being edited whenever the edit view comes or goes. */
    @Override
    public void onChildViewAdded(View parent, View child) {
        checkHasGeometry();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        checkHasGeometry();
    }

    private void checkHasGeometry() {
        if (viewChangeListener != null) {
            viewChangeListener.onGeometryViewChange(isGeometryEditable());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending removals and delayed redraws are dropped so no callback runs after detach.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(removePathRunnable);
            handler.removeCallbacks(delayInvalidateRunnable);
        }
        // Their removals were dropped with the callbacks.
        pathList.clear();
        onDrawPath = null;
    }

    /** Each stroke keeps the pen colour it had on ACTION_DOWN. */
    static final class NoPath extends Path {
        /**
         * The pen colour at ACTION_DOWN, set in drawNoPathPen and used by drawNoPathList.
         */
        int color;
    }
}
