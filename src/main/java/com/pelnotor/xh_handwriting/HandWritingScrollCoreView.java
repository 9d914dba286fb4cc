/*
 * Holds the board's strokes and turns touches into them. handleTouch shifts live events by the
 * scroll offset; ACTION_DOWN picks a gesture from the action type, and the later events follow
 * that gesture. Pen strokes are drawn onto the HandWritingCanvas bitmap, a shape drag is handed to
 * the IEditableListener, the rubber deletes the strokes it crosses, and the area actions work on
 * the strokes inside a rectangle. Adding, erasing and the area actions record ActionChain steps,
 * so backward and forward can undo and redo them. onDraw lays the bitmap under the gesture in
 * progress, and the stroke string is written and read through HWStrokesFormat.
 */
package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseEditDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWDrawableConfig;
import com.pelnotor.xh_handwriting.core.factory.HWDrawableFactory;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.inner.StrokeCallback;
import com.pelnotor.xh_handwriting.utils.PaintUtils;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The drawing surface of a handwriting view: keeps the strokes (in document coordinates, which
 * equal view coordinates until the view is scrolled), draws them on a bitmap, and handles the pen,
 * the rubber, the first drag of a shape and the area actions, with undo and redo. The scroll offset
 * (eventOffsetX/Y, the scrolled amount) is 0 unless the owner scrolls it.
 */
public class HandWritingScrollCoreView extends View implements HWDrawableConfig {

    /**
     * The owner of the core: it is told when a shape has been dragged out, so it can open the
     * shape for editing, and when the edited shape's bounds change.
     */
    public interface IEditableListener {
        /**
         * Called from finishGeometry with the dragged box after it is clamped and, for circles,
         * squared; finishGeometry adds no stroke itself.
         */
        void onGeometryDrawn(HWAbsBaseEditDrawable drawable, int color, float left, float top, float right,
                             float bottom);

        /**
         * Forwarded unchanged from updateRange.
         */
        void onEditRangeChanged(float left, float top, float right, float bottom);
    }

    /**
     * The values must stay 0 to 4 in a row, because setActionType accepts exactly the range from
     * PEN to AREA_MOVE.
     */
    public static final int ACTION_TYPE_PEN = 0;
    public static final int ACTION_TYPE_RUBBER = 1;
    public static final int ACTION_TYPE_AREA_CLEAR = 2;
    public static final int ACTION_TYPE_AREA_COPY = 3;
    public static final int ACTION_TYPE_AREA_MOVE = 4;

    /**
     * Set on ACTION_DOWN from the action type and reset to NONE first thing on ACTION_UP; move and
     * up events are routed by it, not by the current action type.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_STROKE = 1;
    private static final int GESTURE_GEOMETRY = 2;
    private static final int GESTURE_RUBBER = 3;
    private static final int GESTURE_AREA_SELECT = 4;
    private static final int GESTURE_AREA_DRAG = 5;

    /**
     * Rubber diameter in px at start; updateRubberSize keeps it at least MIN_RUBBER_SIZE.
     */
    private static final int DEF_RUBBER_SIZE = 20;
    private static final int MIN_RUBBER_SIZE = 4;
    private static final int DEF_AXIS_UNIT = 50;
    /**
     * 16 ms, about one frame at 60 Hz.
     */
    private static final long DEF_DEL_SAMPLING_DELAY = 16;

    protected int mWidth;
    protected int mHeight;
    /** Every stroke on the board, oldest first. */
    protected final List<PathInfo> mPathsList = new ArrayList<>();
    /**
     * Bitmap of the finished strokes; null until a size is known, and replaced when the size
     * changes.
     */
    protected HandWritingCanvas mHandWritingCanvas;
    /** Least time in ms between two rubber hit tests while the rubber moves. */
    protected long mDelSamplingDelay = DEF_DEL_SAMPLING_DELAY;

    private final boolean mLocalMode;
    /**
     * When true, full redraws are posted to the message queue (see requestRedraw).
     */
    private final boolean mAsync;
    private final HWDrawableFactory mFactory = new HWDrawableFactory();
    /**
     * One drawable per type, made on first use by getDrawable and shared by every stroke of that
     * type.
     */
    private final Map<DrawType, HWAbsBaseDrawable> mDrawables = new EnumMap<>(DrawType.class);
    /**
     * Reused for every stroke: PaintUtils sets it up from the stroke before each draw, so its
     * settings last only until the next call.
     */
    private final Paint mStrokePaint = PaintUtils.getNewPathPaint();
    /**
     * Set up with the true flag of getPathPaintFromPathInfo when a stroke is wiped off the bitmap.
     */
    private final Paint mErasePaint = PaintUtils.getNewPathPaint();
    private final Paint mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private IEditableListener mEditableListener;
    private HandWritingView.IAreaActionListener mAreaActionListener;
    private boolean mPdfLayout;
    private float mOffsetX;
    private float mOffsetY;

    private DrawType mDrawType = DrawType.CURVE;
    private int mActionType = ACTION_TYPE_PEN;
    private int mPenColor = Color.BLACK;
    private int mGeometryColor = Color.BLACK;
    /**
     * Stored in each new stroke, and written as the header threshold of the stroke string.
     */
    private float mPaintSizeThreshold = HWGlobalConfig.DEF_STROKE_WIDTH;
    /**
     * Multiplies every coordinate read by HWStrokesFormat.parse; 1 keeps them as saved.
     */
    private float mStrokesScaleOffset = 1f;
    private int mRubberSize = DEF_RUBBER_SIZE;
    private Bitmap mRubberBitmap;
    private int mAxisUnit = DEF_AXIS_UNIT;

