/*
 * Helpers for views. They bind click listeners to children, measure a view without limits, check
 * for the main thread, and add children ordered by a ViewLevel tag.
 */
package com.zalnerex.cwpmaker.utils;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zalnerex.cwpmaker.R;

/**
 * view相关的功能
 */

public class ViewUtil {

    /**
     * Recurses into nested groups and attaches the listener only to leaf views that have an id.
     * The groups themselves get no listener.
     */
    public static void bindChildrenClick(ViewGroup parent,View.OnClickListener listener){
        for(int i = 0;i < parent.getChildCount();i++){
            View child = parent.getChildAt(i);
            if(child instanceof ViewGroup){
                bindChildrenClick((ViewGroup) child,listener);
            }else{
                if(child.getId() != View.NO_ID) {
                    child.setOnClickListener(listener);
                }
            }
        }

    }

    /**
     * Every id must resolve under parent, since the result of findViewById is used without a
     * check.
     */
    public static void bindClick(int[] ids,ViewGroup parent,View.OnClickListener listener){
        for(int id:ids){
            View child = parent.findViewById(id);
            child.setOnClickListener(listener);
        }
    }


    /**
     * UNSPECIFIED specs with size 0 let the view report its preferred size through
     * getMeasuredWidth and getMeasuredHeight.
     */
    public static  void measureView(View v){
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        v.measure(w, h);
    }

    public static boolean checkMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * The insert index is the number of existing children whose level is at or below the new one.
     * With children NONE, LOW and HIGH, adding MEDIUM gives index 2, just before HIGH.
     */
    public static void addView(ViewGroup parent,View child,ViewLevel level){
        int childIndex = 0;
        int childSize = parent.getChildCount();
        int levelValue = level.level;
        for(int i = 0;i < childSize;i++){
            View childAtIndex = parent.getChildAt(i);
            ViewLevel childLevel = ViewLevel.NONE;
            Object obj = childAtIndex.getTag(R.id.view_level);
            // Children without a ViewLevel tag count as NONE (0), so a new child is always placed
            // above them.
            if(obj != null && obj instanceof ViewLevel){
                childLevel = (ViewLevel) obj;
            }
            int childLevelValue = childLevel.level;
            if(childLevelValue <= levelValue){
                childIndex++;
            }
        }
        // Tags the child so that later addView calls can rank it.
        child.setTag(R.id.view_level,level);
        Log.d("ViewUtil", "addView: childSize = "+childSize+" curIndex = "+childIndex);
        parent.addView(child, childIndex);
    }

    /**
     * A null child or a view without a ViewGroup parent is left unchanged.
     */
    public static void removeFromParent(View child){
        if(child == null){
            return;
        }
        ViewParent parent = child.getParent();
        if(parent instanceof ViewGroup){
            ((ViewGroup) parent).removeView(child);
        }
    }


    public enum ViewLevel{
        /**
         * Only the numeric level affects ordering. Equal levels keep their insertion order,
         * because a new child goes after every child with an equal level.
         */
        NONE(0),LOW(1),MEDIUM(100),HIGH(1000),VERY_HIGH(1001);
        ViewLevel(int level){this.level = level;}
        int level;
    }
}
