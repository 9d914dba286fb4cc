/*
 * A draggable overlay (a RelativeLayout filled from the pull_video_view layout) whose cancel and
 * OK text views report back through a FloatVideoSelectCall, carrying the network video path and
 * title it was built with. Construction inflates the children, measures the video icon and fixes
 * the view at 120 dp wide by 56 dp plus the icon height. A one-finger drag after the first half of
 * the tap timeout moves the view with layout() and stores the result in its FrameLayout margins.
 * Movement is clamped to the bounds given through setScreenWidth and setScreenHeight, so those are
 * called before dragging. The overridden setLayoutParams keeps the layoutParams field current and
 * assumes FrameLayout params.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.xh.common.util.other.Util;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.ui.IMakerView;

public class FloatingVideoView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener {
    public static final String TAG = "FloatingVideoAdView";
    public static final String CLASS_NAME = FloatingVideoView.class.getName();
    private static final int EVENT_DRAG = 0;
    private static final int EVENT_SCALE = 1;
    /**
     * Static, so every newly constructed instance overwrites these offsets of the icon inside the
     * view.
     */
    public static int dragPointLeft;
    public static int dragPointTop;
    int currentEventType = EVENT_DRAG;
    FrameLayout.LayoutParams layoutParams;
    long timeDragActionDown = 0;
    int screenWidth = 0;
    int screenHeight = 0;
    View currentDragPoint = null;
    /**
     * Screen (raw) coordinates of the last handled pointer position; each drag step moves the view
     * by the difference from these.
     */
    int lastX, lastY;
    private int mConvertViewWidth;
    private int mConvertViewHeight;
    private Scroller mScroller;
    private String videoPathOnNet;
    private String videoTitle;
    private FloatVideoSelectCall onFloatVideoSelectCall;

    public FloatingVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FloatingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The only constructor that sets the callback, path and title; the XML constructors leave all
     * three null, so clicks are ignored.
     */
    public FloatingVideoView(Context context, String videoPath, String videoTitle, FloatVideoSelectCall onFloatVideoSelectCall) {
        super(context);
        this.videoPathOnNet = videoPath;
        this.videoTitle = videoTitle;
        this.onFloatVideoSelectCall = onFloatVideoSelectCall;

        initView(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_sel_video:
                if (null != onFloatVideoSelectCall) {
                    onFloatVideoSelectCall.onVideoCancel(this);
                }
                break;
            case R.id.tv_ok_sel_video:
                onVideoSaved(true);
                break;
            default:
                break;
        }
    }

    /**
     * The OK button always passes true; other callers may report false through the same callback.
     */
    public void onVideoSaved(boolean result) {
        if (null != onFloatVideoSelectCall) {
            onFloatVideoSelectCall.onVideoSaved(this, result);
        }
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        // Only shrinks the width, never widens it; the height is not adjusted to screenHeight.
        // layoutParams is non-null here because construction already set it.
        if (this.screenWidth < layoutParams.width) {
            layoutParams.width = this.screenWidth;
            this.setLayoutParams(layoutParams);
        }
    }

    /**
     * 初始化ViewGroup
     */
    public void initView(Context context) {
        // Inflating with this view as root attaches the children and returns this view itself, so
        // the params set below go through the overridden setLayoutParams.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_video_view, this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        TextView cancelButton = layout.findViewById(R.id.tv_cancel_sel_video);
        TextView okButton = layout.findViewById(R.id.tv_ok_sel_video);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Decoded only for its size. At density 2 with a 48 px icon, the view is 240 px wide and
        // 160 px tall, giving dragPointLeft 96 and dragPointTop 112.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_video);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        mConvertViewWidth = Util.dipToPX(context, 120);
        mConvertViewHeight = Util.dipToPX(context, 56) + bitmapHeight;

        dragPointLeft = (mConvertViewWidth - bitmapWidth) / 2;
        dragPointTop = mConvertViewHeight - bitmapHeight;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);

        mScroller = new Scroller(context);

        // Replaces the wrap-content params set above with the fixed computed size.
        initLayoutParams();

    }

    private void initLayoutParams() {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.width = mConvertViewWidth;
        param.height = mConvertViewHeight;
        setLayoutParams(param);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        layoutParams = (FrameLayout.LayoutParams) params;
        super.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Records which child started the gesture. It returns false, so that child still handles
        // the event; ACTION_UP in singlePointTouch restores EVENT_DRAG.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentEventType = EVENT_SCALE;
            currentDragPoint = v;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            ((View) getParent()).scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Re-read because the parent may have replaced the params since the last event.
        layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
// 下面的语句极为重要，如果没有的话，ACTION_MOVE事件将不会触发！！具体请查阅文档
        requestDisallowInterceptTouchEvent(true);
        int pointerCount = event.getPointerCount();
        // Multi-pointer events are consumed; only a lifted pointer updates lastX and lastY to the
        // pointer that stays down. Returning true keeps the rest of the gesture coming here.
        if (pointerCount == 1) {
            singlePointTouch(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // The pointer that stays down is index 1 if index 0 lifted, otherwise index 0.
            // getRawX() - getX() is the screen offset of the view, so a local x of 50 in a view at
            // screen x 200 gives lastX 250.
            int index = event.getActionIndex() == 0 ? 1 : 0;
            lastX = (int) (event.getX(index) + event.getRawX() - event.getX());
            lastY = (int) (event.getY(index) + event.getRawY() - event.getY());
        }
        return true;
    }

    private void singlePointTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                timeDragActionDown = System.currentTimeMillis();
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during the first half of the tap timeout are skipped and lastX and lastY
                // stay at the ACTION_DOWN position, so a tap on a child does not nudge the view.
                if (!isWithinHalfTapTimeout()) {
                    eventDrag(event);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    XHLog.i("FloatingVideoAdView", "singlePointTouch lastX =" + lastX + " lastY=" + lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                resetEventType();
                break;
        }
    }

    private void eventDrag(MotionEvent event) {
        int l = getLeft();
        int r = getRight();
        // Example: screenWidth 1080, width 300, left 900, dx 100 gives l 1000 and r 1300; r is
        // clamped to 1080 and l becomes 780. The clamp uses layoutParams.width, not the measured
        // width.
        int dx = (int) event.getRawX() - lastX;
        l = l + dx;
        r = r + dx;
        // 检查是否到达水平边界
        if (l < 0) {
            l = 0;
            r = l + layoutParams.width;
        }
        if (r > screenWidth) {
            r = screenWidth;
            l = r - layoutParams.width;
        }

        int t = this.getTop();
        int b = this.getBottom();
        int dy = (int) event.getRawY() - lastY;
        t = t + dy;
        b = b + dy;
        // 检查是否到达垂直边界
        if (t < 0) {
            t = 0;
            b = t + layoutParams.height;
        }
        if (b > screenHeight) {
            b = screenHeight;
            t = b - layoutParams.height;
        }
        this.layout(l, t, r, b);
        // layout() alone is undone by the next layout pass; storing the position in the margins
        // lets the FrameLayout parent keep it.
        layoutParams.leftMargin = getLeft();
        layoutParams.topMargin = getTop();
    }

    private void resetEventType() {
        switch (currentEventType) {
            case EVENT_SCALE:
                currentEventType = EVENT_DRAG;
                break;
        }
    }

    private boolean isWithinHalfTapTimeout() {
        // Integer division halves the platform tap timeout; the result is true while less than
        // that many milliseconds have passed since ACTION_DOWN.
        return System.currentTimeMillis() - timeDragActionDown < ViewConfiguration.getTapTimeout() / 2;
    }

    public String getVideoPathOnNet() {
        return videoPathOnNet;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindViewDataCollection(this);
    }

    private void bindViewDataCollection(View mStaticService) {
        // Registration only happens when the view is attached to a window whose context is an
        // IMakerView.
        if (getContext() instanceof IMakerView) {
            ((IMakerView) getContext()).bindViewDataCollection(mStaticService);
        }
    }

    /**
     * Each callback receives the view itself, so the handler can read its path and title or remove
     * it.
     */
    public interface FloatVideoSelectCall {
        void onVideoCancel(FloatingVideoView floatingVideoView);

        void onVideoSaved(FloatingVideoView floatingVideoView, boolean result);
    }
}