    private int mGesture = GESTURE_NONE;
    /**
     * The stroke or shape being drawn; set on a pen-mode down and cleared by every handled up.
     */
    private PathInfo mCurrentPath;
    /**
     * Down point and latest touch point in document coordinates; the preview of a shape and the
     * rubber icon are drawn from them.
     */
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * Event time of the last rubber hit test, measured against mDelSamplingDelay.
     */
    private long mLastDelTime;

    /**
     * Selection rectangle in document coordinates, where it was drawn; the drag offset is added
     * only when it is painted and when the action is applied.
     */
    private final RectF mAreaRect = new RectF();
    private final List<PathInfo> mAreaSelected = new ArrayList<>();
    /**
     * True while a copy or move selection waits for the drag that commits it.
     */
    private boolean mAreaPending;
    private float mAreaOffsetX;
    private float mAreaOffsetY;

    /**
     * Entries below mActionChainIndex are done and can be undone; entries from the index on were
     * undone and can be redone.
     */
    private final List<ActionChain> mActionChain = new ArrayList<>();
    private int mActionChainIndex;

    /**
     * Full redraw: clear the bitmap, draw every stroke, then repaint the view.
     */
    private final Runnable mRedrawRunnable = new Runnable() {
        @Override
        public void run() {
            reDrawStrokes();
            invalidate();
        }
    };

    public HandWritingScrollCoreView(Context context, int width, int height) {
        this(context, null, 0, HWGlobalConfig.isDefLocalMode(), HWGlobalConfig.isDefAsync());
        // With a size given, the bitmap is made at once with y offset 0; otherwise it waits for
        // onSizeChanged.
        mWidth = width;
        mHeight = height;
        if (width > 0 && height > 0) {
            initCreateHWCScroll(width, height, 0);
        }
    }

