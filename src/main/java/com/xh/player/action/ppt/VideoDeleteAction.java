package com.xh.player.action.ppt;

import com.xh.player.action.base.BaseVideoAction;

/**
 * A video removed from the board.
 */
public class VideoDeleteAction extends BaseVideoAction {
}
