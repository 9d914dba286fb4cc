package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseAction;

/**
 * Redoes the last undone step on the board. Its one field is the PowerPoint page it was made on.
 */
public class PowerPointRecoveryAction extends BaseAction {

    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, getPptIndex());
    }
}
