/*
 * Orders actions by getTime and breaks ties by getMscSecondTime. The exception is two actions with
 * the same time and the same non-null picture path: there a WM_DELETE_PICTURES action always sorts
 * after the other one.
 */
package com.zalnerex.cwpmaker.utils;

import com.zalnerex.cwpmaker.bean.Action;
import com.xh.player.model.MouseAction;

import java.util.Comparator;

/**
 * 按照时间排序
 */
public class ActionSortByTime implements Comparator<Action> {
    @Override
    public int compare(Action lhs, Action rhs) {
        if (lhs.getTime() == rhs.getTime()) {
            String lhsPicPath = lhs.getPicPath();
            if (lhsPicPath != null && lhsPicPath.equals(rhs.getPicPath())) {
                boolean lhsDelete = lhs.getAction().equals(MouseAction.WM_DELETE_PICTURES);
                if (lhsDelete != rhs.getAction().equals(MouseAction.WM_DELETE_PICTURES)) {
                    // Putting the delete last keeps a picture's other same-time action ahead of
                    // its removal.
                    return lhsDelete ? 1 : -1;
                }
            }
            return (int) (lhs.getMscSecondTime() - rhs.getMscSecondTime());
        } else {
            return (int) (lhs.getTime() - rhs.getTime());
        }
    }
}
