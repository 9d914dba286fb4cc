/*
 * Decides which MotionEvents a drawing view should ignore, based only on the masked action.
 */
package com.zalnerex.cwpmaker.utils;

import android.view.MotionEvent;

public class PenEventFilter {


    /**
     * 返回 true 表示该事件需要被过滤（非主笔的落、移动、起、取消事件）
     */
    public static boolean filterEvent(MotionEvent event){
        // Starts as true, so every action not listed below (for example, another pointer going
        // down or up) is filtered.
        boolean result = true;
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN://主笔落
                result = false;
                break;
            case MotionEvent.ACTION_MOVE://主改写笔移动
                result = false;
                break;
            case MotionEvent.ACTION_UP://主笔起
                result = false;
                break;
            case MotionEvent.ACTION_CANCEL://主笔脱离显示层
                result = false;
                break;
        }
        return result;
    }
}
