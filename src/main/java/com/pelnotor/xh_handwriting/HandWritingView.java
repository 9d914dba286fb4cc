package com.pelnotor.xh_handwriting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseEditDrawable;
import com.pelnotor.xh_handwriting.inner.DragPoint;
import com.pelnotor.xh_handwriting.inner.GeometryEditPathInfo;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The writing board: pen, rubber, geometry shapes that stay editable after they are drawn, area
 * clear/copy/move, undo and redo. The strokes live in the core view (its first child); while a
 * shape is edited, an edit view with the shape's drag points, a cancel button (top left) and a
 * scale button (bottom right) is its second child. Touching outside the edited shape saves it.
 */
public class HandWritingView extends FrameLayout implements HandWritingScrollCoreView.IEditableListener {

    public interface IGeometryViewListener {
        void onSaveGeometry(HandWritingView handWritingView);

        void onCancelGeometry(HandWritingView handWritingView);
    }

    /**
     * Area actions: type 2 clear, 3 copy, 4 move; the rect is the selected area and the offset how
     * far a copy or move took it.
     */
    public interface IAreaActionListener {
        void onSave(RectF rect, int type, float offsetX, float offsetY);

        void onCancel(int type);
    }

    private static final int EDIT_NONE = 0;
    private static final int EDIT_DRAG_POINT = 1;
    private static final int EDIT_MOVE = 2;
    private static final int EDIT_SCALE = 3;
    private static final int EDIT_CANCEL = 4;
    /** The gesture that saved the shape: the rest of it draws nothing. */
    private static final int EDIT_SWALLOW = 5;

    protected HandWritingScrollCoreView mHWScrollCoreView;
    private MotionEventCallback mMotionEventCallback;
    private IGeometryViewListener mGeometryViewListener;
    private boolean mCanDraw = true;

    private EditView mEditView;
    private GeometryEditPathInfo mEditPathInfo;
    private HWAbsBaseEditDrawable mEditDrawable;
    private List<DragPoint> mDragPoints;
    private PathInfo mGeometryPathInfo;
    private int mEditGesture = EDIT_NONE;
    private DragPoint mEditDragPoint;
    private float mEditLastX;
    private float mEditLastY;

    public HandWritingView(Context context) {
        super(context);
        setUp(context, null, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public HandWritingView(Context context, int width, int height) {
        super(context);
        setUp(context, null, width, height);
    }

    public HandWritingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context, attrs, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void setUp(Context context, AttributeSet attrs, int layoutWidth, int layoutHeight) {
        mHWScrollCoreView = initCore(context, attrs, layoutWidth, layoutHeight);
    }

    /**
     * Builds the core view, adds it as the first child and returns it. With attributes, is_local_mode
     * and is_async decide its modes; without, it takes the layout size.
     */
    protected HandWritingScrollCoreView initCore(Context context, AttributeSet attrs, int layoutWidth,
                                                 int layoutHeight) {
        final HandWritingScrollCoreView core;
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HandWritingView);
            final boolean isLocalMode = ta.getBoolean(R.styleable.HandWritingView_is_local_mode,
                    HWGlobalConfig.isDefLocalMode());
            final boolean isAsync = ta.getBoolean(R.styleable.HandWritingView_is_async, HWGlobalConfig.isDefAsync());
            ta.recycle();
            core = new HandWritingScrollCoreView(context, isLocalMode, isAsync);
        } else {
            core = new HandWritingScrollCoreView(context, layoutWidth, layoutHeight);
        }
        core.setEditableListener(this);
        addView(core, new LayoutParams(layoutWidth, layoutHeight));
        return core;
    }

