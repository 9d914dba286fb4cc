package com.xh.microrecord.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a course's wave (one 0-90 value per 40 ms) and writes it in short form for the
 * audioAmplitude file: one average per second, comma separated.
 */
public class AudioAmplitudeRecorder {

    /** 25 samples of 40 ms make one second. */
    private static final int SAMPLES_PER_VALUE = 25;

    private final List<Integer> amplitudes = new ArrayList<>();

    /**
     * Replaces the values kept with the given wave.
     */
    public void recordAmplitude(List<Integer> amplitudeList) {
        amplitudes.clear();
        if (amplitudeList != null) amplitudes.addAll(amplitudeList);
    }

    /**
     * Appends the average of every second (the last one may be shorter), e.g. "12,40,33".
     */
    public void calculateAvgAndSerialize(StringBuilder builder) {
        for (int start = 0; start < amplitudes.size(); start += SAMPLES_PER_VALUE) {
            int end = Math.min(start + SAMPLES_PER_VALUE, amplitudes.size());
            int sum = 0;
            for (int i = start; i < end; i++) {
                sum += amplitudes.get(i);
            }
            if (start > 0) builder.append(',');
            builder.append(Math.round(sum / (float) (end - start)));
        }
    }
}
