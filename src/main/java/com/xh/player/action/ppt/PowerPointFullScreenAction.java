/*
 * Carries one full-screen on/off change as a BaseAction, which supplies the page index and the
 * field and flag writers that serializeFields uses.
 */
package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseAction;

public class PowerPointFullScreenAction extends BaseAction {
    private boolean fullScreen;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Leaves fullScreen false until setFullScreen is called.
     */
    public PowerPointFullScreenAction() {
    }

    public PowerPointFullScreenAction(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * After the action value and time: page, full-screen flag.
     */
    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, getPptIndex());
        flag(sb, fullScreen);
    }
}
