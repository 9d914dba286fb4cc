package com.xh.handwriting;

/**
 * The Maker's name for com.xh.player.base.IHandWritingViewChangeListener.
 */
public interface IHandWritingViewChangeListener extends com.xh.player.base.IHandWritingViewChangeListener {
}