    public HandWritingScrollCoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingScrollCoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, HWGlobalConfig.isDefLocalMode(), HWGlobalConfig.isDefAsync());
    }

    public HandWritingScrollCoreView(Context context, AttributeSet attrs, int defStyleAttr, boolean isLocalMode,
                                     boolean isAsync) {
        super(context, attrs, defStyleAttr);
        mLocalMode = isLocalMode;
        mAsync = isAsync;
        mAreaPaint.setStyle(Paint.Style.STROKE);
        mAreaPaint.setColor(Color.GRAY);
        mAreaPaint.setStrokeWidth(2 * HWGlobalConfig.getDensity());
        // Dashed frame: 12 px drawn, then an 8 px gap.
        mAreaPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        updateDelSamplingDelay();
    }

    public HandWritingScrollCoreView(Context context, boolean isLocalMode) {
        this(context, null, 0, isLocalMode, HWGlobalConfig.isDefAsync());
    }

    public HandWritingScrollCoreView(Context context, boolean isLocalMode, boolean isAsync) {
        this(context, null, 0, isLocalMode, isAsync);
    }

    /*---------------------------------------------------------------------------------- set up */

    public void setEditableListener(IEditableListener editableListener) {
        mEditableListener = editableListener;
    }

    void setAreaActionListener(HandWritingView.IAreaActionListener areaActionListener) {
        mAreaActionListener = areaActionListener;
    }

    /** The PDF view's layout of the stroke string (see HWStrokesFormat). */
    void setPdfLayout(boolean pdfLayout) {
        mPdfLayout = pdfLayout;
    }

    boolean isLocalMode() {
        return mLocalMode;
    }

    protected void updateDelSamplingDelay() {
        mDelSamplingDelay = DEF_DEL_SAMPLING_DELAY;
    }

    /*---------------------------------------------------------------------------------- state */

    DrawType getDrawType() {
        return mDrawType;
    }

    void setDrawType(DrawType drawType) {
        mDrawType = drawType;
    }

    int getActionType() {
        return mActionType;
    }

    /**
     * 0 pen, 1 rubber, 2 area clear, 3 area copy, 4 area move; any other type is refused. A pending
     * area selection is dropped.
     */
    boolean setActionType(int actionType) {
        // Any value outside 0..4 leaves the type unchanged and returns false.
        if (actionType < ACTION_TYPE_PEN || actionType > ACTION_TYPE_AREA_MOVE) {
            return false;
        }
        // Switching type drops a pending copy or move selection and tells the listener; setting
        // the same type keeps it.
        if (mAreaPending && actionType != mActionType) {
            cancelAreaSelection(true);
        }
        mActionType = actionType;
        return true;
    }

    int getPenColor() {
        return mPenColor;
    }

    void setPenColor(int penColor) {
        mPenColor = penColor;
    }

    void setGeometryPaintColor(int color) {
        mGeometryColor = color;
    }

    float getPaintSizeThreshold() {
        return mPaintSizeThreshold;
    }

    void setPaintSizeThreshold(float paintSizeThreshold) {
        // Zero or negative sizes are ignored; 585 does the same for the scale factor.
        if (paintSizeThreshold > 0) {
            mPaintSizeThreshold = paintSizeThreshold;
        }
    }

    /** Factor applied to the coordinates of strokes restored from a string. */
    void setStrokesScaleOffset(float strokesScaleOffset) {
        if (strokesScaleOffset > 0) {
            mStrokesScaleOffset = strokesScaleOffset;
        }
    }

    /** Rubber diameter in px, at least MIN_RUBBER_SIZE. */
    void updateRubberSize(int rubberSize) {
        // For example 2 becomes 4.
        mRubberSize = Math.max(MIN_RUBBER_SIZE, rubberSize);
    }

    int getRubberSize() {
        return mRubberSize;
    }

    void setRubberBitmap(Bitmap rubberBitmap) {
        mRubberBitmap = rubberBitmap;
    }

    void setAxisUnit(int axisUnit) {
        // Zero or negative units are ignored; a valid one triggers a repaint.
        if (axisUnit > 0) {
            mAxisUnit = axisUnit;
            invalidate();
        }
    }

    boolean isAreaPending() {
        return mAreaPending;
    }

    Bitmap getStrokesBitmap() {
        if (mHandWritingCanvas == null || mHandWritingCanvas.isReleased()) {
            return null;
        }
        // An immutable copy, so later drawing does not change what the caller holds; null when
        // there is no bitmap.
        return mHandWritingCanvas.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The stroke list, for reading. */
    List<PathInfo> getPathInfoList() {
        // The live list, not a copy: changing it bypasses the bitmap and the undo chain.
        return mPathsList;
    }

    /*---------------------------------------------------------------------------------- scroll */

    /** How far the view is scrolled right (≥ 0): a touch at x is the document point x + this. */
    protected float eventOffsetX() {
        return mOffsetX;
    }

    protected float eventOffsetY() {
        return mOffsetY;
    }

    void setEventOffset(float offsetX, float offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
    }

    /** Lowest document y a stroke may reach; unlimited here. */
    protected float validateHeight() {
        // Integer.MAX_VALUE as a float, so the y checks in the touch handlers never clamp here; a
        // subclass can lower it.
        return Integer.MAX_VALUE;
    }

    public void onPageChanged(int pageIndex) {
    }

    /*---------------------------------------------------------------------------------- drawing */

    /** A new stroke bitmap of w x h, shifted to the horizontal offset and offsetY. */
    protected void initCreateHWCScroll(int w, int h, int offsetY) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The x shift comes from the current scroll offset and the y shift from the argument.
        mHandWritingCanvas = new HandWritingCanvas(w, h, eventOffsetX(), offsetY);
    }

    private Canvas getOwnCanvas() {
        if (mHandWritingCanvas == null || mHandWritingCanvas.isReleased()) {
            return null;
        }
        return mHandWritingCanvas.getCanvas();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The same size with an existing bitmap keeps the drawing; a zero size can't hold a
        // bitmap.
        if (w <= 0 || h <= 0 || (w == mWidth && h == mHeight && mHandWritingCanvas != null)) {
            return;
        }
        mWidth = w;
        mHeight = h;
        if (mHandWritingCanvas != null) {
            // The old bitmap is recycled before the new one is made, and then every stroke is
            // redrawn onto the new one.
            mHandWritingCanvas.releaseCanvas();
        }
        initCreateHWCScroll(w, h, (int) eventOffsetY());
        reDrawStrokes();
    }

    HWAbsBaseDrawable getDrawable(DrawType drawType) {
        // Cached per type, so the factory is called once for each type.
        HWAbsBaseDrawable drawable = mDrawables.get(drawType);
        if (drawable == null) {
            drawable = mFactory.initHWDrawable(drawType, this);
            mDrawables.put(drawType, drawable);
        }
        return drawable;
    }

    private HWAbsBaseDrawable getDrawable(PathInfo pathInfo) {
        return getDrawable(DrawType.fromCode(pathInfo.drawType));
    }

    Paint getPaint(PathInfo pathInfo) {
        return PaintUtils.getPathPaintFromPathInfo(mStrokePaint, pathInfo, false);
    }

    /**
     * Draws one stroke on canvas, or on the stroke bitmap when canvas is null, with paint (or the
     * core's own paint) set up for the stroke.
     */
    protected void drawPathInfo(Canvas canvas, PathInfo pathInfo, Paint paint, float offsetX, float offsetY) {
        // A null canvas means the stroke bitmap; nothing is drawn when that bitmap has been
        // released or not made yet.
        final Canvas target = canvas != null ? canvas : getOwnCanvas();
        if (target == null) {
            return;
        }
        // offsetX and offsetY shift the stroke as it is drawn, as for a selection being dragged.
        final Paint p = PaintUtils.getPathPaintFromPathInfo(paint != null ? paint : mStrokePaint, pathInfo, false);
        getDrawable(pathInfo).drawPathInfo(target, pathInfo, p, offsetX, offsetY);
    }

    /** Draws the strokes on the bitmap; with isAppend they are new and go into the undo chain. */
    protected void drawStrokes(List<PathInfo> pathInfoList, boolean isAppend) {
        if (Utils.isListEmpty(pathInfoList)) {
            return;
        }
        // With isAppend each stroke becomes its own undo step, so ten restored strokes take ten
        // backward calls to undo.
        for (PathInfo info : pathInfoList) {
            drawPathInfo(null, info, null, 0, 0);
            if (isAppend) {
                recordActionChain(0, info);
            }
        }
    }

    /** Draws every stroke on a cleared bitmap. */
    protected void reDrawStrokes() {
        // Without the clear, strokes taken off the list would stay on the bitmap.
        if (mHandWritingCanvas != null) {
            mHandWritingCanvas.clearCanvas();
        }
        drawStrokes(mPathsList, false);
    }

    private void requestRedraw() {
        if (mAsync) {
            // Removing the pending runnable first means several requests before the next frame
            // cost a single redraw.
            removeCallbacks(mRedrawRunnable);
            post(mRedrawRunnable);
        } else {
            // Synchronous mode redraws at once, inside the caller.
            mRedrawRunnable.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHandWritingCanvas != null && !mHandWritingCanvas.isReleased()) {
            // Drawn at 0,0 because the bitmap's own canvas already carries the scroll shift.
            canvas.drawBitmap(mHandWritingCanvas.getBitmap(), 0, 0, null);
        }
        canvas.save();
        // From here on the view canvas is in document coordinates, the same as the touch points.
        canvas.translate(-eventOffsetX(), -eventOffsetY());
        switch (mGesture) {
            case GESTURE_STROKE:
                // The unfinished stroke exists only here; it reaches the bitmap when finishStroke
                // runs.
                getDrawable(mCurrentPath).onDraw(canvas, mCurrentPath, getPaint(mCurrentPath), mDownX, mDownY,
                        mLastX, mLastY);
                break;
            case GESTURE_GEOMETRY:
                // A shape is previewed from the down point to the latest point; nothing is stored
                // for it during the drag.
                getDrawable(mCurrentPath).onDraw(canvas, mCurrentPath, getPaint(mCurrentPath), mDownX, mDownY,
                        mLastX, mLastY);
                break;
            case GESTURE_RUBBER:
                if (mRubberBitmap != null && !mRubberBitmap.isRecycled()) {
                    // The rubber icon is centred on the latest touch.
                    canvas.drawBitmap(mRubberBitmap, mLastX - mRubberBitmap.getWidth() / 2f,
                            mLastY - mRubberBitmap.getHeight() / 2f, null);
                }
                break;
            default:
                break;
        }
        // The selection is drawn on top, shifted by the drag offset; for a move the bitmap was
        // redrawn without it, so this is its only image.
        if (mGesture == GESTURE_AREA_SELECT || mAreaPending) {
            for (PathInfo info : mAreaSelected) {
                drawPathInfo(canvas, info, null, mAreaOffsetX, mAreaOffsetY);
            }
            canvas.drawRect(mAreaRect.left + mAreaOffsetX, mAreaRect.top + mAreaOffsetY,
                    mAreaRect.right + mAreaOffsetX, mAreaRect.bottom + mAreaOffsetY, mAreaPaint);
        }
        canvas.restore();
    }

    /*---------------------------------------------------------------------------------- touch */

    /**
     * Handles one event of the pen, rubber or area gesture. A poured (replayed) event is already
     * in document coordinates; a live one is shifted by the scroll offset.
     */
    boolean handleTouch(MotionEvent event, boolean poured) {
        // With scroll offset 0,300, a live touch at y 50 becomes document y 350, while a poured
        // touch at 350 stays at 350.
        final float x = event.getX() + (poured ? 0 : eventOffsetX());
        final float y = event.getY() + (poured ? 0 : eventOffsetY());
        final float pressure = event.getPressure();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return handleActionDown(event, pressure, x, y);
            case MotionEvent.ACTION_MOVE:
                return handleActionMove(event, pressure, x, y);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return handleActionUp(event, pressure, x, y);
            default:
                // Other actions, such as extra pointers, are not handled.
                return false;
        }
    }

    /** Starts the gesture of the current action type at the document point (x, y). */
    protected boolean handleActionDown(MotionEvent event, float pressure, float x, float y) {
        // A touch below the valid height starts no gesture, so the moves and the up of that touch
        // are ignored.
        if (y > validateHeight()) {
            mGesture = GESTURE_NONE;
            return false;
        }
        mDownX = mLastX = x;
        mDownY = mLastY = y;
        switch (mActionType) {
            case ACTION_TYPE_RUBBER:
                mGesture = GESTURE_RUBBER;
                mLastDelTime = event.getEventTime();
                eraseAlong(x, y, x, y);
                break;
            case ACTION_TYPE_AREA_CLEAR:
            case ACTION_TYPE_AREA_COPY:
            case ACTION_TYPE_AREA_MOVE:
                // A down inside a pending copy or move selection drags it; any other down starts a
                // new selection and drops the old one first.
                if (mAreaPending && mActionType != ACTION_TYPE_AREA_CLEAR && mAreaRect.contains(x, y)) {
                    mGesture = GESTURE_AREA_DRAG;
                } else {
                    if (mAreaPending) {
                        cancelAreaSelection(true);
                    }
                    mGesture = GESTURE_AREA_SELECT;
                    mAreaRect.set(x, y, x, y);
                }
                break;
            default:
                // Whether the type is a shape comes from its drawable class: an edit drawable gets
                // the drag-box gesture.
                final boolean geometry = getDrawable(mDrawType) instanceof HWAbsBaseEditDrawable;
                mGesture = geometry ? GESTURE_GEOMETRY : GESTURE_STROKE;
                mCurrentPath = new PathInfo();
                mCurrentPath.drawType = mDrawType.getCode();
                // Shapes use the geometry colour and pen strokes the pen colour.
                mCurrentPath.color = geometry ? mGeometryColor : mPenColor;
                mCurrentPath.paintSizeThreshold = mPaintSizeThreshold;
                mCurrentPath.pointsList = new ArrayList<>();
                mCurrentPath.pointsList.add(new PointInfo(x, y, pressure));
                break;
        }
        invalidate();
        return true;
    }

    private boolean handleActionMove(MotionEvent event, float pressure, float x, float y) {
        // y is capped at the valid height, so a stroke can't go below it.
        y = Math.min(y, validateHeight());
        switch (mGesture) {
            case GESTURE_STROKE:
                addStrokePoint(x, y, pressure);
                break;
            case GESTURE_RUBBER:
                // With delay 16, a last test at 100 ms and an event at 110 ms, the event is
                // skipped and mLastX/Y keep the last tested point, so the next test covers the
                // whole way since then.
                if (event.getEventTime() - mLastDelTime < mDelSamplingDelay) {
                    return true;
                }
                mLastDelTime = event.getEventTime();
                eraseAlong(mLastX, mLastY, x, y);
                break;
            case GESTURE_AREA_SELECT:
                // Normalized, so the rectangle is the same whatever the drag direction.
                mAreaRect.set(Math.min(mDownX, x), Math.min(mDownY, y), Math.max(mDownX, x), Math.max(mDownY, y));
                break;
            case GESTURE_AREA_DRAG:
                // Each move adds the step from the last point, so the offset is the total move
                // since the down.
                mAreaOffsetX += x - mLastX;
                mAreaOffsetY += y - mLastY;
                break;
            case GESTURE_GEOMETRY:
                // Nothing is stored; the preview box follows mLast, which is updated below.
                break;
            default:
                return false;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    private boolean handleActionUp(MotionEvent event, float pressure, float x, float y) {
        final int gesture = mGesture;
        // Reset before the work, so onDraw no longer draws the finished gesture live.
        mGesture = GESTURE_NONE;
        y = Math.min(y, validateHeight());
        switch (gesture) {
            case GESTURE_STROKE:
                // Skips a point equal to the last one.
                if (x != mLastX || y != mLastY) {
                    addStrokePoint(x, y, pressure);
                }
                finishStroke(mCurrentPath);
                break;
            case GESTURE_GEOMETRY:
                finishGeometry(x, y);
                break;
            case GESTURE_RUBBER:
                // The last stretch is tested without the sampling delay.
                eraseAlong(mLastX, mLastY, x, y);
                break;
            case GESTURE_AREA_SELECT:
                finishAreaSelection();
                break;
            case GESTURE_AREA_DRAG:
                mAreaOffsetX += x - mLastX;
                // The last stretch is added before the copy or move is committed.
                mAreaOffsetY += y - mLastY;
                finishAreaDrag();
                break;
            default:
                return false;
        }
        // For a shape, mCurrentPath is dropped here without ever entering the stroke list.
        mCurrentPath = null;
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    /** Curves keep every point; a line or arrow keeps its first point and the latest one. */
    private void addStrokePoint(float x, float y, float pressure) {
        final List<PointInfo> points = mCurrentPath.pointsList;
        final PointInfo point = new PointInfo(x, y, pressure);
        // After down A and moves B and C, a straight stroke's points become [A, B] and then [A,
        // C].
        if (isStraightStroke(mCurrentPath) && points.size() > 1) {
            points.set(points.size() - 1, point);
        } else {
            points.add(point);
        }
    }

    private static boolean isStraightStroke(PathInfo pathInfo) {
        return pathInfo.drawType == DrawType.LINE.getCode() || pathInfo.drawType == DrawType.DASHLINE.getCode()
                || pathInfo.drawType == DrawType.ARROW.getCode();
    }

    /**
     * Bounds of the points; finishStroke always has at least the down point, so they are finite.
     */
    private static void updateBounds(PathInfo pathInfo) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (PointInfo point : pathInfo.pointsList) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        pathInfo.left = left;
        pathInfo.top = top;
        pathInfo.right = right;
        pathInfo.bottom = bottom;
    }

    private void finishStroke(PathInfo pathInfo) {
        // Each point gets its position in the list as its index.
        for (int i = 0; i < pathInfo.pointsList.size(); i++) {
            pathInfo.pointsList.get(i).index = i;
        }
        updateBounds(pathInfo);
        addNewPathInfo(pathInfo);
    }

    /** Adds a stroke drawn on this board: listed, drawn, undoable and reported. */
    void addNewPathInfo(PathInfo pathInfo) {
        mPathsList.add(pathInfo);
        drawPathInfo(null, pathInfo, null, 0, 0);
        recordActionChain(0, pathInfo);
        // Strokes added here, by area actions and by undo reach onAddPathInfoChanged; strokes
        // restored from a string don't.
        onAddPathInfoChanged(pathInfo);
        invalidate();
    }

    /**
     * The dragged box, made square for circles and kept inside the limits, goes to the owner to be
     * edited, unless it is too small for the shape.
     */
    private void finishGeometry(float x, float y) {
        final HWAbsBaseEditDrawable drawable = (HWAbsBaseEditDrawable) getDrawable(mDrawType);
        // The box is clamped to the limits the drawable reports.
        float left = Math.max(Math.min(mDownX, x), drawable.getLeftLimit());
        float top = Math.max(Math.min(mDownY, y), drawable.getTopLimit());
        float right = Math.min(Math.max(mDownX, x), drawable.getRightLimit());
        float bottom = Math.min(Math.max(mDownY, y), drawable.getBottomLimit());
        // Circles take the shorter side and keep the corner at the down point: down (100,100) and
        // up (40,200) give a side of 60 and the box 40,100,100,160.
        if (mDrawType == DrawType.CIRCLE || mDrawType == DrawType.CIRCLE_INCLUSIVE_CENTER) {
            final float side = Math.min(right - left, bottom - top);
            if (x < mDownX) {
                left = right - side;
            } else {
                right = left + side;
            }
            if (y < mDownY) {
                top = bottom - side;
            } else {
                bottom = top + side;
            }
        }
        // A refused box leaves nothing: no callback is made and no stroke is added.
        if (drawable.isGeometryEditInvalid(mDrawType, left, top, right, bottom)) {
            return;
        }
        if (mEditableListener != null) {
            mEditableListener.onGeometryDrawn(drawable, mGeometryColor, left, top, right, bottom);
        }
    }

    /*---------------------------------------------------------------------------------- rubber */

    /** Deletes every stroke the rubber touches on its way from (prevX, prevY) to (x, y). */
    private void eraseAlong(float prevX, float prevY, float x, float y) {
        // A rubber of 20 and a stroke width of 4 give a hit distance of 10 + 2 = 12.
        final float radius = mRubberSize / 2f;
        // The loop runs backwards, so removing the current stroke does not shift the strokes still
        // to be tested.
        for (int i = mPathsList.size() - 1; i >= 0; i--) {
            final PathInfo info = mPathsList.get(i);
            final float halfWidth = getPaint(info).getStrokeWidth() / 2;
            if (getDrawable(info).doDelete(info, prevX, prevY, x, y, radius + halfWidth)) {
                deletePathInfo(info);
            }
        }
    }

    /**
     * Takes the stroke off the board: off the list (undoably), wiped from the bitmap, and the
     * strokes under it drawn again where it was.
     */
    private void deletePathInfo(PathInfo pathInfo) {
        mPathsList.remove(pathInfo);
        // The list and the undo chain change even when there is no bitmap to wipe.
        recordActionChain(1, pathInfo);
        onRemovePathInfoChanged(pathInfo);
        final Canvas canvas = getOwnCanvas();
        if (canvas == null) {
            return;
        }
        // The stroke is painted over with the erase paint, which can also clear parts of the
        // strokes beneath it.
        final Paint erase = PaintUtils.getPathPaintFromPathInfo(mErasePaint, pathInfo, true);
        getDrawable(pathInfo).deletePathInfo(canvas, pathInfo, erase);
        // The wiped area is the stroke's bounds grown by the erase width plus AXIS_ARROW_HEIGHT;
        // each other stroke's bounds are grown the same way with its own width.
        final float margin = erase.getStrokeWidth() + HWGlobalConfig.AXIS_ARROW_HEIGHT;
        final RectF dirty = new RectF(pathInfo.left - margin, pathInfo.top - margin, pathInfo.right + margin,
                pathInfo.bottom + margin);
        for (PathInfo other : mPathsList) {
            final float otherMargin = getPaint(other).getStrokeWidth() + HWGlobalConfig.AXIS_ARROW_HEIGHT;
            if (RectF.intersects(dirty, new RectF(other.left - otherMargin, other.top - otherMargin,
                    other.right + otherMargin, other.bottom + otherMargin))) {
                // Only strokes that overlap the wiped area are redrawn, and the area is passed to
                // their drawable, instead of redrawing the whole board.
                getDrawable(other).reDrawDeletePathInfo(canvas, other, getPaint(other), dirty);
            }
        }
        invalidate();
    }

    /*---------------------------------------------------------------------------------- area */

    private List<PathInfo> findPathsInRect(RectF rect) {
        final List<PathInfo> result = new ArrayList<>();
        for (PathInfo info : mPathsList) {
            // The stroke's drawable decides whether the stroke counts as inside.
            if (getDrawable(info).isInRect(info, rect)) {
                result.add(info);
            }
        }
        return result;
    }

    private void finishAreaSelection() {
        final int type = mActionType;
        mAreaSelected.clear();
        mAreaOffsetX = mAreaOffsetY = 0;
        final RectF rect = new RectF(mAreaRect);
        // A box under 1 px wide or high selects nothing, and an empty selection is cancelled with
        // notice to the listener.
        if (rect.width() >= 1 && rect.height() >= 1) {
            mAreaSelected.addAll(findPathsInRect(rect));
        }
        if (mAreaSelected.isEmpty()) {
            cancelAreaSelection(true);
            return;
        }
        // Clear is applied as soon as the finger lifts; copy and move wait for a drag.
        if (type == ACTION_TYPE_AREA_CLEAR) {
            applyAreaAction(rect, type, 0, 0, new ArrayList<>(mAreaSelected));
            resetArea();
            if (mAreaActionListener != null) {
                mAreaActionListener.onSave(rect, type, 0, 0);
            }
            return;
        }
        mAreaPending = true;
        if (type == ACTION_TYPE_AREA_MOVE) {
            // The selection is drawn following the finger, so it leaves its old place at once.
            redrawExcept(mAreaSelected);
        }
    }

    /** A drag inside the selection commits the copy or move; a tap changes nothing. */
    private void finishAreaDrag() {
        if (mAreaOffsetX == 0 && mAreaOffsetY == 0) {
            return;
        }
        final int type = mActionType;
        // The values are copied first because resetArea empties the rectangle and zeroes the
        // offsets before onSave is called.
        final RectF rect = new RectF(mAreaRect);
        final float offsetX = mAreaOffsetX;
        final float offsetY = mAreaOffsetY;
        applyAreaAction(rect, type, offsetX, offsetY, new ArrayList<>(mAreaSelected));
        resetArea();
        if (mAreaActionListener != null) {
            mAreaActionListener.onSave(rect, type, offsetX, offsetY);
        }
    }

    private void resetArea() {
        mAreaPending = false;
        mAreaSelected.clear();
        mAreaRect.setEmpty();
        mAreaOffsetX = mAreaOffsetY = 0;
    }

    /** Drops the selection; the listener hears of it when notify is set. */
    void cancelAreaSelection(boolean notify) {
        // Taken before resetArea clears mAreaPending; only a move hid the selection from the
        // bitmap, so only then is a full redraw needed to show it again.
        final boolean wasMove = mAreaPending && mActionType == ACTION_TYPE_AREA_MOVE;
        final int type = mActionType;
        resetArea();
        if (wasMove) {
            requestRedraw();
        }
        invalidate();
        if (notify && mAreaActionListener != null) {
            mAreaActionListener.onCancel(type);
        }
    }

    private void redrawExcept(List<PathInfo> excluded) {
        if (mHandWritingCanvas != null) {
            mHandWritingCanvas.clearCanvas();
        }
        for (PathInfo info : mPathsList) {
            // contains compares with PathInfo's equals.
            if (!excluded.contains(info)) {
                drawPathInfo(null, info, null, 0, 0);
            }
        }
        invalidate();
    }

    /**
     * Replays an area action: the strokes in rect are cleared (2), copied (3) or moved (4) by the
     * offset.
     */
    void restoreActionType(RectF rect, int type, float offsetX, float offsetY) {
        // A replay selects by the rectangle on the current board, not by the strokes that were
        // selected at the time.
        if (mAreaPending) {
            cancelAreaSelection(false);
        }
        final List<PathInfo> selected = findPathsInRect(rect);
        if (!selected.isEmpty()) {
            applyAreaAction(rect, type, offsetX, offsetY, selected);
        }
    }

    private void applyAreaAction(RectF rect, int type, float offsetX, float offsetY, List<PathInfo> selected) {
        final ActionChain chain = new ActionChain();
        // Clear and move remove the selection, copy and move add shifted copies, and all of it
        // goes into one chain so one backward undoes the whole action: moving 3 strokes records 3
        // removed and 3 added.
        if (type == ACTION_TYPE_AREA_CLEAR || type == ACTION_TYPE_AREA_MOVE) {
            for (PathInfo info : selected) {
                mPathsList.remove(info);
                chain.removed.add(info);
                onRemovePathInfoChanged(info);
            }
        }
        if (type == ACTION_TYPE_AREA_COPY || type == ACTION_TYPE_AREA_MOVE) {
            for (PathInfo info : selected) {
                final PathInfo moved = translate(info, offsetX, offsetY);
                mPathsList.add(moved);
                chain.added.add(moved);
                onAddPathInfoChanged(moved);
            }
        }
        pushActionChain(chain);
        requestRedraw();
    }

    private static PathInfo translate(PathInfo info, float offsetX, float offsetY) {
        final PathInfo copy;
        try {
            copy = info.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        if (copy.pointsList == info.pointsList) {
            copy.pointsList = new ArrayList<>();
        }
        for (PointInfo point : copy.pointsList) {
            point.x += offsetX;
            point.y += offsetY;
        }
        // The clone's bounds are shifted by the same offset as its points.
        copy.left += offsetX;
        copy.top += offsetY;
        copy.right += offsetX;
        copy.bottom += offsetY;
        copy.path = null;
        return copy;
    }

    /*---------------------------------------------------------------------------------- undo */

    /** One undoable step: the strokes it added and those it removed. */
    private static final class ActionChain {
        final List<PathInfo> added = new ArrayList<>();
        final List<PathInfo> removed = new ArrayList<>();
    }

    /** Records that a stroke was added (type 0) or removed (any other type). */
    protected void recordActionChain(int type, PathInfo pathInfo) {
        final ActionChain chain = new ActionChain();
        // Type 0 means added; any other value counts as removed, as with deletePathInfo's 1.
        if (type == 0) {
            chain.added.add(pathInfo);
        } else {
            chain.removed.add(pathInfo);
        }
        pushActionChain(chain);
    }

    private void pushActionChain(ActionChain chain) {
        // A new step discards the redo tail: with 5 steps and index 3 after two undos, steps 3 and
        // 4 are dropped, the new step becomes step 3 and the index becomes 4.
        while (mActionChain.size() > mActionChainIndex) {
            mActionChain.remove(mActionChain.size() - 1);
        }
        mActionChain.add(chain);
        mActionChainIndex = mActionChain.size();
    }

    boolean canBackward() {
        return mActionChainIndex > 0;
    }

    boolean canForward() {
        return mActionChainIndex < mActionChain.size();
    }

    void backward() {
        if (!canBackward()) {
            return;
        }
        // Undo adds back what the step removed and removes what it added.
        final ActionChain chain = mActionChain.get(--mActionChainIndex);
        apply(chain.removed, chain.added);
    }

    void forward() {
        if (!canForward()) {
            return;
        }
        // Redo applies the step again as it was first done.
        final ActionChain chain = mActionChain.get(mActionChainIndex++);
        apply(chain.added, chain.removed);
    }

    private void apply(List<PathInfo> add, List<PathInfo> remove) {
        // A pending selection is dropped first, without notice, because the strokes it holds may
        // change.
        if (mAreaPending) {
            cancelAreaSelection(false);
        }
        // Removals run before additions, then the whole board is redrawn rather than patched.
        for (PathInfo info : remove) {
            mPathsList.remove(info);
            onRemovePathInfoChanged(info);
        }
        for (PathInfo info : add) {
            mPathsList.add(info);
            onAddPathInfoChanged(info);
        }
        requestRedraw();
    }

    /**
     * Hook for subclasses, called after a stroke enters the list; empty here, as is the removal
     * hook below.
     */
    protected void onAddPathInfoChanged(PathInfo pathInfo) {
    }

    protected void onRemovePathInfoChanged(PathInfo pathInfo) {
    }

    /** Takes every stroke off the board and forgets the undo chain. */
    public void clear() {
        // Any gesture in progress and any selection are dropped too, without notifying the area
        // listener.
        mGesture = GESTURE_NONE;
        mCurrentPath = null;
        resetArea();
        mPathsList.clear();
        mActionChain.clear();
        mActionChainIndex = 0;
        if (mHandWritingCanvas != null) {
            mHandWritingCanvas.clearCanvas();
        }
        invalidate();
    }

    /*---------------------------------------------------------------------------------- strings */

    /** The strokes as a stroke string (HWStrokesFormat); "" for none. */
    public String listToStrokes(List<PathInfo> pathInfoList) {
        // The header threshold is the current pen size threshold, not a value taken from the
        // strokes.
        return HWStrokesFormat.format(pathInfoList, mPdfLayout, mPaintSizeThreshold);
    }

    /** A callback that collects the parsed strokes; isAppend false makes them replace the board. */
    protected StrokeCallback initStrokeCallback(boolean isAppend) {
        return new HWScrollStrokeCallbackInner(isAppend);
    }

    /** Adds the strokes of a stroke string (either separator form) to the board. */
    public void appendToImage(String strokes) {
        parseAndAdd(strokes, true);
    }

    /** Replaces the board's strokes with those of the string. */
    void restoreToImage(String strokes) {
        parseAndAdd(strokes, false);
    }

    private void parseAndAdd(String strokes, boolean isAppend) {
        // An empty string clears the board when replacing and does nothing when appending.
        if (strokes == null || strokes.isEmpty()) {
            if (!isAppend) {
                clear();
            }
            return;
        }
        final StrokeCallback callback = initStrokeCallback(isAppend);
        // Parsing runs before clear, so when replacing, a string that yields no strokes still
        // empties the board.
        HWStrokesFormat.parse(strokes, mPdfLayout, mStrokesScaleOffset, callback);
        if (!isAppend) {
            clear();
        }
        // Goes through appendToImage, so when replacing, the restored strokes become the first
        // undo steps of the cleared chain.
        appendToImage(callback.getPathInfoList());
    }

    /** Adds restored strokes to the board: listed, drawn and undoable, not reported as new. */
    public void appendToImage(List<PathInfo> pathInfoList) {
        if (Utils.isListEmpty(pathInfoList)) {
            return;
        }
        // The strokes are listed and drawn with one undo step each, but are not passed to
        // onAddPathInfoChanged.
        mPathsList.addAll(pathInfoList);
        drawStrokes(pathInfoList, true);
        invalidate();
    }

    /**
     * Collects the strokes of a parse and hands each one to onEndPathInfo as it ends.
     */
    protected class HWScrollStrokeCallbackInner extends StrokeCallback {

        /** isAppend: the strokes are added to the board (true) or replace it (false). */
        public HWScrollStrokeCallbackInner(boolean isAppend) {
        }

        @Override
        public void onEndParseStrokePath(int strokePathIndex, String strokes) {
            // Each parsed path is handed on as soon as its end call arrives.
            super.onEndParseStrokePath(strokePathIndex, strokes);
            onEndPathInfo(mPathInfo);
        }

        /** A parsed stroke, before it is added to the board. */
        public void onEndPathInfo(PathInfo pathInfo) {
        }
    }

    /*---------------------------------------------------------------------------------- config */

    @Override
    public int getLeftLimit() {
        // The limits are the visible document area, from the scroll offset to one view size beyond
        // it.
        return (int) eventOffsetX();
    }

    @Override
    public int getTopLimit() {
        return (int) eventOffsetY();
    }

    @Override
    public int getRightLimit() {
        return (int) eventOffsetX() + mWidth;
    }

    @Override
    public int getBottomLimit() {
        // The bottom limit is also capped by validateHeight.
        return (int) Math.min(eventOffsetY() + mHeight, validateHeight());
    }

    @Override
    public void updateRange(float left, float top, float right, float bottom) {
        if (mEditableListener != null) {
            mEditableListener.onEditRangeChanged(left, top, right, bottom);
        }
    }

    @Override
    public int getAxisUnit() {
        // The unit set by setAxisUnit, 50 unless it has been changed.
        return mAxisUnit;
    }
}
