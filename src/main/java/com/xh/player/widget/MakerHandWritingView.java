/*
 * Handwriting view that adds three things on top of the base view: a short-lived "no path" stroke
 * overlay for stylus input, a pen or rubber cursor bitmap drawn at the last touch point, and
 * listener callbacks when the draw type or the geometry children change. dispatchTouchEvent either
 * draws a no-path stroke itself or hands the event to the base view, then records the touch
 * position and the rubber state. onDraw paints the base content, then the overlay strokes, then
 * the cursor. Finished overlay strokes are queued in pathList and removed one at a time by delayed
 * runnables on the view's handler. Those runnables are dropped on detach and cleared again after
 * reattach.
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

import com.xh.handwriting.BaseGeometryViewListener;
import com.xh.handwriting.GeometryViewHandler;
import com.xh.player.base.IHandWritingViewChangeListener;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.ColorUtil;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.MotionEventCallback;

import java.util.ArrayList;
import java.util.List;

public class MakerHandWritingView extends HandWritingView implements ViewGroup.OnHierarchyChangeListener {
    /**
     * Delay in milliseconds (the postDelayed unit) before a finished overlay stroke is removed.
     * The same delay is used for periodic redraws and for the clear after reattach.
     */
    public static final int PATH_CLEAR_DELAY = 1000;
    /**
     * Width and height in pixels of the transparent bitmap given to the base view as its rubber
     * image.
     */
    public static final int RUBBER_SIZE = 20;
    /**
     * 无路径的笔的默认画笔粗细
     */
    private static final int STANDARD_NO_PATH_PEN_SIZE = 1;
    /**
     * 默认的画笔阀值粗细，实际阀值粗细会根据画笔比例放大
     */
    private static final float STANDARD_PAINT_SIZE_THRESHOLD = 1.5f;
    private static final String TAG = "MakerHandWritingView";

    /**
     * Kept here as well because the stylus no-path branch bypasses the base view and must forward
     * events itself.
     */
    private MotionEventCallback motionEventCallback;
    private Paint paint = new Paint();
    private boolean markVisible = true;
    private WritingEvent currentEvent = new WritingEvent();
    private Bitmap penBitmap;
    private Bitmap bitmapRubber;
    /**画笔的颜色*/
    private int penColor;
    /**几何图形的颜色*/
    private int geoPenColor;
    private boolean isNoPathPen = false;
    /**
     * Finished overlay strokes, oldest first; removePathRunnable always removes index 0.
     */
    private List<NoPath> pathList = new ArrayList<>();
    /**
     * Stroke being drawn right now. Non-null only between a down and its up or cancel, or until
     * delayInvalidateRunnable finds pathList empty.
     */
    private NoPath onDrawPath;
    /**
     * True only when the last event handled through the base view was ACTION_UP; penMarkVisible
     * reads it.
     */
    private boolean onActionUp = false;
    /**
     * Snapshot of isRubber() taken at touch and reset time; the cursor uses this snapshot rather
     * than a live query.
     */
    private boolean isRubberActionMark = false;
    private boolean touchEnable = true;
    private IHandWritingViewChangeListener viewChangeListener;
    /**无路径的笔的实际画笔粗细*/
    private float noPathPenSize = 1.0f;

    public MakerHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public MakerHandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setViewChangeListener(IHandWritingViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }
    /**
     * Example: a ratio of 2 gives a threshold of 3.0 (2 × 1.5) and a no-path width of 3.0 (1 + 2).
     */
    public void setPenSizeRatio(float ratio){
        setPaintSizeThreshold(ratio * STANDARD_PAINT_SIZE_THRESHOLD);
        updateNoPathPenSize(ratio);
    }

    private void updateNoPathPenSize(float ratio) {
        // The ratio is added to the base width, not multiplied: a ratio of 0.5 gives 1.5.
        noPathPenSize = STANDARD_NO_PATH_PEN_SIZE+ratio;
        paint.setStrokeWidth(noPathPenSize);
    }

    @Override
    public void setMotionEventCallback(MotionEventCallback motionEventCallback) {
    	super.setMotionEventCallback(motionEventCallback);
        this.motionEventCallback = motionEventCallback;
    }


    public void setNoPathPen(boolean noPathPen) {
        isNoPathPen = noPathPen;
    }

    @Override
    public void setPenColor(int color) {
        // Returns early only when both the pen color and the geometry color already equal the new
        // color.
        if (color == penColor && color == geoPenColor) {
            return;
        }
        setGeometryPaintColor(color);
        super.setPenColor(color);
        penColor = color;
        geoPenColor = color;
    }

    @Override
    public void setWillNotDraw(boolean willNotDraw) {
        // Ignores the argument and always passes false, so onDraw keeps running for the overlay
        // and the cursor.
        super.setWillNotDraw(false);
    }

    protected boolean isNoPathPen() {
        DrawType type = getDrawType();
        // No-path mode applies only to CURVE and LINE draw types, with the flag set and the rubber
        // off.
        return (type == DrawType.CURVE || type == DrawType.LINE)
                && isNoPathPen && !isRubber();
    }

    /**
     * 包装监听，几何被标记为无效时不回调保存和取消
     */
    @Override
    public void setGeometryViewListener(final IGeometryViewListener geometryViewListener) {
        // The wrapper drops the strokes and coordinates and passes this view to the outer listener
        // instead.
        super.setGeometryViewListener(new BaseGeometryViewListener() {
            @Override
            public void onSaveGeometryView(String geometryViewStrokes, float viewRight, float viewBottom) {
                if(invalidGeometry){return;}
                geometryViewListener.onSaveGeometry(MakerHandWritingView.this);
            }
            @Override
            public void onCancelGeometryView() {
                if(invalidGeometry){return;}
                geometryViewListener.onCancelGeometry(MakerHandWritingView.this);
            }
        });
    }
    //取消或保存几何的标记
    private boolean invalidGeometry = false;

    /** With touch disabled the view takes no touch events at all. */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return false;
        }

        // Only the first pointer's tool type is checked.
        boolean isStylus = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
        //手写笔且为无路径笔时，直接绘制无路径笔迹
        if (isStylus && getCanDraw() && isNoPathPen()) {
            updateRubberMake();
            drawNoPathPen(event);
            recordPenMarkPosition(event);
            if (motionEventCallback != null) {
                motionEventCallback.onTouchEvent(event);
            }
            return true;
        }
        boolean isDrawingGeometry = GeometryViewHandler.isGeometryViewDrawType(getDrawType());
        boolean isActionUpEvent = event.getActionMasked() == MotionEvent.ACTION_UP;
        // Case: geometry is not editable, a geometry draw type is active, drawing is disabled, and
        // the finger lifts. Drawing is enabled just for this up event so the base view can still
        // select a shape. invalidGeometry is set so the wrapped listener swallows the save and
        // cancel callbacks.
        boolean invalid = !isGeometryEditable() && isDrawingGeometry && isActionUpEvent && !getCanDraw();
        //无标注权限也可以选择几何图形
        if (invalid) {
            setCanDraw(true);
            invalidGeometry = true;
        }
        boolean result = super.dispatchTouchEvent(event);
        //先回调了HandWriting的touch事件，再更新是否为橡皮擦
        if (result) {
            updateIsActionUp(event);
            recordPenMarkPosition(event);
            updateRubberMake();
        }
        if(invalid){
            // Cancels while invalidGeometry is still true, so the cancel callback is suppressed.
            // Only after that are the flag and the draw permission restored.
            cancelGeometryView();
            invalidGeometry = false;
            setCanDraw(false);
        }
        return result;
    }

    private void updateRubberMake() {
        isRubberActionMark = isRubber();
    }

    protected void updateIsActionUp(MotionEvent event) {
        onActionUp = event.getActionMasked() == MotionEvent.ACTION_UP;
    }

    protected void recordPenMarkPosition(MotionEvent event) {
        // Casting to int truncates the position to whole pixels.
        currentEvent.x = (int) event.getX();
        currentEvent.y = (int) event.getY();
        invalidate();
    }

    private float downX, downY;
    protected boolean drawNoPathPen(MotionEvent event) {
        float x = (int) event.getX();
        float y = (int) event.getY();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each down starts a new path in the current pen color and remembers the down
                // point for LINE mode.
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
                // A move, up or cancel with no down seen here is ignored.
                if(noColorPath == null){
                    break;
                }
                onDrawPath = noColorPath;
                if (getDrawType() == DrawType.LINE) {
                    // Each move first moves the previous end point back to the down point, then
                    // lines to the current point. The stroke therefore stays one straight segment
                    // from the down point to the finger.
                    noColorPath.setLastPoint(downX, downY);
                    noColorPath.lineTo(x, y);
                } else {
                    // Smooths the curve by using the previous point as the control point and the
                    // midpoint as the end. Example: last (10,10) and current (20,30) give control
                    // (10,10) and end (15,20).
                    noColorPath.quadTo(lastX,lastY,(x+lastX)/2, (y+lastY)/2);
                }
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    // Each finished stroke schedules exactly one removal of the oldest entry.
                    // Because strokes finish in order, each one stays on screen about
                    // PATH_CLEAR_DELAY.
                    pathList.add(noColorPath);
                    postDelayed(removePathRunnable, PATH_CLEAR_DELAY);
                    noColorPath = null;
                    onDrawPath = null;
                }
                break;
        }
        // Updated for every action, including down, so the first move has a control point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private float lastX, lastY;
    private NoPath noColorPath;
    private Runnable removePathRunnable = new Runnable() {
        @Override
        public void run() {
            if (!pathList.isEmpty()) {
                pathList.remove(0);
                invalidate();
            }
        }
    };

    /**
     * Entry point for injected events. The given flag overwrites the one from setNoPathPen, and
     * here no tool type or draw type is checked before drawing a no-path stroke.
     */
    public boolean pourIntoTouchEvent(MotionEvent event, boolean isNoPathPen) {
        this.isNoPathPen = isNoPathPen;
        updateRubberMake();
        if (isNoPathPen) {
            return drawNoPathPen(event);
        }
        return super.pourIntoTouchEvent(event);
    }

    private void init() {
        penBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pen);
        bitmapRubber = BitmapFactory.decodeResource(getResources(), R.drawable.ip_rubber);
        Bitmap bitmap;
        // A fully transparent 20×20 bitmap becomes the base view's rubber image; the visible
        // rubber cursor is bitmapRubber, drawn by drawPenMark.
        bitmap = Bitmap.createBitmap(RUBBER_SIZE, RUBBER_SIZE,Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        setRubberBitmap(bitmap);
        paint.setAntiAlias(true);
        paint.setColor(ColorUtil.BLUE);
        paint.setStrokeWidth(noPathPenSize);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        // Goes through the override above, so it always passes false.
        setWillNotDraw(false);
        // The view listens to its own child changes, which is how geometry views being added or
        // removed are reported.
        setOnHierarchyChangeListener(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the cursor is drawn last so it stays above the strokes.
        super.onDraw(canvas);
            drawNoPathList(canvas);
            drawPenMark(canvas);
    }


    private void resetPenMark() {
        currentEvent.x = WritingEvent.DEFAULT_X;
        currentEvent.y = WritingEvent.DEFAULT_Y;
        // Besides moving the cursor back to its default spot, this leaves rubber mode.
        setToWriting();
        updateRubberMake();
        invalidate();
    }

    /**
     * Whether the pen mark is drawn. A hidden mark still shows for the rubber until the touch is
     * lifted; while a shape or an area is edited it doesn't show.
     */
    protected boolean penMarkVisible() {
        if (isHidePenMark()) return false;
        // Example: with markVisible false and the rubber active, the mark shows while the finger
        // is down (onActionUp false) and disappears after the lift.
        if (!markVisible && !isRubberActionMark) return false;
        return markVisible || !onActionUp;
    }

    public boolean isHidePenMark() {
        return isEditable();
    }

    public boolean isMarkVisible() {
        return markVisible;
    }

    public boolean isOnActionUp() {
        return onActionUp;
    }

    private void drawPenMark(Canvas canvas) {
        if (!penMarkVisible()) return;
        boolean isRubber = isRubberActionMark;
        Bitmap bitmap = isRubber ? bitmapRubber : penBitmap;
        int x = currentEvent.x;
        int y = currentEvent.y;
        // -1000 means no position has been recorded. x then falls back to the canvas centre, and y
        // to half the display height rather than half the view height.
        if (x == WritingEvent.DEFAULT_X) {
            x = canvas.getWidth() / 2;
        }
        if (y == WritingEvent.DEFAULT_Y) {
            y = getResources().getDisplayMetrics().heightPixels / 2;
        }
        // The rubber bitmap is centred on the touch point; the pen bitmap is drawn with its
        // top-left corner there.
        if (isRubber) {
            x = x - bitmap.getWidth() / 2;
            y = y - bitmap.getHeight() / 2;
        }
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    private void drawNoPathList(Canvas canvas) {
        Handler handler = getHandler();
        if(handler != null){
            // Removing first keeps at most one redraw queued, because each draw of an in-progress
            // stroke reschedules one.
            handler.removeCallbacks(delayInvalidateRunnable);
        }
        if (onDrawPath != null) {
            paint.setColor(onDrawPath.color);
            canvas.drawPath(onDrawPath, paint);
            // While a stroke is in progress, this keeps a redraw coming every PATH_CLEAR_DELAY
            // until delayInvalidateRunnable clears onDrawPath.
            postDelayed(delayInvalidateRunnable,PATH_CLEAR_DELAY);
        }
        for (int i = 0; i < pathList.size(); i++) {
            NoPath path = pathList.get(i);
            paint.setColor(path.color);
            canvas.drawPath(path, paint);
        }
    }

    private Runnable delayInvalidateRunnable = new Runnable() {
        @Override
        public void run() {
            if(pathList.isEmpty()){
                // Drops the in-progress stroke only once no finished strokes remain.
                onDrawPath = null;
            }
            invalidate();
        }
    };

    @Override
    public void clear() {
        super.clear();
        // Also wipes the overlay and cancels pending removals, then resets the cursor to its
        // default spot.
        pathList.clear();
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(removePathRunnable);
        }
        onDrawPath = null;
        resetPenMark();
    }
    /**
     * Places the cursor from outside without a touch event; the position is kept until the next
     * touch or reset.
     */
    public void drawPenMark(int x, int y) {
        currentEvent.x = x;
        currentEvent.y = y;
        invalidate();
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        checkHasGeometry();
    }

    private void checkHasGeometry() {
        // The listener is told whether geometry is editable after each child is added or removed.
        boolean hasGeometry = isGeometryEditable();
        if(viewChangeListener != null){
            viewChangeListener.onGeometryViewChange(hasGeometry);
        }
    }
    @Override
    public void onChildViewRemoved(View parent, View child) {
        checkHasGeometry();
    }

    static final class NoPath extends Path {
        /**
         * Color the stroke is painted in; it is set from the pen color at down time.
         */
        int color;
    }

    static class WritingEvent {
        /** x，y坐标的默认坐标*/
        static final int DEFAULT_X = -1000;
        static final int DEFAULT_Y = -1000;
        private int x = DEFAULT_X;
        private int y = DEFAULT_Y;
    }

    public void setMarkVisible(boolean visible){
        // Returns without invalidating when the visibility is unchanged.
        if(visible == markVisible){return;}
        markVisible = visible;
        invalidate();
    }

    @Override
    public void setToRubber() {
        // The listener is only notified when the mode actually switches; setToWriting below does
        // the same.
        if (isRubber()) {
            return;
        }
        super.setToRubber();
        if(viewChangeListener!=null){
            viewChangeListener.onDrawTypeChange(getDrawType());
        }
    }

    @Override
    public void setToWriting() {
        if (!isRubber()) {
            return;
        }
        super.setToWriting();
        if(viewChangeListener!=null){
            viewChangeListener.onDrawTypeChange(getDrawType());
        }
    }

    @Override
    public boolean setDrawType(DrawType drawType) {
        // The same type returns false without calling the base view. The listener hears only about
        // changes the base view accepted.
        if(drawType == getDrawType()){return false;}
        boolean setSuccess = super.setDrawType(drawType);
        if(setSuccess&& viewChangeListener!=null){
            viewChangeListener.onDrawTypeChange(drawType);
        }
        return setSuccess;
    }
    @Override
    public void restoreToGeometryOnly(String strokes) {
        super.restoreToGeometryOnly(strokes);
        // Restoring can change the mode, so the cursor's rubber snapshot is refreshed.
        updateRubberMake();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This view's pending callbacks are dropped once detached.
        Handler handler = getHandler();
        if(handler != null){
            handler.removeCallbacks(removePathRunnable);
            handler.removeCallbacks(delayInvalidateRunnable);
            handler.removeCallbacks(delayClearRunnable);
        }
    }

    private Runnable delayClearRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears every remaining stroke at once, not one at a time.
            pathList.clear();
            invalidate();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Strokes whose removal callbacks were dropped on detach would otherwise stay on screen,
        // so they are cleared after the usual delay.
        if(!pathList.isEmpty()) {
            getHandler().postDelayed(delayClearRunnable, PATH_CLEAR_DELAY);
        }
    }
}
