package com.xh.player.util.audio;

/**
 * Turns a peak 16-bit sample into a wave height from 0 to 90: its level in dB, 20 * log10(peak),
 * where full scale (32767) is about 90 dB.
 */
public class AmplitudeCalculator {

    private static final int MAX_VALUE = 90;

    /**
     * index is the wave sample the value is for; the height depends on the peak alone.
     */
    public int calculateAmplitude(double maxAmplitude, int index) {
        if (maxAmplitude <= 1) return 0;
        double db = 20 * Math.log10(maxAmplitude);
        return (int) Math.max(0, Math.min(MAX_VALUE, Math.round(db)));
    }
}
