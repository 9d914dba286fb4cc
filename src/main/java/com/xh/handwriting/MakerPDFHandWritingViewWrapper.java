/*
 * Adapts RecordPdfHandWritingView to IHandWritingView with the same geometry filtering as the
 * plain wrapper. dispatchTouchEvent raises invalidGeometry around an up that ends a geometry
 * gesture while drawing is off, and the listener wrapper drops callbacks while it is set. On top
 * of that it reports each stylus press to an OnPenDownListener, shifts touch coordinates by the
 * view offset, redraws after each scroll and keeps self-drawing enabled.
 */
package com.xh.handwriting;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.xh.player.widget.RecordPdfHandWritingView;
import com.zalnerex.cwpmaker.widget.IHandWritingView;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.MotionEventCallback;

public class MakerPDFHandWritingViewWrapper extends RecordPdfHandWritingView implements IHandWritingView, ViewGroup.OnHierarchyChangeListener {
    private MotionEventCallback motionEventCallback;
    private boolean invalidGeometry = false;
    /**
     * Bound to the constructing thread's looper and used by postDelayed through getHandler.
     */
    private final Handler handler = new Handler();

    public MakerPDFHandWritingViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    @Override
    public void scroll(int x, int y) {
        super.scroll(x, y);
        // Requests a redraw after the parent has applied the scroll.
        invalidate();
    }

    public MakerPDFHandWritingViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setGeometryViewListener(BaseGeometryViewListener geometryViewListener) {
        // Here the filter sits outside the BaseGeometryViewListener, so while invalidGeometry is
        // set its save never reads the strokes or reaches onSaveGeometryView.
        super.setGeometryViewListener(new HandWritingView.IGeometryViewListener() {
            @Override
            public void onCancelGeometry(HandWritingView handWritingView) {
                if (invalidGeometry) {
                    return;
                }
                geometryViewListener.onCancelGeometry(handWritingView);
            }

            @Override
            public void onSaveGeometry(HandWritingView handWritingView) {
                if (invalidGeometry) {
                    return;
                }
                geometryViewListener.onSaveGeometry(handWritingView);
            }
        });
    }

    @Override
    public void setViewChangeListener(com.xh.handwriting.IHandWritingViewChangeListener iHandWritingViewChangeListener) {
        super.setViewChangeListener(new RecordPdfHandWritingView.IHandWritingViewChangeListener() {
            @Override
            public void onDrawTypeChange(DrawType drawType) {
                if (iHandWritingViewChangeListener != null) {
                    iHandWritingViewChangeListener.onDrawTypeChange(drawType);
                }
            }

            @Override
            public void onGeometryViewChange(boolean visible) {
                if (iHandWritingViewChangeListener != null) {
                    iHandWritingViewChangeListener.onGeometryViewChange(visible);
                }
            }
        });
    }

    @Override
    public void setMotionEventCallback(MotionEventCallback motionEventCallback) {
        super.setMotionEventCallback(motionEventCallback);
        // Also kept locally for the stylus shortcut in dispatchTouchEvent, which calls it without
        // the parent.
        this.motionEventCallback = motionEventCallback;
    }

    @Override
    public void setWillNotDraw(boolean willNotDraw) {
        // The argument is ignored and false is always passed, so the view keeps drawing itself.
        super.setWillNotDraw(false);
    }

    /**
     * Called from dispatchTouchEvent on each stylus ACTION_DOWN, before any other check and
     * whether or not drawing is allowed.
     */
    public interface OnPenDownListener {
        void onPenDown();
    }

    private OnPenDownListener onPenDownListener;

    public void setOnPenDownListener(OnPenDownListener onPenDownListener) {
        this.onPenDownListener = onPenDownListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isStylus = ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
        if (isStylus) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (onPenDownListener != null) {
                    onPenDownListener.onPenDown();
                }
            }
        }
        // Only the first pointer's tool type is checked. The mark position is recorded from raw
        // coordinates; the event is then shifted in place, so with x 300 and offset 100, drawing
        // and the motion callback see x 200.
        if (isStylus && getCanDraw() && isNoPathPen()) {
            recordPenMarkPosition(ev);
            // Shift the event by the view offset before drawing
            ev.setLocation(ev.getX() - getOffsetX(), ev.getY() - getOffsetY());
            drawNoPathPen(ev);
            if (motionEventCallback != null) {
                motionEventCallback.onTouchEvent(ev);
            }
            return true;
        }
        boolean isGeometryDrawType = GeometryViewHandler.isGeometryViewDrawType(getDrawType());
        boolean isActionUp = ev.getActionMasked() == MotionEvent.ACTION_UP;
        // Same window as the plain wrapper: drawing on and flag raised so the parent can finish
        // the up, callbacks dropped until cancelGeometryView has run, then drawing off again.
        boolean isMotionEventTouchOver = !isGeometryEditable() && isGeometryDrawType && isActionUp && !getCanDraw();
        if (isMotionEventTouchOver) {
            setCanDraw(true);
            invalidGeometry = true;
        }
        boolean isDispatch = super.dispatchTouchEvent(ev);
        if (isDispatch) {
            // The parent saw raw coordinates; the shift after it changes the same event object, so
            // code that reads it after this method sees offset coordinates.
            setOnActionUp(isActionUp);
            ev.setLocation(ev.getX() - getOffsetX(), ev.getY() - getOffsetY());
        }
        if (isMotionEventTouchOver) {
            cancelGeometryView();
            invalidGeometry = false;
            setCanDraw(false);
        }
        return isDispatch;
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return getHandler().postDelayed(runnable, delayMillis);
    }

    @Override
    protected boolean penMarkVisible() {
        // Hiding wins; otherwise the mark shows when mark visibility is on, and when it is off
        // only in rubber mode before the up event.
        if (isHidePenMark()) {
            return false;
        }
        boolean isDrawBitmapCanvas = isRubber();
        if (!isMarkVisible()) {
            if (!isDrawBitmapCanvas) {
                return false;
            } else {
                if (isOnActionUp()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setAreaOperationListener(HandWritingView.IAreaActionListener areaOperationListener) {
        super.setAreaOperationListener(areaOperationListener);
    }

    @Override
    public void setNoPathPen(boolean isNoPathPen) {
        super.setNoPathPen(isNoPathPen);
    }

    @Override
    public Handler getHandler() {
        // The field is set only after the parent constructors, which may already ask for it.
        return handler != null ? handler : super.getHandler();
    }
}
