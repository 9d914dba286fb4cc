/*
 * A movable, resizable overlay that shows one bitmap inside a parent, with eight handles around
 * its edges and ok and cancel buttons. Touches on the body drag the view by changing its layout
 * and margins, clamped to the parent's measured width and to the larger of its measured height and
 * any height set from outside. A touch that starts on a handle switches to scale mode, and each
 * move then sets width, height and margins according to which axes that handle controls. When
 * scaling ends or ok is pressed, scaleBitmap redraws the image view into a new bitmap at the
 * layout size. The handles hang outside the view, so a custom TouchDelegate on the parent forwards
 * touches in an enlarged rect to this view and keeps a copy of each event with its real
 * coordinates, which singlePointTouch uses to hit-test the handles.
 */
package com.zalnerex.cwpmaker.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.xh.common.constant.Config;
import com.xh.common.util.ImageUtils;
import com.xh.common.util.other.Util;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.ui.IMakerView;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.utils.Closeables;
import com.zalnerex.cwpmaker.utils.ViewUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@SuppressLint("ClickableViewAccessibility")
public class FloatingPictureView extends RelativeLayout implements View.OnTouchListener {

    public static final String TAG = "FloatingPicAdView";

    public static final String CLASS_NAME = FloatingPictureView.class.getName();

    /**
     * Values of currentEventType: a drag moves the whole view, and a scale resizes it from the
     * handle bound on touch down.
     */
    private static final int EVENT_DRAG = 0;

    private static final int EVENT_SCALE = 1;

    /**
     * Created lazily by updateDelegate and installed on the parent; singlePointTouch also reads
     * its copy of the last forwarded event.
     */
    private Delegate delegate;

    /**
     * Smallest width and height in pixels for resizing and for the saved bitmap; initView replaces
     * the default of 80 with twice the measured width of the inflated layout.
     */
    private int MIN_SCALE_SIZE = 80;

    /**
     * Half of the handle drawable's width less 2dp, in pixels; used as the negative margin that
     * pushes each handle past the view's edge and, halved again, to widen the hit rect.
     */
    private int dragPointWidth;

    private ImageView mFloatingAdImage;

    /**
     * Current image; its size is the baseline that eventScale adds deltas to, and scaleBitmap
     * replaces it with a render of the resized view.
     */
    private Bitmap mBitmap;

    /**
     * Kept as the same object the view holds by setLayoutParams and onTouchEvent; it is cast to
     * FrameLayout.LayoutParams, so the parent must supply that type.
     */
    FrameLayout.LayoutParams layoutParams;

    /**
     * Read only by computeScroll, which scrolls the parent while this scroller is running.
     */
    private Scroller mScroller;

    private FloatPicSelectObserver mFloatPicSelectObserver;

    /**
     * The eight handles, looked up inside this view by initDragPoints and by the handle hit test
     * in singlePointTouch.
     */
    int[] idsOfDragPoint = {R.id.left_top_drag_point, R.id.center_top_drag_point, R.id.right_top_drag_point,
            R.id.right_center_drag_point, R.id.center_left_drag_point, R.id.bottom_left_drag_point,
            R.id.bottom_center_drag_point, R.id.bottom_right_drag_point};

    /**
     * Handles whose drag changes the width: the four corners plus the left and right middles.
     */
    int[] idsNeedScaleXOfDragPoints = {R.id.left_top_drag_point, R.id.right_top_drag_point,
            R.id.bottom_left_drag_point, R.id.bottom_right_drag_point, R.id.center_left_drag_point,
            R.id.right_center_drag_point};

    /**
     * Handles whose drag changes the height: the four corners plus the top and bottom middles.
     */
    int[] idsNeedScaleYOfDragPoints = {R.id.left_top_drag_point, R.id.right_top_drag_point,
            R.id.bottom_left_drag_point, R.id.bottom_right_drag_point, R.id.center_top_drag_point,
            R.id.bottom_center_drag_point};
    
    //拖拽后需要反向设置leftMargin和topMargin的点
    int[] needReverseXDragPoints = {
            R.id.left_top_drag_point,R.id.center_left_drag_point,R.id.bottom_left_drag_point
    };

    /**
     * Top-edge handles, which must move topMargin as they resize so that the bottom edge stays
     * put.
     */
    int[] needReverseYDragPoints = {
            R.id.left_top_drag_point,R.id.center_top_drag_point,R.id.right_top_drag_point
    };

