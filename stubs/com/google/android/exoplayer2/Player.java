// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2.Player), which no registry serves: only the members this app uses.
package com.google.android.exoplayer2;

/**
 * A media player whose state changes reach its listeners.
 */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * The 2.8-2.11 listener; every method has an empty default.
     */
    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /**
     * In ms.
     */
    long getCurrentPosition();

    /**
     * In ms; 0 while unknown.
     */
    long getDuration();
}
