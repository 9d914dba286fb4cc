package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseAction;

/**
 * Undoes the last step on the board. Its one field is the PowerPoint page it was made on.
 */
public class PowerPointRevokeAction extends BaseAction {

    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, getPptIndex());
    }
}