    /**
     * Callbacks to the owner: onImageSaved after the bitmap is redrawn, onImageCancel from the
     * cancel button, and onImageDrag on every drag step.
     */
    public interface FloatPicSelectObserver {

        void onImageSaved(FloatingPictureView floatPicAdView, boolean isAfterDrag);

        void onImageCancel(FloatingPictureView floatPicAdView);

        void onImageDrag();
    }

    /**
     * Serves both the ok and the cancel button, dispatching by view id.
     */
    private OnClickListener noDoubleClickListener = new AbstractNoDoubleClickListener() {

        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cancel_sel_image:
                    if (mFloatPicSelectObserver != null)
                        mFloatPicSelectObserver.onImageCancel(FloatingPictureView.this);
                    break;

                case R.id.iv_ok_sel_image:
                    okSelImage(true);
                    break;
            }
        }
    };

    /**
     * Redraws the bitmap at the current layout size before telling the observer, so onImageSaved
     * can read the new image through getBitmap; isAfterDrag is passed through unchanged and is
     * true when the ok button calls this.
     */
    public void okSelImage(boolean isAfterDrag) {
        scaleBitmap();

        if (mFloatPicSelectObserver != null) {
            mFloatPicSelectObserver.onImageSaved(FloatingPictureView.this, isAfterDrag);
        }
    }

    /**
     * Uses the bitmap as given; initView runs before the observer is assigned, so nothing reached
     * from initView can notify the observer.
     */
    public FloatingPictureView(Context context, Bitmap mBitmap, FloatPicSelectObserver floatPicSelectObserver) {
        super(context);
        this.mBitmap = mBitmap;
        initView(context);
        this.mFloatPicSelectObserver = floatPicSelectObserver;
    }

    /**
     * Decodes the file in two passes: the first reads only the bounds, and the second decodes with
     * a sample size derived from them.
     */
    public FloatingPictureView(Context context, String path, FloatPicSelectObserver floatPicSelectObserver) {
        super(context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            FileInputStream fis = new FileInputStream(path);
            BufferedInputStream bis = new BufferedInputStream(fis);

            BitmapFactory.decodeStream(bis, null, options);
            Closeables.close(fis, bis);
            options.inJustDecodeBounds = false;
            // Integer division, floored to at least 1; for example, a 4000px wide file with a max
            // width of 1000 gives inSampleSize 4, and a 600px wide file gives 0, which becomes 1.
            int target = options.outWidth / Config.mFloatImageMaxWidth;
            options.inSampleSize = target > 0 ? target : 1;

            // The first stream was consumed by the bounds pass, so the file is opened again for
            // the real decode.
            fis = new FileInputStream(path);
            bis = new BufferedInputStream(fis);
            Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
            Closeables.close(fis, bis);

            // A path containing "Maker" sets the last flag passed to ImageUtils.scaleImgToMinSize.
            boolean    hasSticker = path.contains("Maker");
            // The target height keeps the aspect ratio at the max width; for example, a 500x250
            // decode with a max width of 1000 asks for 1000x500. A failed decode leaves mBitmap
            // null.
            mBitmap = bitmap == null ? null : ImageUtils.scaleImgToMinSize(bitmap, Config.mFloatImageMaxWidth,
                    Config.mFloatImageMaxWidth * bitmap.getHeight() / bitmap.getWidth(), 100,hasSticker);
        } catch (FileNotFoundException e) {
            // Only a missing file is caught here; mBitmap stays null and initView still runs, so
            // initLayoutParams takes its missing-picture path.
            e.printStackTrace();
        }
        initView(context);
        this.mFloatPicSelectObserver = floatPicSelectObserver;
    }

    /**
     * No bitmap is supplied here, so mBitmap is still null when initLayoutParams runs.
     */
    public FloatingPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FloatingPictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The delegate is removed only if it is still the one installed on the parent, so a
        // delegate that another view set in the meantime is left in place.
        View parent = (View) getParent();
        if (parent.getTouchDelegate() == delegate) {
            parent.setTouchDelegate(null);
        }

        super.onDetachedFromWindow();

        if (mBitmap != null) {
            mBitmap = null;
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Bottom clamp for drag and scale; onMeasure raises it to the parent's measured height when
     * that is larger, but never lowers it.
     */
    int screenHeight = 0;

    /**
     * Right clamp for drag and scale; onMeasure overwrites any value set here with the parent's
     * measured width.
     */
    int screenWidth = 0;

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Refreshes both clamps on every measure pass; this needs a parent, because getParent is
     * dereferenced without a null check.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View parent = (View) getParent();
        screenWidth = parent.getMeasuredWidth();
        screenHeight = Math.max(parent.getMeasuredHeight(), screenHeight);
    }

    /**
     * The order of steps matters: the layout is measured before it is added to fix MIN_SCALE_SIZE,
     * the image takes mBitmap, the handles are wired, and initLayoutParams runs last to size this
     * view to the bitmap.
     */
    public void initView(Context context) {
        setClipChildren(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_image_view, this,
                false);
        ViewUtil.measureView(layout);
        // Twice the measured width of the layout before it is added; for example, a measured width
        // of 60 gives a 120px minimum.
        MIN_SCALE_SIZE = layout.getMeasuredWidth() * 2;
        addView(layout);
        mFloatingAdImage = layout.findViewById(R.id.iv_sel_image);
        ImageView okSelImage = layout.findViewById(R.id.iv_ok_sel_image);
        ImageView cancelSelImage = layout.findViewById(R.id.iv_cancel_sel_image);
        // For example, a 40px drawable with 2dp equal to 4px gives (40 - 4) / 2 = 18.
        dragPointWidth = (ContextCompat.getDrawable(context,R.drawable.drag_pointer).getIntrinsicWidth()
                - Util.dpToPx(2.0F, getResources())) / 2;

        mFloatingAdImage.setImageBitmap(mBitmap);
        cancelSelImage.setOnClickListener(noDoubleClickListener);
        okSelImage.setOnClickListener(noDoubleClickListener);
        mScroller = new Scroller(context);
        initDragPoints();

        initLayoutParams();
    }

    /**
     * Sizes this view exactly to the bitmap in pixels, with no margins yet. A null bitmap surfaces
     * as a NullPointerException, which is logged before the host is finished; that cast needs the
     * context to be a MakerActivity. The params are applied in either case, with WRAP_CONTENT
     * sizes if the bitmap was missing.
     */
    private void initLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        try {
            layoutParams.width = mBitmap.getWidth();
            layoutParams.height = mBitmap.getHeight();
        } catch (NullPointerException e) {
            XHLog.e(TAG, "Picture does not exist!");
            ((MakerActivity) getContext()).finish();
        }
        setLayoutParams(layoutParams);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Every params change, including those from eventScale, passes through here, so the cached
        // field always refers to the params the view holds.
        layoutParams = (FrameLayout.LayoutParams) params;
        super.setLayoutParams(params);
    }

    /**
     * 根据LayoutParams的宽高缩放Bitmap
     */
    public void scaleBitmap() {
        // Sizes below MIN_SCALE_SIZE are raised to it; for example, 50x300 with a minimum of 120
        // becomes 120x300. The image view is then drawn into a new ARGB_4444 bitmap of that size,
        // which keeps 4 bits per channel.
        int bitmapWidth = layoutParams.width;
        int bitmapHeight = layoutParams.height;
        if (bitmapWidth < MIN_SCALE_SIZE) {
            bitmapWidth = MIN_SCALE_SIZE;
        }

        if (bitmapHeight < MIN_SCALE_SIZE) {
            bitmapHeight = MIN_SCALE_SIZE;
        }
        Bitmap bm = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bm);
        mFloatingAdImage.draw(canvas);

        mBitmap = bm;
    }

    /**
     * Set on each handle: a DOWN on a handle binds it and switches to scale mode. Returning false
     * leaves the handle's own touch handling to run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bindDragPoint(v);
                break;
        }
        return false;
    }

    @SuppressWarnings("ResourceType")
    private void initDragPoints() {
        int length = idsOfDragPoint.length;
        for (int i = 0; i < length; i++) {
            int id = idsOfDragPoint[i];
            View dragPoint = findViewById(id);
            setDragPointMargins(id, dragPoint);
            dragPoint.setTag(R.id.needScaleX, false);
            dragPoint.setTag(R.id.needScaleY, false);
            dragPoint.setTag(R.id.needReverseX, false);
            dragPoint.setTag(R.id.needReverseY, false);
            dragPoint.setOnTouchListener(this);
            initDragPointsState(dragPoint);
        }
    }

    /**
     * Negative margins on the sides where a handle sits push it past the edge; for example, with
     * dragPointWidth 18 the top-left handle shifts 18px left and 18px up. setClipChildren(false)
     * in initView lets it draw outside the view.
     */
    private void setDragPointMargins(int id, View dragPoint) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragPoint.getLayoutParams();
        switch (id) {
            case R.id.left_top_drag_point:
                params.setMargins(-dragPointWidth, -dragPointWidth, 0, 0);
                break;
            case R.id.center_top_drag_point:
                params.setMargins(0, -dragPointWidth, 0, 0);
                break;
            case R.id.right_top_drag_point:
                params.setMargins(0, -dragPointWidth, -dragPointWidth, 0);
                break;
            case R.id.center_left_drag_point:
                params.setMargins(-dragPointWidth, 0, 0, 0);
                break;
            case R.id.right_center_drag_point:
                params.setMargins(0, 0, -dragPointWidth, 0);
                break;
            case R.id.bottom_left_drag_point:
                params.setMargins(-dragPointWidth, 0, 0, -dragPointWidth);
                break;
            case R.id.bottom_right_drag_point:
                params.setMargins(0, 0, -dragPointWidth, -dragPointWidth);
                break;
            case R.id.bottom_center_drag_point:
                params.setMargins(0, 0, 0, -dragPointWidth);
                break;
            default:
                break;
        }
        dragPoint.setLayoutParams(params);
    }

    /**
     * Sets a tag to true for each list that contains the id; the top-left handle appears in all
     * four lists, while center-top gets only needScaleY and needReverseY.
     */
    private void initDragPointsState(View dragPoint) {

        int id = dragPoint.getId();
        int[] dragPointIds = idsNeedScaleXOfDragPoints;
        for (int i : dragPointIds) {
            if (i == id) {
                dragPoint.setTag(R.id.needScaleX, true);
                break;
            }
        }
        dragPointIds = idsNeedScaleYOfDragPoints;
        for (int j : dragPointIds) {
            if (j == id) {
                dragPoint.setTag(R.id.needScaleY, true);
                break;
            }
        }
        dragPointIds = needReverseXDragPoints;
        for (int j : dragPointIds) {
            if (j == id) {
                dragPoint.setTag(R.id.needReverseX, true);
                break;
            }
        }
        dragPointIds = needReverseYDragPoints;
        for (int j : dragPointIds) {
            if (j == id) {
                dragPoint.setTag(R.id.needReverseY, true);
                break;
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            View parent = (View) getParent();
            parent.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Raw screen coordinates of the previous event; drag deltas are measured from here.
     */
    float lastX;

    float lastY;

    /**
     * Raw point of the DOWN that began a scale; scale deltas are measured from this point, not
     * from the previous move.
     */
    float lastDragX;

    float lastDragY;

    /**
     * Margins when the scale began; the new margins are these values minus the size change.
     */
    float lastDragLeftMargin;

    float lastDragTopMargin;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Refetched on every event so the cached params match the view's current ones. Returning
        // true keeps the whole gesture coming to this view.
        layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Keeps ancestors from taking the gesture. Multi-pointer events skip moving and scaling,
        // but UP and CANCEL still refresh the delegate, and a lifted pointer moves lastX and lastY
        // to the pointer that stays down.
        requestDisallowInterceptTouchEvent(true);
        if (event.getPointerCount() == 1) {
            singlePointTouch(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Index of the pointer that stays down: 1 if pointer 0 is the one lifting, otherwise
            // 0.
            int index = event.getActionIndex() == 0 ? 1 : 0;
            // getRawX minus getX is this view's screen offset, so adding it turns the remaining
            // pointer's local x into the screen x that lastX holds.
            lastX = event.getX(index) + event.getRawX() - event.getX();
            lastY = event.getY(index) + event.getRawY() - event.getY();
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The view's bounds may have changed during the gesture, so the parent's delegate
                // gets the new hit rect.
                updateDelegate();
                break;

            default:
                break;
        }

        return true;
    }

    long timeDragActionDown = 0;

    /**
     * Events forwarded by the delegate have been moved to this view's centre, so the delegate's
     * copy with the real coordinates is used instead. On a DOWN, if its raw point falls inside a
     * handle's visible rect, that handle is bound for scaling.
     */
    private void singlePointTouch(MotionEvent event) {
        //判断ACTION_DOWN是否有效
        if(delegate != null){
            if(delegate.originEvent != null){
                event = delegate.originEvent;
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    Rect rect = new Rect();
                    for (int id : idsOfDragPoint) {
                        View child = findViewById(id);
                        child.getGlobalVisibleRect(rect);
                        if(rect.contains((int)event.getRawX(), (int)event.getRawY())){
                            bindDragPoint(child);
                            break;
                        }
                    }
                }
            }
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                timeDragActionDown = System.currentTimeMillis();
                float x = event.getRawX();
                float y = event.getRawY();
                lastX = x;
                lastY = y;
                //如果当前执行的是拉伸动作，记下初始位置
                if (currentEventType == EVENT_SCALE) {
                    lastDragX = x;
                    lastDragY = y;
                    // The opposite handle is the fixed anchor, and lastDistance is the starting
                    // distance from it; each move compares against this to tell growth from
                    // shrinking.
                    maxDistanceDragPoint = getMaxDistanceDragPoint(event.getRawX(), event.getRawY());
                    lastDistance = distanceScaleEnLarge(x, y, maxDistanceDragPoint);
                    lastDragLeftMargin = layoutParams.leftMargin;
                    lastDragTopMargin = layoutParams.topMargin;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Drag reads its delta from lastX and lastY, while scale measures from the DOWN
                // point; both pairs are refreshed after either action.
                if (currentEventType == EVENT_DRAG) {
                    eventDrag(event);
                } else if (currentEventType == EVENT_SCALE) {
                    eventScale(event);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Leaves scale mode; a drag needs no cleanup.
                resetEventType();
                break;
        }
    }

    /**
     * Drag is the default; only bindDragPoint switches to scale, and only resetEventType switches
     * back.
     */
    int currentEventType = EVENT_DRAG;

    View currentDragPoint = null;

    private void bindDragPoint(View v) {
        currentEventType = EVENT_SCALE;
        currentDragPoint = v;
    }

    /**
     * Shifts the current frame by the raw delta and clamps it to [0, screenWidth] and [0,
     * screenHeight], keeping the size from layoutParams. For example, left 10, width 200 and delta
     * -30 gives left -20, which is clamped to left 0, right 200. The compound assignment truncates
     * the float delta, so sub-pixel motion is dropped on each event.
     */
    private void eventDrag(MotionEvent event) {
        int newl = getLeft();
        int newr = getRight();

        float deltax = event.getRawX() - lastX;
        newl +=  deltax;
        newr += deltax;

        int newt = 0;
        int newb = 0;
        if (newl < 0) {
            newl = 0;
            newr = newl + layoutParams.width;
        }

        if (newr > screenWidth) {
            newr = screenWidth;
            newl = newr - layoutParams.width;
        }

        newt = getTop();
        newb = getBottom();

        float deltay =  event.getRawY() - lastY;
        newt += deltay;
        newb += deltay;

        if (newt < 0) {
            newt = 0;
            newb = newt + layoutParams.height;
        }

        if (newb > screenHeight) {
            newb = screenHeight;
            newt = newb - layoutParams.height;
        }

        // layout() moves the view at once; the margins are copied so that the next layout pass
        // keeps the new position.
        layout(newl, newt, newr, newb);
        layoutParams.leftMargin = getLeft();
        layoutParams.topMargin = getTop();

        //通知外部类图片被拖动
        if (mFloatPicSelectObserver != null) {
            mFloatPicSelectObserver.onImageDrag();
        }
    }

    /**
     * Leaving scale mode clears lastDistance. If the layout size now differs from the bitmap, the
     * bitmap is redrawn, so the next scale starts from the new size.
     */
    private void resetEventType() {
        if (currentEventType == EVENT_SCALE) {
            currentEventType = EVENT_DRAG;
            lastDistance = 0;
            if (layoutParams != null)
                if (layoutParams.width != mBitmap.getWidth() || layoutParams.height != mBitmap.getHeight()) {
                    scaleBitmap();
                }
        }
    }

    /**
     * True when the raw point lies on or outside the parent's on-screen rect; points on the edges
     * count as outside.
     */
    private boolean outOfEdgeState(MotionEvent event) {
        View parent = (View) getParent();
        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        if (!(event.getRawX() > parentLocation[0] && event.getRawX() < parent.getWidth() + parentLocation[0] && event.getRawY() > parentLocation[1]
                && event.getRawY() < parent.getHeight() + parentLocation[1])) {
            return true;
        }
        return false;
    }

    /**
     * Distance from the anchor when the scale began; it is reset to 0 when the scale ends.
     */
    double lastDistance = 0D;

    /**
     * Screen position of the opposite handle, fixed when the scale starts.
     */
    float[] maxDistanceDragPoint = new float[2];

    /**
     * Points outside the parent are ignored. Sizes come from the bitmap size plus the total travel
     * since DOWN, not from the current layout, so each move sets an absolute size.
     */
    private void eventScale(MotionEvent event) {
        if (outOfEdgeState(event)) {
            return;
        }

        boolean needScaleX = (boolean) currentDragPoint.getTag(R.id.needScaleX);
        boolean needScaleY = (boolean) currentDragPoint.getTag(R.id.needScaleY);
        boolean needReverseX = (boolean) currentDragPoint.getTag(R.id.needReverseX);
        boolean needReverseY = (boolean) currentDragPoint.getTag(R.id.needReverseY);

        // Growing if the pointer is now farther from the opposite handle than it was at DOWN; for
        // example, 140px now against 100px at the start means growing.
        boolean isScaleLarge = distanceScaleEnLarge(event.getRawX(), event.getRawY(), maxDistanceDragPoint)  >  lastDistance;
        int newWidth = layoutParams.width;
        int newHeight = layoutParams.height;

        float deltaX = Math.abs(event.getRawX() - lastDragX);
        float deltaY = Math.abs(event.getRawY() - lastDragY);

        int oldWidth = mBitmap.getWidth();
        int oldHeight = mBitmap.getHeight();
        int newLeftMargin = layoutParams.leftMargin;
        int newTopMargin = layoutParams.topMargin;

        if (needScaleX && needScaleY) {
            // Corner handles scale both axes by one ratio, which keeps the aspect ratio. For
            // example, a 300x400 bitmap has a diagonal of 500; a pointer 30,40 from the start has
            // travelled 50, giving a ratio of 0.1, so growing yields 330x440.
            double dis = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            double maxDis = Math.sqrt(oldWidth * oldWidth + oldHeight * oldHeight);
            float ratio = (float) (dis / maxDis);
            float deltaWidth = (isScaleLarge ? ratio : -ratio) * oldWidth;
            newWidth = (int) (oldWidth + (deltaWidth));
            float deltaHeight = (isScaleLarge ? ratio : -ratio) * oldHeight;
            newHeight = (int) (oldHeight + (deltaHeight));

            // The margins shift back by the size change, but they are applied below only for
            // handles on the left or top edge.
            newTopMargin = (int) (lastDragTopMargin - deltaHeight);
            newLeftMargin = (int) (lastDragLeftMargin - deltaWidth);
        } else {
            // Edge handles change one axis by the pointer's travel on that axis, with the sign
            // taken from isScaleLarge.
            if (needScaleX) {
                deltaX = isScaleLarge ? deltaX : -deltaX;
                newWidth = (int) (oldWidth + deltaX);
                newLeftMargin = (int) (lastDragLeftMargin - deltaX);
            }

            if (needScaleY) {
                deltaY = isScaleLarge ? deltaY : -deltaY;
                newHeight = (int) (oldHeight + deltaY);
                newTopMargin = (int) (lastDragTopMargin - deltaY);
            }
        }

        // onWidthBeyondLimit writes the clamped size into layoutParams; the margins move only when
        // no limit was hit, so the anchored edge stays put while the size is pinned.
        boolean isWidthBeyondLimit = onWidthBeyondLimit(needScaleX, needScaleY, isScaleLarge, newWidth, newHeight);
        if (!isWidthBeyondLimit) {
            if (needReverseX) {
                layoutParams.leftMargin = newLeftMargin;
            }
            if (needReverseY) {
                layoutParams.topMargin = newTopMargin;
            }
        }
        // The box is then kept inside the screen bounds by trimming its size. For example,
        // leftMargin -15 with width 300 becomes leftMargin 0 and width 285. With leftMargin 900,
        // width 300 and screenWidth 1080, the overflow is 120, so the width becomes 180 at margin
        // 900.
        if (layoutParams.leftMargin < 0) {
            layoutParams.width += layoutParams.leftMargin;
            layoutParams.leftMargin = 0;
        }
        int overflowWidth = layoutParams.leftMargin + layoutParams.width - screenWidth;
        if (overflowWidth > 0) {
            layoutParams.width -= overflowWidth;
            layoutParams.leftMargin = screenWidth - layoutParams.width;
        }
        if (layoutParams.topMargin < 0) {
            layoutParams.height += layoutParams.topMargin;
            layoutParams.topMargin = 0;
        }
        int overflowHeight = layoutParams.topMargin + layoutParams.height - screenHeight;
        if (overflowHeight > 0) {
            layoutParams.height -= overflowHeight;
            layoutParams.topMargin = screenHeight - layoutParams.height;

        }
        // Reapplying the params requests a layout so the new size and margins take effect.
        setLayoutParams(layoutParams);
    }

    /**
     * Flags a limit only when moving toward it: below MIN_SCALE_SIZE while shrinking, or above the
     * parent's width or screenHeight while growing, and only on axes the handle controls. Width
     * and height are clamped into that range and written in every case; the minimum is applied
     * last, so it wins over a smaller parent.
     */
    private boolean onWidthBeyondLimit(boolean needScaleX, boolean needScalY, boolean isScaleLarge, int newWidth,
                                       int newHeight) {
        boolean remainOld = false;
        boolean minW = false;
        boolean minH = false;
        if (newWidth < MIN_SCALE_SIZE && !isScaleLarge) {
            minW = true;
        }
        if (newHeight < MIN_SCALE_SIZE && !isScaleLarge) {
            minH = true;
        }
        boolean maxW = false;
        boolean maxH = false;
        View parent = (View) getParent();
        if (newWidth > parent.getWidth() && isScaleLarge) {
            maxW = true;
        }
        if (newWidth > parent.getWidth()) {
            newWidth = parent.getWidth();
        }
        if (newWidth < MIN_SCALE_SIZE) {
            newWidth = MIN_SCALE_SIZE;
        }
        if (newHeight > screenHeight && isScaleLarge) {
            maxH = true;
        }
        if (newHeight > screenHeight) {
            newHeight = screenHeight;
        }
        if (newHeight < MIN_SCALE_SIZE) {
            newHeight = MIN_SCALE_SIZE;
        }
        if ((needScaleX && (minW || maxW)) || (needScalY && (minH || maxH))) {
            remainOld = true;
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
        } else {
            layoutParams.width = newWidth;
            layoutParams.height = newHeight;
        }

        return remainOld;
    }

    /**
     * Returns the screen position of the view's top-left corner, not its centre.
     */
    private int[] findPointById(int id) {
        View v = findViewById(id);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each size change refreshes the delegate so that the enlarged hit rect follows the view.
        super.onSizeChanged(w, h, oldw, oldh);
        updateDelegate();
    }

    /**
     * Grows the hit rect on each side by half of dragPointWidth (for example, 18 gives 9px), so
     * touches on handles hanging outside the view still land; updateDelegate builds its bounds
     * from this rect.
     */
    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        int offset = dragPointWidth / 2;
        outRect.left -= offset;
        outRect.top -= offset;
        outRect.right += offset;
        outRect.bottom += offset;
    }

    /**
     * Reuses one Delegate, updating its bounds, and installs it on the parent, replacing any
     * delegate the parent held.
     */
    private void updateDelegate() {
        Rect hitRect = new Rect();
        getHitRect(hitRect);
        View parent = (View) getParent();
        if (delegate == null) {
            delegate = new Delegate(hitRect, this);
        } else {
            delegate.update(hitRect);
        }

        parent.setTouchDelegate(delegate);
    }

    /**
     * A TouchDelegate whose bounds are shifted by the parent's scroll. Targeted events are
     * forwarded to this view at its centre, or far outside it once they leave the slop bounds, and
     * a copy is kept before the event is moved.
     */
    static class Delegate extends TouchDelegate {
        private Rect mBounds;

        private Rect mSlopBounds;

        private int mSlop;

        private boolean mDelegateTargeted;

        private View mDelegateView;

        private MotionEvent originEvent;

        Delegate(Rect bounds, View delegateView) {
            super(bounds, delegateView);
            mDelegateView = delegateView;
            mBounds = bounds;
            // getHitRect gives content coordinates that include the parent's scroll, while touch
            // events reach the delegate without it, so the scroll is subtracted.
            relativeRect();
            mSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
            mSlopBounds = new Rect(bounds);
            // The slop bounds extend the rect by the touch slop on every side, so small wobble
            // past the edge still counts as inside.
            mSlopBounds.inset(-mSlop, -mSlop);
        }

        public void update(Rect bounds) {
            this.mBounds = bounds;
            relativeRect();
            mSlopBounds = new Rect(bounds);
            mSlopBounds.inset(-mSlop, -mSlop);
        }

        /**
         * Offsets mBounds in place, so the Rect passed to the constructor or to update is changed
         * as well.
         */
        private void relativeRect() {
            View parent = (View) mDelegateView.getParent();
            mBounds.offset(0 - parent.getScrollX(), 0 - parent.getScrollY());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            View delegateView = mDelegateView;

            if (delegateView == null) {
                return false;
            }

            boolean beforeEventHandled = false;

            boolean resetDelegateViewOff = false;

            boolean eventWithinBounds = true;

            int x = (int) event.getX();
            int y = (int) event.getY();

            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Only a DOWN inside the bounds sets the targeted flag; MOVE and UP follow the
                    // flag, and CANCEL clears it.
                    if (mBounds.contains(x, y)) {
                        mDelegateTargeted = true;
                        eventWithinBounds = true;
                        beforeEventHandled = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    beforeEventHandled = mDelegateTargeted;
                    if (mDelegateTargeted && !mSlopBounds.contains(x, y)) {
                        eventWithinBounds = false;
                    }
                    resetDelegateViewOff = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    beforeEventHandled = mDelegateTargeted;
                    mDelegateTargeted = false;
                    break;
            }
            if (beforeEventHandled) {

                // Copied before setLocation changes the event, so singlePointTouch can read the
                // real raw coordinates.
                originEvent = MotionEvent.obtain(event);

                View delegate = delegateView;
                if (eventWithinBounds) {
                    // Centring the event makes it land inside this view wherever it fell in the
                    // enlarged rect.
                    event.setLocation(delegate.getWidth() / 2, delegate.getHeight() / 2);
                } else {
                    // Outside the slop bounds, the event is placed twice the slop above and to the
                    // left of the view, so it lands outside it.
                    event.setLocation(-(mSlop * 2), -(mSlop * 2));
                }
                beforeEventHandled = delegate.dispatchTouchEvent(event);
            }

            // After a MOVE or UP has been dispatched the copy is dropped; after DOWN or CANCEL it
            // stays set until the next such event.
            if (resetDelegateViewOff) {
                originEvent = null;
            }
            return beforeEventHandled;
        }
    }

    /**
     * Maps the bound handle to the one across the box, corner to opposite corner and edge middle
     * to opposite edge middle, and returns that handle's top-left screen position as the scale
     * anchor.
     */
    private float[] getMaxDistanceDragPoint(float x, float y) {
        int id = -1;
        switch (currentDragPoint.getId()) {
            case R.id.left_top_drag_point:
                id = R.id.bottom_right_drag_point;
                break;
            case R.id.center_top_drag_point:
                id = R.id.bottom_center_drag_point;
                break;
            case R.id.right_top_drag_point:
                id = R.id.bottom_left_drag_point;
                break;
            case R.id.right_center_drag_point:
                id = R.id.center_left_drag_point;
                break;
            case R.id.center_left_drag_point:
                id = R.id.right_center_drag_point;
                break;
            case R.id.bottom_left_drag_point:
                id = R.id.right_top_drag_point;
                break;
            case R.id.bottom_center_drag_point:
                id = R.id.center_top_drag_point;
                break;
            case R.id.bottom_right_drag_point:
                id = R.id.left_top_drag_point;
                break;
        }

        int[] point = findPointById(id);
        return new float[] {point[0], point[1]};
    }

    /**
     * 当某条边的点坐标落在对角线上且不是最大距离的边点时，算在对角线上移动
     */
    private double distanceScaleEnLarge(float x, float y, float[] maxDragPoint){
        // Measures the distance from the anchor, but a component is zeroed once the pointer passes
        // the anchor on that axis, judged from the side the handle is on. For example, with the
        // top-left handle at (100,100), the anchor at (400,500) and the pointer at (450,120), dax
        // 50 is past the anchor and becomes 0, giving 380.
        float dax = x - maxDragPoint[0];
        float day = y - maxDragPoint[1];

        int[] pointPosition = new int[2];
        currentDragPoint.getLocationOnScreen(pointPosition);

        // The side test reads the maxDistanceDragPoint field, not the maxDragPoint argument; the
        // two match when called from the methods above.
        if(pointPosition[0] > maxDistanceDragPoint[0] ? dax<0 : dax>0){
            dax = 0;
        }

        if(pointPosition[1] > maxDistanceDragPoint[1] ? day<0 : day>0){
            day = 0;
        }

        return Math.sqrt(dax * dax + day * day);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers this view with the hosting context when that context implements IMakerView;
        // other contexts are skipped.
        super.onAttachedToWindow();
        bindViewDataCollection(this);
    }

    private void bindViewDataCollection(View view) {
        if(getContext() instanceof IMakerView){
            IMakerView v = (IMakerView) getContext();
            v.bindViewDataCollection(view);
        }
    }
}