    /*---------------------------------------------------------------------------------- touch */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Draws with a stylus while drawing is allowed, and a finger passes to the views below; a shape
     * being edited takes touches either way. Every handled event goes to the motion event callback,
     * in document coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isGeometryEditable()) {
            mEditGesture = EDIT_NONE;
        }
        final boolean editing = isGeometryEditable() || mEditGesture == EDIT_SWALLOW;
        if (!mHWScrollCoreView.isLocalMode()
                || (!editing && (!mCanDraw || event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS))) {
            return false;
        }
        final boolean handled = editing ? handleEditTouch(event) : mHWScrollCoreView.handleTouch(event, false);
        if (handled && mMotionEventCallback != null) {
            final float offsetX = mHWScrollCoreView.eventOffsetX();
            final float offsetY = mHWScrollCoreView.eventOffsetY();
            if (offsetX == 0 && offsetY == 0) {
                mMotionEventCallback.onTouchEvent(event);
            } else {
                final MotionEvent documentEvent = MotionEvent.obtain(event);
                documentEvent.offsetLocation(offsetX, offsetY);
                mMotionEventCallback.onTouchEvent(documentEvent);
                documentEvent.recycle();
            }
        }
        return handled;
    }

    /**
     * Replays a recorded event (document coordinates), whether or not drawing is allowed, without
     * reporting it to the callback.
     */
    public boolean pourIntoTouchEvent(MotionEvent event) {
        return mHWScrollCoreView.handleTouch(event, true);
    }

    public void setMotionEventCallback(MotionEventCallback motionEventCallback) {
        mMotionEventCallback = motionEventCallback;
    }

    public boolean getCanDraw() {
        return mCanDraw;
    }

    public void setCanDraw(boolean canDraw) {
        mCanDraw = canDraw;
    }

    /*---------------------------------------------------------------------------------- state */

    public DrawType getDrawType() {
        return mHWScrollCoreView.getDrawType();
    }

    /**
     * Selects the pen or shape type; a shape being edited is saved first. False when nothing
     * changed.
     */
    public boolean setDrawType(DrawType drawType) {
        if (drawType == null) {
            return false;
        }
        saveGeometryView();
        if (drawType == mHWScrollCoreView.getDrawType()) {
            return false;
        }
        mHWScrollCoreView.setDrawType(drawType);
        return true;
    }

    /** 0 pen, 1 rubber, 2 area clear, 3 area copy, 4 area move. */
    public int getActionType() {
        return mHWScrollCoreView.getActionType();
    }

    public boolean setActionType(int actionType) {
        if (actionType != getActionType()) {
            saveGeometryView();
        }
        return mHWScrollCoreView.setActionType(actionType);
    }

    public boolean isRubber() {
        return getActionType() == HandWritingScrollCoreView.ACTION_TYPE_RUBBER;
    }

    public void setToRubber() {
        setActionType(HandWritingScrollCoreView.ACTION_TYPE_RUBBER);
    }

    public void setToWriting() {
        setActionType(HandWritingScrollCoreView.ACTION_TYPE_PEN);
    }

    public void setPenColor(int penColor) {
        mHWScrollCoreView.setPenColor(penColor);
    }

    public int getPenColor() {
        return mHWScrollCoreView.getPenColor();
    }

    /** Colour of the next shape, and of the shape being edited. */
    public void setGeometryPaintColor(int color) {
        mHWScrollCoreView.setGeometryPaintColor(color);
        if (mEditPathInfo != null) {
            mEditPathInfo.color = color;
            mEditView.invalidate();
        }
    }

    /** Pen size of the next strokes: 2 standard, 4 big, 6 super big. */
    public void setPaintSizeThreshold(float paintSizeThreshold) {
        mHWScrollCoreView.setPaintSizeThreshold(paintSizeThreshold);
    }

    public void setStrokesScaleOffset(float strokesScaleOffset) {
        mHWScrollCoreView.setStrokesScaleOffset(strokesScaleOffset);
    }

    public void updateRubberSize(int rubberSize) {
        mHWScrollCoreView.updateRubberSize(rubberSize);
    }

    public int getRubberSize() {
        return mHWScrollCoreView.getRubberSize();
    }

    /** The picture drawn under the rubber while it moves. */
    public void setRubberBitmap(Bitmap rubberBitmap) {
        mHWScrollCoreView.setRubberBitmap(rubberBitmap);
    }

    public void setAxisUnit(int axisUnit) {
        mHWScrollCoreView.setAxisUnit(axisUnit);
        if (mEditView != null) {
            mEditView.invalidate();
        }
    }

    public int getAxisUnit() {
        return mHWScrollCoreView.getAxisUnit();
    }

    /** A copy of the strokes as the view shows them, or null before it has a size. */
    public Bitmap getBitmap() {
        return mHWScrollCoreView.getStrokesBitmap();
    }

    /*---------------------------------------------------------------------------------- actions */

    public void setAreaOperationListener(IAreaActionListener areaActionListener) {
        mHWScrollCoreView.setAreaActionListener(areaActionListener);
    }

    /** Replays an area action (document coordinates). */
    public void restoreActionType(RectF rect, int type, float offsetX, float offsetY) {
        mHWScrollCoreView.restoreActionType(rect, type, offsetX, offsetY);
    }

    public boolean canBackward() {
        return mHWScrollCoreView.canBackward();
    }

    public boolean canForward() {
        return mHWScrollCoreView.canForward();
    }

    public void backward() {
        cancelGeometryView();
        mHWScrollCoreView.backward();
    }

    public void forward() {
        cancelGeometryView();
        mHWScrollCoreView.forward();
    }

    /** Empties the board: strokes, the shape being edited, the selection and the undo chain. */
    public void clear() {
        removeEditView();
        mHWScrollCoreView.clear();
    }

    /** A shape is being edited or an area is selected. */
    public boolean isEditable() {
        return isGeometryEditable() || mHWScrollCoreView.isAreaPending();
    }

    /** Adds the strokes of a geometry or PPT stroke string (either separator form) to the board. */
    public void restoreToGeometryOnly(String strokes) {
        mHWScrollCoreView.appendToImage(strokes);
    }

    /*---------------------------------------------------------------------------------- geometry */

    public void setGeometryViewListener(IGeometryViewListener geometryViewListener) {
        mGeometryViewListener = geometryViewListener;
    }

    public boolean isGeometryEditable() {
        return mEditPathInfo != null;
    }

    /** The last saved shape as a stroke string ("," form), or "" before the first. */
    public String getGeometryStrokesOnly() {
        if (mGeometryPathInfo == null) {
            return "";
        }
        return mHWScrollCoreView.listToStrokes(Collections.singletonList(mGeometryPathInfo));
    }

    /** The last saved shape, document coordinates. */
    public PathInfo getGeometryPathInfo() {
        return mGeometryPathInfo;
    }

    /**
     * Puts the edited shape on the board (undoable) and reports it to the geometry listener.
     */
    public void saveGeometryView() {
        if (!isGeometryEditable()) {
            return;
        }
        final GeometryEditPathInfo info = mEditPathInfo;
        final PathInfo saved = new PathInfo();
        saved.drawType = info.drawType;
        saved.color = info.color;
        saved.paintSizeThreshold = info.paintSizeThreshold;
        saved.pointsList = new ArrayList<>();
        for (PointInfo point : info.pointsList) {
            final PointInfo copy = new PointInfo(point.x, point.y, point.pressure);
            copy.index = point.index;
            saved.pointsList.add(copy);
        }
        saved.left = info.left;
        saved.top = info.top;
        saved.right = info.right;
        saved.bottom = info.bottom;
        removeEditView();
        mHWScrollCoreView.addNewPathInfo(saved);
        mGeometryPathInfo = saved;
        saved.path = getGeometryStrokesOnly();
        if (mGeometryViewListener != null) {
            mGeometryViewListener.onSaveGeometry(this);
        }
    }

    /** Drops the edited shape and tells the geometry listener. */
    public void cancelGeometryView() {
        if (!isGeometryEditable()) {
            return;
        }
        removeEditView();
        if (mGeometryViewListener != null) {
            mGeometryViewListener.onCancelGeometry(this);
        }
    }

    private void removeEditView() {
        mEditPathInfo = null;
        mEditDrawable = null;
        mDragPoints = null;
        if (mEditView != null) {
            final EditView editView = mEditView;
            mEditView = null;
            removeView(editView);
        }
    }

    /**
     * The core has a shape dragged out: it becomes the edited shape, with its edit view.
     */
    @Override
    public void onGeometryDrawn(HWAbsBaseEditDrawable drawable, int color, float left, float top, float right,
                                float bottom) {
        saveGeometryView();
        final GeometryEditPathInfo info = new GeometryEditPathInfo();
        info.tempLeft = left;
        info.tempTop = top;
        info.tempRight = right;
        info.tempBottom = bottom;
        info.paintSizeThreshold = mHWScrollCoreView.getPaintSizeThreshold();
        drawable.recordGeometryPathInfo(color, info, left, top, right, bottom);
        mEditDrawable = drawable;
        mEditView = new EditView(getContext());
        onEditRangeChanged(info.left, info.top, info.right, info.bottom);
        mEditPathInfo = info;
        addView(mEditView);
        mDragPoints = drawable.initAddEditDragPointView(info, mEditView);
        mEditView.addButtons();
    }

    /** The edited shape now spans these document bounds: the edit view follows. */
    @Override
    public void onEditRangeChanged(float left, float top, float right, float bottom) {
        if (mEditView == null) {
            return;
        }
        final int pad = HWGlobalConfig.sImgBtnDiameter + HWGlobalConfig.sDragPointRadius;
        mEditView.originX = left - pad;
        mEditView.originY = top - pad;
        LayoutParams params = (LayoutParams) mEditView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(0, 0);
        }
        params.width = Math.round(right - left) + 2 * pad;
        params.height = Math.round(bottom - top) + 2 * pad;
        params.leftMargin = Math.round(mEditView.originX - mHWScrollCoreView.eventOffsetX());
        params.topMargin = Math.round(mEditView.originY - mHWScrollCoreView.eventOffsetY());
        mEditView.setLayoutParams(params);
        mEditView.invalidate();
    }

    /**
     * Touches while a shape is edited: a drag point reshapes it, the scale button resizes it, the
     * cancel button drops it, the inside moves it, and a touch elsewhere saves it.
     */
    private boolean handleEditTouch(MotionEvent event) {
        final float x = event.getX() + mHWScrollCoreView.eventOffsetX();
        final float y = event.getY() + mHWScrollCoreView.eventOffsetY();
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mEditLastX = x;
            mEditLastY = y;
            mEditGesture = findEditGesture(x, y);
            if (mEditGesture == EDIT_SWALLOW) {
                saveGeometryView();
            }
            return true;
        }
        if (mEditGesture == EDIT_SWALLOW || mEditPathInfo == null) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mEditGesture = EDIT_NONE;
            }
            return true;
        }
        final float dx = x - mEditLastX;
        final float dy = y - mEditLastY;
        mEditLastX = x;
        mEditLastY = y;
        boolean changed = false;
        switch (mEditGesture) {
            case EDIT_DRAG_POINT:
                changed = mEditDrawable.updateEditDragPoint(mEditPathInfo, mEditDragPoint.getPointInfo(), dx, dy,
                        mEditDragPoint.isExtra());
                break;
            case EDIT_MOVE:
                changed = moveEditShape(dx, dy);
                break;
            case EDIT_SCALE:
                changed = mEditDrawable.scaleEditPathInfo(mEditPathInfo, dx, dy);
                break;
            default:
                break;
        }
        if (changed) {
            mEditDrawable.updateDragPoints(mEditPathInfo, mDragPoints);
            mEditView.invalidate();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            final int gesture = mEditGesture;
            mEditGesture = EDIT_NONE;
            if (gesture == EDIT_CANCEL && action == MotionEvent.ACTION_UP && getCancelRect().contains(x, y)) {
                cancelGeometryView();
            }
        }
        return true;
    }

    private int findEditGesture(float x, float y) {
        if (mDragPoints != null) {
            // A little wider than the point, short of the buttons' centres.
            final float reach = HWGlobalConfig.sDragPointDiameter * 0.75f;
            for (DragPoint dragPoint : mDragPoints) {
                final PointInfo point = dragPoint.getPointInfo();
                if (Math.abs(point.x - x) <= reach && Math.abs(point.y - y) <= reach) {
                    mEditDragPoint = dragPoint;
                    return EDIT_DRAG_POINT;
                }
            }
        }
        if (getCancelRect().contains(x, y)) {
            return EDIT_CANCEL;
        }
        if (getScaleRect().contains(x, y)) {
            return EDIT_SCALE;
        }
        final float r = HWGlobalConfig.sDragPointRadius;
        if (new RectF(mEditPathInfo.left - r, mEditPathInfo.top - r, mEditPathInfo.right + r,
                mEditPathInfo.bottom + r).contains(x, y)) {
            return EDIT_MOVE;
        }
        return EDIT_SWALLOW;
    }

    private RectF getCancelRect() {
        final float pad = HWGlobalConfig.sImgBtnDiameter + HWGlobalConfig.sDragPointRadius;
        final float left = mEditPathInfo.left - pad;
        final float top = mEditPathInfo.top - pad;
        return new RectF(left, top, left + HWGlobalConfig.sImgBtnDiameter, top + HWGlobalConfig.sImgBtnDiameter);
    }

    private RectF getScaleRect() {
        final float pad = HWGlobalConfig.sImgBtnDiameter + HWGlobalConfig.sDragPointRadius;
        final float right = mEditPathInfo.right + pad;
        final float bottom = mEditPathInfo.bottom + pad;
        return new RectF(right - HWGlobalConfig.sImgBtnDiameter, bottom - HWGlobalConfig.sImgBtnDiameter, right,
                bottom);
    }

    /** Moves the edited shape, as far as the limits let it go. */
    private boolean moveEditShape(float dx, float dy) {
        final GeometryEditPathInfo info = mEditPathInfo;
        dx = Math.max(dx, mEditDrawable.getLeftLimit() - info.left);
        dx = Math.min(dx, mEditDrawable.getRightLimit() - info.right);
        dy = Math.max(dy, mEditDrawable.getTopLimit() - info.top);
        dy = Math.min(dy, mEditDrawable.getBottomLimit() - info.bottom);
        if (dx == 0 && dy == 0) {
            return false;
        }
        mEditDrawable.updateEditPathInfo(info, dx, dy, info.left + dx, info.top + dy, info.right + dx,
                info.bottom + dy);
        if (info.extraDragPoints != null) {
            for (PointInfo point : info.extraDragPoints) {
                point.x += dx;
                point.y += dy;
            }
        }
        return true;
    }

    /**
     * Holds the drag points and buttons of the edited shape and draws the shape; its origin is the
     * document point at its top left.
     */
    private final class EditView extends RelativeLayout {
        float originX;
        float originY;

        EditView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void addButtons() {
            final int size = HWGlobalConfig.sImgBtnDiameter;
            final ImageView cancel = new ImageView(getContext());
            cancel.setImageResource(R.drawable.hw_geometry_cancel);
            addView(cancel, new RelativeLayout.LayoutParams(size, size));
            final ImageView scale = new ImageView(getContext());
            scale.setImageResource(R.drawable.hw_geometry_scale);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(scale, params);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mEditPathInfo == null || mEditDrawable == null) {
                return;
            }
            canvas.save();
            canvas.translate(-originX, -originY);
            mEditDrawable.drawEditPathInfo(canvas, mEditPathInfo, mHWScrollCoreView.getPaint(mEditPathInfo));
            canvas.restore();
        }
    }
}
