/*
 * A FrameLayout that holds floating views and reports changes to its children through an optional
 * OnChildChangeCall. Each overridden single-view add or remove notifies once, after the framework
 * has made the change. Removals done through removeAllViews, or adds through the three-argument
 * addView, do not notify. Touch gestures are accepted only when they start on a child. The
 * remaining methods scan children by exact class name, by string tag, or by tags stored under
 * resource ids holding an absolute path or an added-video time.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xh.player.widget.CwpFloatingVideoView;
import com.zalnerex.cwpmaker.R;

import java.util.ArrayList;
import java.util.List;

public class ViewContainerFrameLayout extends FrameLayout {
    private static final String TAG = "CwpContainerFrameLayout";

    /**
     * Null means changes are made silently.
     */
    OnChildChangeCall childChangeCall;

    private void onChildChange(){
        if (childChangeCall != null){
            childChangeCall.onChildChange();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setChildChangeCall(OnChildChangeCall childChangeCall) {
        this.childChangeCall = childChangeCall;
    }

    public ViewContainerFrameLayout(Context context) {
        super(context);
    }

    public ViewContainerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewContainerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        // ViewGroup.addView(View) forwards virtually to addView(View, int), which this class
        // overrides to notify. Calling the super two-argument form directly, with -1 to append,
        // keeps the listener from firing twice.
        super.addView(child, -1);
        onChildChange();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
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
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getHitRect gives each child's bounds in this view's content coordinates, so the touch
        // point is shifted by the scroll offset. For example, a touch at y=50 with scrollY=100 is
        // tested at y=150.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
            int x = (int) (event.getX() + getScrollX());
            int y = (int) (event.getY() + getScrollY());
            boolean can = false;
            Rect rect = new Rect();
            for (int i = 0;i<getChildCount();i++){
                View touchView = getChildAt(i);
                touchView.getHitRect(rect);
                if (rect.contains(x,y)){
                    can = true;
                    break;
                }
            }
            // Declining ACTION_DOWN makes the whole gesture skip this layout, so taps on empty
            // space reach whatever lies underneath. A gesture that starts on a child goes through
            // normal dispatch.
            if (!can){
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Debug logging of the child class names only; layout is not affected.
        for (int i = 0;i < getChildCount();i++){
            Log.d(TAG,getChildAt(i).getClass().getName());
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    /***
     * 移除页面上所有的浮动图片和视频图标
     */
    public void removeAllFloatView(){
        // Matches are collected first and removed afterwards, because removing during the index
        // loop would shift the later children and skip some of them. A child qualifies by its
        // class or by a plain string tag.
        List<View> floatPicViews = new ArrayList<>();
        for (int i = 0;i < getChildCount(); i++){
            View view = getChildAt(i);
            if (view instanceof FloatingPictureView || "FloatingPicAdView".equals(view.getTag())){
                floatPicViews.add(view);
            }
            if (view instanceof FloatingVideoView || "FloatingVideoAdView".equals(view.getTag())){
                floatPicViews.add(view);
            }
        }

        // Each removal goes through the notifying removeView, so the listener fires once per
        // removed view.
        for (int i = 0;i < floatPicViews.size();i++){
            removeView(floatPicViews.get(i));
        }

        floatPicViews.clear();
    }

    /***
     * 这一页是不是有某个子项
     * @param className 子项的类名
     * @return true or false
     */
    public boolean hasChildByClass(String className){
        // Compares fully qualified names exactly, so a subclass of the named class does not match.
        for (int i = 0;i<getChildCount();i++){
            View view = getChildAt(i);
            if (view.getClass().getName().equals(className)){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Overload keyed by the absolute-path tag. Children without that tag are skipped, and every
     * child whose path matches is removed, each removal notifying once.
     */
    public void removeView(String localPath){
        List<View> removeList = new ArrayList<>();
        // Caching the count is valid because nothing is removed until after this loop.
        int childCount = getChildCount();
        for (int i = 0;i<childCount;i++){
            View view = getChildAt(i);
            String viewLocalPath = (String) view.getTag(R.id.floatViewAbsolutePathTagKey);
            if (viewLocalPath != null && viewLocalPath.equals(localPath)){
                removeList.add(view);
            }
        }
        for (int i = 0;i<removeList.size();i++){
            removeView(removeList.get(i));
        }
    }

    /***
     * 该视频是否已经插入
     * @param dbId 视频的添加时间
     * @return true or false
     */
    public boolean videoHadAdded(long dbId){
        // Only ImageView children that carry an addVideoTime tag are checked. The tag is unboxed
        // as a long, so it must have been stored as a Long. A tag of 42L matches a dbId of 42.
        for (int i = 0;i<getChildCount();i++){
            View view = getChildAt(i);
            Object tag = view.getTag(R.id.addVideoTime);
            if (tag != null && view instanceof ImageView){
                long time = (long) tag;
                if (dbId == time){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean picHadAdded(String absolutePicPath){
        // A null path never matches. Otherwise the loop stops at the first ImageView whose path
        // tag equals the argument.
        if (absolutePicPath == null){
            return false;
        }
        boolean has = false;
        for (int i = 0;i < getChildCount();i++){
            View view = getChildAt(i);
            if (view instanceof ImageView){
                Object path = view.getTag(R.id.floatViewAbsolutePathTagKey);
                if (absolutePicPath.equals(path)){
                    has = true;
                    break;
                }
            }
        }
        return has;
    }


    /***
     * 判断主界面是否有图片图标
     * @return true or false
     */
    public boolean isHasFloatPicOnLayoutMain(){
        return hasChildByClass(FloatingPictureView.CLASS_NAME);
    }

    /***
     * 判断主界面是否有视频图标
     * @return true or false
     */
    public boolean isHasFloatVideoOnLayoutMain(){
        return hasChildByClass(FloatingVideoView.CLASS_NAME);
    }

    /***
     * 判断主界面是否有便签图标
     * @return true or false
     */
    public boolean isHasFloatingContainerOnLayoutMain(){
        return hasChildByClass(FloatingContainer.CLASS_NAME);
    }

    public boolean isHasFloatInsertVideoOnLayoutMain(){
        return hasChildByClass(CwpFloatingVideoView.class.getName());
    }


    /***
     * 页面上是否有任何的浮动图标
     * @return true or false
     */
    public boolean isHasFloatViewOnLayoutMain(){
        // The checks short-circuit in this order: video, picture, container, inserted video. The
        // scan stops at the first one found.
        boolean b = isHasFloatVideoOnLayoutMain() || isHasFloatPicOnLayoutMain() ||
                isHasFloatingContainerOnLayoutMain() ||
                isHasFloatInsertVideoOnLayoutMain();
        return b;
    }


    public static interface OnChildChangeCall{
        void onChildChange();
    }
}
