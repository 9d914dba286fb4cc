package com.xh.microrecord.audio;

import java.io.IOException;

/**
 * Where a recorder takes its PCM from: 16-bit mono samples at the rate asked for.
 */
public interface IAudioProvider {

    /**
     * Starts capture. Throws when the source can't be opened, for example a busy microphone.
     */
    void open(int audioSource, int sampleRate) throws IOException;

    /**
     * Blocks until samples are there; returns the count read, or 0 or less when the source has
     * ended or failed.
     */
    int read(short[] buffer, int offset, int length);

    void close();
}
