package com.xh.player.presenter;

/**
 * Whether the course audio is playing (a preview), and at what speed.
 */
public interface IAudioPlayerStatusProvider {

    boolean isPlaying();

    float getPlayerSpeed();
}
