// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack), which no registry serves.
package com.shuyu.gsyvideoplayer.listener;

/**
 * The player's event callbacks; this app only clears them (passes null), so none is declared.
 */
public interface StandardVideoAllCallBack {
}
