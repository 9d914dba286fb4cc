/*
 * Lifecycle: open builds and starts a mono 16-bit recorder, read pulls samples, and close stops
 * and releases it. The field is null before a successful open and after close, so read returns -1
 * at those times.
 */
package com.xh.microrecord.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.IOException;

/**
 * PCM from the device's microphone through android.media.AudioRecord.
 */
public class AudioRecordProvider implements IAudioProvider {

    private AudioRecord audioRecord;

    @Override
    public void open(int audioSource, int sampleRate) throws IOException {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // At least 200 ms, so a late reader does not lose samples.
        int bufferSize = Math.max(minBufferSize, sampleRate * 2 / 5);
        // bufferSize is in bytes: at 16000 Hz, 16000 * 2 / 5 = 6400 bytes, which is 3200 samples
        // or 200 ms.
        AudioRecord record = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Failed starts are released before the throw, so the field keeps its earlier value.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("AudioRecord not initialised");
        }
        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            throw new IOException("AudioRecord did not start, the microphone may be busy");
        }
        audioRecord = record;
    }

    @Override
    public int read(short[] buffer, int offset, int length) {
        // The field is copied once so the null check and the read use the same object.
        AudioRecord record = audioRecord;
        return record == null ? -1 : record.read(buffer, offset, length);
    }

    @Override
    public void close() {
        // Clearing the field first makes a second close a no-op; an IllegalStateException from
        // stop is only logged, so release still runs.
        AudioRecord record = audioRecord;
        audioRecord = null;
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            record.release();
        }
    }
}
