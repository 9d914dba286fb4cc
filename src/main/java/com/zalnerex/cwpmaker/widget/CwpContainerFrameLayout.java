/*
 * Acts as the main-page container. Adds through its three addView overloads and removals through
 * removeView and removeViewAt are reported to an OnChildChangeCall. Floating video and picture
 * children get the container's width and height when they are added and again on every resize.
 * Helpers find or remove children by exact runtime class name, by the absolute-path or
 * add-video-time view tags, or by being a plain ImageView. A touch-down first asks the save-tool
 * callback to close, then dispatches as usual.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.ui.impl.SaveToolView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页容器的FrameLayout
 */

public class CwpContainerFrameLayout extends FrameLayout {
    private static final String TAG = "CwpContainerFrameLayout";

    /**
     * Stays null until setChildChangeCall is called; onChildChange then does nothing.
     */
    OnChildChangeCall childChangeCall;

    private SaveToolView.CloseSaveToolViewCall closeSaveToolViewCall;

    private void onChildChange() {
        if (childChangeCall != null) {
            childChangeCall.onChildChange();
        }
    }

    /**
     * onViewAdded only sizes a child when it joins, so this pass keeps every floating child in
     * step with later size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            setFloatViewScreenHeightWidth(childAt);
        }
    }

    /**
     * Children of any other type are left untouched.
     */
    private void setFloatViewScreenHeightWidth(View view) {
        if (view instanceof FloatingVideoView) {
            FloatingVideoView videoView = (FloatingVideoView) view;
            videoView.setScreenHeight(getHeight());
            videoView.setScreenWidth(getWidth());
        }
        if (view instanceof FloatingPictureView) {
            FloatingPictureView picView = (FloatingPictureView) view;
            picView.setScreenHeight(getHeight());
            picView.setScreenWidth(getWidth());
        }
    }

    public void setChildChangeCall(OnChildChangeCall childChangeCall) {
        this.childChangeCall = childChangeCall;
    }

    public CwpContainerFrameLayout(Context context) {
        super(context);
    }

    public CwpContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CwpContainerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnChildChangeCall {
        void onChildChange();
    }

    @Override
    public void addView(View child) {
        // super.addView(child, -1) runs ViewGroup's own version, not this class's addView(View,
        // int), so the listener fires once rather than twice. An index of -1 appends the child at
        // the end.
        super.addView(child, -1);
        onChildChange();
    }

    @Override
    public void onViewAdded(View child) {
        // ViewGroup calls this for every added child, whichever add path was used. Floating views
        // are sized even when added through an overload not overridden here. The size can be 0
        // before the first layout, and onSizeChanged corrects it later.
        super.onViewAdded(child);
        setFloatViewScreenHeightWidth(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        onChildChange();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        onChildChange();
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        onChildChange();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        onChildChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Unlike the remove methods above, this does not call onChildChange.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    /**
     * 移除全部的浮动View
     */
    public void removeAllFloatView() {
        // Matches are collected first and removed afterwards, because removing inside the index
        // loop would shift later children and skip some.
        List<View> childs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((child instanceof FloatingPictureView) || "FloatingPicAdView".equals(child.getTag())) {
                childs.add(child);
            }
            if ((child instanceof FloatingVideoView) || "FloatingVideoAdView".equals(child.getTag())) {
                childs.add(child);
            }
        }
        for (int i = 0; i < childs.size(); i++) {
            removeView(childs.get(i));
        }
        childs.clear();
    }

    /**
     * Compares the exact runtime class name, so a subclass of the named view does not count.
     */
    public boolean hasChildByClass(String className) {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each matching child goes through removeView(View), so the listener fires once per removed
     * child. The path tag is cast to String, so a tag of another type under that key would throw.
     */
    public void removeView(String absolutePath) {
        List<View> childs = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            String tag = (String) child.getTag(R.id.floatViewAbsolutePathTagKey);

            if (tag != null && tag.equals(absolutePath)) {
                childs.add(child);
            }
        }
        for (int i = 0; i < childs.size(); i++) {
            removeView(childs.get(i));
        }
    }

    public boolean videoHadAdded(long timeStamp) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            Object tag = view.getTag(R.id.addVideoTime);
            if (tag != null && view instanceof ImageView) {
                // The add-video-time tag must be a Long; the (long) cast unboxes it. Only
                // ImageView children are checked.
                if (timeStamp == (long) tag) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean picHadAdded(String url) {
        // An early return is needed because url.equals would throw on null.
        if (url == null) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView && url.equals(view.getTag(R.id.floatViewAbsolutePathTagKey))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 查询是否有浮动图片
     */
    public boolean isHasFloatPicOnLayoutMain() {
        return hasChildByClass(FloatingPictureView.CLASS_NAME);
    }

    /**
     * 查询是否有浮动视频
     */
    public boolean isHasFloatVideoOnLayoutMain() {
        return hasChildByClass(FloatingVideoView.CLASS_NAME);
    }

    /**
     * 查询是否有浮动容器
     */
    public boolean isHasFloatingContainerOnLayoutMain() {
        return hasChildByClass(FloatingContainer.CLASS_NAME);
    }


    /**
     * 查询是否有浮动过的View
     */
    public boolean isHasFloatViewOnLayoutMain() {
        return isHasFloatVideoOnLayoutMain() || isHasFloatPicOnLayoutMain() || isHasFloatingContainerOnLayoutMain();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {//按下时关闭保存工具栏
        // Without a closeSaveToolViewCall there is nothing to close. The event is still
        // dispatched to the children as usual.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && closeSaveToolViewCall != null) {
            closeSaveToolViewCall.closeSaveTool();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Removes the background pictures: the plain ImageView children (ReMakerActivity adds them
     * under the board); floating views are other classes and stay.
     */
    public void removeImageChild() {
        List<View> childs = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This is an exact class test, not instanceof, so a child whose class extends
            // ImageView is kept.
            if (child.getClass() == ImageView.class) {
                childs.add(child);
            }
        }
        for (View child : childs) {
            removeView(child);
        }
    }

    public void setCloseSaveToolViewCall(SaveToolView.CloseSaveToolViewCall closeSaveToolViewCall) {
        this.closeSaveToolViewCall = closeSaveToolViewCall;
    }
}
