package com.zalnerex.cwpmaker.utils;

import android.util.Log;

import com.xh.player.util.audio.AmplitudeCalculator;
import com.xh.player.util.audio.AmrDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds a course's wave from its AMR file: the audio is decoded and every 40 ms of it gives one
 * 0-90 value (its peak through AmplitudeCalculator), as MediaRecorderManager reports while
 * recording. Decoding runs on its own thread; the callbacks come from there.
 */
public class AmrWaveDecoder {

    private static final String TAG = "AmrWaveDecoder";
    private static final int WAVE_SAMPLE_MS = 40;

    public interface AmrWaveDecodeCallBack {
        /**
         * Percent of the file decoded, 0 to 100.
         */
        void onDecodeProgress(int progress);

        /**
         * The wave, one value per 40 ms; when the file can't be read, what was decoded before.
         */
        void onDecodeComplete(List<Integer> list);
    }

    private volatile AmrWaveDecodeCallBack callBack;
    private volatile Thread decodeThread;

    public void setAmrWaveDecodeCallBack(AmrWaveDecodeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Starts decoding path; a decode already running is stopped first.
     */
    public void decodeAmr(String path) {
        stop();
        Thread thread = new Thread(() -> decode(path), TAG);
        decodeThread = thread;
        thread.start();
    }

    /**
     * Ends a running decode without a completion call.
     */
    public void stop() {
        decodeThread = null;
    }

    private void decode(String path) {
        Thread self = Thread.currentThread();
        List<Integer> wave = new ArrayList<>();
        try {
            AmrDecoder decoder = new AmrDecoder(path);
            int samplesPerValue = decoder.getSampleRate() * WAVE_SAMPLE_MS / 1000;
            int frameCount = Math.max(1, decoder.getFrameCount());
            AmplitudeCalculator calculator = new AmplitudeCalculator();
            // [samples in the current 40 ms, their peak, last progress reported]
            int[] state = {0, 0, -1};
            boolean ended = decoder.decode(0, pcm -> {
                while (pcm.remaining() >= 2) {
                    state[1] = Math.max(state[1], Math.abs((int) pcm.getShort()));
                    if (++state[0] == samplesPerValue) {
                        wave.add(calculator.calculateAmplitude(Math.min(state[1], Short.MAX_VALUE), wave.size()));
                        state[0] = 0;
                        state[1] = 0;
                    }
                }
                int progress = Math.min(100, wave.size() * 2 * 100 / frameCount);
                AmrWaveDecodeCallBack current = callBack;
                if (progress != state[2] && current != null && decodeThread == self) {
                    state[2] = progress;
                    current.onDecodeProgress(progress);
                }
                return decodeThread == self;
            });
            if (!ended) return;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't decode " + path, e);
        }
        AmrWaveDecodeCallBack current = callBack;
        if (decodeThread == self && current != null) {
            current.onDecodeComplete(wave);
        }
    }
}
