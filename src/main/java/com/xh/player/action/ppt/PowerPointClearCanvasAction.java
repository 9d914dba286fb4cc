package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseAction;

/**
 * Clears the board's writing. Its one field is the PowerPoint page it was made on.
 */
public class PowerPointClearCanvasAction extends BaseAction {

    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, getPptIndex());
    }
}
