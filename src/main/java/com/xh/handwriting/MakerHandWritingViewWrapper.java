/*
 * Adapts MakerHandWritingView to the IHandWritingView interface. It converts listener types and
 * sends stylus input for a no-path pen straight to drawing, bypassing the parent's touch handling.
 * It also hides the geometry save or cancel callbacks that occur when an up event ends a geometry
 * gesture while drawing is off. The invalidGeometry flag does this: dispatchTouchEvent raises and
 * clears it around the parent's dispatch, and the listener wrapper checks it on each callback.
 */
package com.xh.handwriting;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.xh.player.widget.MakerHandWritingView;
import com.zalnerex.cwpmaker.widget.IHandWritingView;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingView;
import com.pelnotor.xh_handwriting.MotionEventCallback;

public class MakerHandWritingViewWrapper extends MakerHandWritingView implements ViewGroup.OnHierarchyChangeListener, IHandWritingView {

    private static final String TAG = "MakerHandWritingView";
    private MotionEventCallback motionEventCallback;
    public static final int RUBBER_SIZE = MakerHandWritingView.RUBBER_SIZE;
    private boolean invalidGeometry = false;
    /**
     * Created with the view, so it is bound to the looper of the constructing thread; the Handler
     * constructor throws if that thread has none.
     */
    private final Handler handler = new Handler();

    public MakerHandWritingViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MakerHandWritingViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setViewChangeListener(IHandWritingViewChangeListener iHandWritingViewChangeListener) {
        // Adapts to the player's listener type; a null listener is accepted and makes both
        // callbacks do nothing.
        super.setViewChangeListener(new com.xh.player.base.IHandWritingViewChangeListener() {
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
        // Kept here as well because the stylus shortcut in dispatchTouchEvent calls it directly
        // instead of going through the parent.
        this.motionEventCallback = motionEventCallback;
    }

    @Override
    public void setGeometryViewListener(BaseGeometryViewListener geometryViewListener) {
        // Routed through this class's own overload so invalid geometry events are filtered
        setGeometryViewListener(new IGeometryViewListener() {
            @Override
            public void onCancelGeometry(HandWritingView handWritingView) {
                geometryViewListener.onCancelGeometry(handWritingView);
            }

            @Override
            public void onSaveGeometry(HandWritingView handWritingView) {
                geometryViewListener.onSaveGeometry(handWritingView);
            }
        });
    }

    @Override
    public void setGeometryViewListener(IGeometryViewListener iGeometryViewListener) {
        // The strokes and bounds worked out by BaseGeometryViewListener are ignored; the inner
        // listener gets this view itself, for a save only when the strokes were not empty, and
        // nothing while invalidGeometry is set.
        super.setGeometryViewListener(new BaseGeometryViewListener() {
            @Override
            public void onSaveGeometryView(String geometryViewStrokes, float viewRight, float viewBottom) {
                if (invalidGeometry) {
                    return;
                }
                iGeometryViewListener.onSaveGeometry(MakerHandWritingViewWrapper.this);
            }

            @Override
            public void onCancelGeometryView() {
                if (invalidGeometry) {
                    return;
                }
                iGeometryViewListener.onCancelGeometry(MakerHandWritingViewWrapper.this);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isStylus = ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
        // Only the first pointer's tool type is checked. A stylus with a no-path pen while drawing
        // is allowed skips the parent's dispatch entirely and consumes the event.
        if (isStylus && getCanDraw() && isNoPathPen()) {
            drawNoPathPen(ev);
            recordPenMarkPosition(ev);
            if (motionEventCallback != null) {
                motionEventCallback.onTouchEvent(ev);
            }
            return true;
        }
        boolean isGeometryDrawType = GeometryViewHandler.isGeometryViewDrawType(getDrawType());
        boolean isActionUp = ev.getActionMasked() == MotionEvent.ACTION_UP;
        // An up on a geometry draw type, with geometry not editable and drawing off, runs with
        // drawing switched on and the flag raised so the parent can finish the gesture, and any
        // save or cancel reaching the wrapper meanwhile is dropped. cancelGeometryView runs before
        // the flag is cleared so its callbacks are dropped too; drawing is then switched back off.
        boolean isMotionEventTouchOver = !isGeometryEditable() && isGeometryDrawType && isActionUp && !getCanDraw();
        if (isMotionEventTouchOver) {
            setCanDraw(true);
            invalidGeometry = true;
        }
        boolean isDispatch = super.dispatchTouchEvent(ev);
        if (isDispatch) {
            updateIsActionUp(ev);
            recordPenMarkPosition(ev);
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
        // Hiding wins over everything. Otherwise the mark shows when mark visibility is on; when
        // it is off, it shows only in rubber mode and only until the up event.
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

    /**
     * Scrolling, PDF height and scroll stop have no effect on this view.
     */
    @Override
    public void scroll(int x, int y) {

    }

    @Override
    public void initPdfTotalHeight(int totalHeight) {

    }

    @Override
    public void onScrollStop() {

    }

    private void init() {
        // Mark visibility starts off, so by penMarkVisible the mark appears only while the rubber
        // is in use.
        setTouchEnable(true);
        setMarkVisible(false);
    }

    @Override
    public Handler getHandler() {
        // The field is set only after the parent constructors, which may already ask for it.
        return handler != null ? handler : super.getHandler();
    }
}
