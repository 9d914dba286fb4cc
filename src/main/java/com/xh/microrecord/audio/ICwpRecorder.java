package com.xh.microrecord.audio;

import java.io.IOException;

/**
 * Records one take into an AMR file: the header, then one frame per 20 ms. Call order: setUp,
 * setFrameCallBack, init, start, then stop and release.
 */
public interface ICwpRecorder {

    /**
     * audioSource is a MediaRecorder.AudioSource, outputFormat and audioEncoder are the
     * MediaRecorder AMR_NB or AMR_WB constants, bitRate in bit/s.
     */
    void init(int audioSource, int bitRate, int outputFormat, int audioEncoder, String outputFile);

    void setUp(IAudioProvider audioProvider);

    void start() throws IOException;

    /**
     * Returns once the file is complete, so it can be merged at once.
     */
    void stop();

    void release();

    /**
     * The peak sample since the previous call.
     */
    int getMaxAmplitude();

    void setFrameCallBack(FrameCallBack frameCallBack);

    /**
     * Called on the recording thread once per 20 ms frame. Times are the end of the frame within
     * the take: 20, 40, 60 ...
     */
    interface FrameCallBack {
        /**
         * True leaves the frame out of the file; onRecordFrame is then not called for it.
         */
        boolean onSkipFrame(long currentTimeMscSecond);

        /**
         * maxAmplitude is the frame's peak 16-bit sample, 0 to 32767.
         */
        void onRecordFrame(long currentTimeMscSecond, int maxAmplitude);
    }
}
