// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2.Timeline), which no registry serves: only the members this app uses.
package com.google.android.exoplayer2;

/**
 * The media structure a player reports; this stand-in plays single files, which carry nothing more.
 */
public abstract class Timeline {

    public static final Timeline EMPTY = new Timeline() {
    };
}
