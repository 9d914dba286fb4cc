/*
 * Records one take from an IAudioProvider into an AMR file. start() configures a MediaCodec AMR
 * encoder, opens the file, writes the header and opens the provider, then starts a thread that
 * runs record(). That thread reads whole frames, measures their peak, asks the callback whether to
 * skip each one, encodes the rest and reports them. stop() clears the recording flag and joins the
 * thread, which sends end of stream, drains the encoder and closes everything. maxAmplitude is
 * written by the recording thread and read and reset by getMaxAmplitude on the caller's thread.
 */
package com.xh.microrecord.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import com.xh.microrecord.constant.AMRConstant;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records AMR from an IAudioProvider: PCM is read 20 ms at a time, encoded by the platform's
 * MediaCodec AMR encoder (audio/amr-wb at 16 kHz, or audio/3gpp, AMR-NB, at 8 kHz) and written
 * after the AMR header. Each frame is offered to the FrameCallBack with its peak.
 */
public class CwpAudioRecorder implements ICwpRecorder {

    private static final String TAG = "CwpAudioRecorder";
    /**
     * Dequeue timeout of 10 ms; it is used for input buffers and for output polls while draining
     * the end of stream.
     */
    private static final long CODEC_TIMEOUT_US = 10_000;
    /** Empty polls allowed while waiting for the end of stream: about one second. */
    private static final int MAX_EOS_WAITS = 100;

    private IAudioProvider audioProvider;
    private FrameCallBack frameCallBack;
    private int audioSource;
    private int bitRate;
    /**
     * Replaced by init: any encoder other than AMR_NB selects wide band.
     */
    private boolean wideBand = true;
    private String outputFile;

    private MediaCodec codec;
    private OutputStream output;
    private Thread recordThread;
    private volatile boolean recording;
    private volatile int maxAmplitude;
    /**
     * Reused for every dequeueOutputBuffer call; only the recording thread touches it.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    @Override
    public void init(int audioSource, int bitRate, int outputFormat, int audioEncoder, String outputFile) {
        this.audioSource = audioSource;
        this.bitRate = bitRate;
        this.wideBand = audioEncoder != MediaRecorder.AudioEncoder.AMR_NB;
        this.outputFile = outputFile;
    }

    @Override
    public void setUp(IAudioProvider audioProvider) {
        this.audioProvider = audioProvider;
    }

    @Override
    public void setFrameCallBack(FrameCallBack frameCallBack) {
        this.frameCallBack = frameCallBack;
    }

    @Override
    public void start() throws IOException {
        int sampleRate = wideBand ? 16000 : 8000;
        // The division runs first and is exact for both rates; if FRAME_DURATION is 20, wide band
        // gives 16000 / 1000 * 20 = 320 samples.
        int frameSamples = sampleRate / 1000 * AMRConstant.FRAME_DURATION;
        String mime = wideBand ? MediaFormat.MIMETYPE_AUDIO_AMR_WB : MediaFormat.MIMETYPE_AUDIO_AMR_NB;
        MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // The PCM is 16-bit, so two bytes per sample, for example 320 samples give 640 bytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, frameSamples * 2);
        try {
            codec = MediaCodec.createEncoderByType(mime);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            output.write(wideBand ? AMRConstant.AMR_WB_HEADER : AMRConstant.AMR_NB_HEADER);
            audioProvider.open(audioSource, sampleRate);
        } catch (IOException | RuntimeException e) {
            // If any step fails, whatever encoder or file was already opened is closed before the
            // exception is rethrown, and no thread is started.
            closeEncoderAndFile();
            throw e;
        }
        // Set before the thread starts so its loop runs at least one check with the flag true.
        recording = true;
        recordThread = new Thread(() -> record(frameSamples), TAG);
        recordThread.start();
    }

    /**
     * The recording thread. It ends when stop() is called or the source ends, then drains the
     * encoder and closes the file.
     */
    private void record(int frameSamples) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        short[] pcm = new short[frameSamples];
        long takeMs = 0;
        try {
            // Breaking to the label leaves a partly filled frame unencoded when the source ends or
            // stop() is called mid-frame; control goes straight to the end-of-stream step.
            out:
            while (recording) {
                int filled = 0;
                while (filled < frameSamples) {
                    int read = audioProvider.read(pcm, filled, frameSamples - filled);
                    if (read <= 0 || !recording) break out;
                    filled += read;
                }
                // Advanced before the skip check, so skipped frames still move the time on: the
                // first frame is FRAME_DURATION, the next twice that.
                takeMs += AMRConstant.FRAME_DURATION;
                int peak = 0;
                for (short sample : pcm) {
                    peak = Math.max(peak, Math.abs((int) sample));
                }
                // Math.abs of -32768 gives 32768, so the peak is clamped to 32767.
                peak = Math.min(peak, Short.MAX_VALUE);
                maxAmplitude = Math.max(maxAmplitude, peak);
                // A local copy keeps the skip and record calls on the same callback if
                // setFrameCallBack runs meanwhile.
                FrameCallBack callBack = frameCallBack;
                // A skipped frame still counts towards maxAmplitude but is neither encoded nor
                // reported.
                if (callBack != null && callBack.onSkipFrame(takeMs)) continue;
                encode(pcm, takeMs, 0);
                if (callBack != null) callBack.onRecordFrame(takeMs, peak);
            }
            encode(null, takeMs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            audioProvider.close();
            closeEncoderAndFile();
        }
    }

    /**
     * Queues one frame of PCM (or the end of stream when pcm is null) and writes what the encoder
     * has ready; at the end of stream, everything up to the end.
     */
    private void encode(short[] pcm, long takeMs, int flags) throws IOException {
        int index;
        // While no input buffer is free, ready output is written out without waiting to make room.
        while ((index = codec.dequeueInputBuffer(CODEC_TIMEOUT_US)) < 0) {
            drain(false);
        }
        ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        int size = 0;
        if (pcm != null) {
            // After clear() the short view starts at position 0; samples go in native byte order.
            input.order(ByteOrder.nativeOrder()).asShortBuffer().put(pcm);
            size = pcm.length * 2;
        }
        // Presentation time in microseconds: a frame ending at 40 ms is queued at 40000.
        codec.queueInputBuffer(index, 0, size, takeMs * 1000, flags);
        drain(flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    private void drain(boolean untilEndOfStream) throws IOException {
        int waits = 0;
        while (true) {
            // Outside the end of stream the poll does not wait and stops at the first empty
            // answer.
            int index = codec.dequeueOutputBuffer(bufferInfo, untilEndOfStream ? CODEC_TIMEOUT_US : 0);
            if (index >= 0) {
                ByteBuffer frame = codec.getOutputBuffer(index);
                // Empty and codec-config buffers are released without writing, so the file holds
                // only the header and encoded frames.
                if (bufferInfo.size > 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    byte[] data = new byte[bufferInfo.size];
                    frame.position(bufferInfo.offset);
                    frame.get(data);
                    output.write(data);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Waiting for the end of stream gives up on the 101st empty poll; other negative
                // results loop again without counting.
                if (!untilEndOfStream || ++waits > MAX_EOS_WAITS) return;
            }
        }
    }

    private void closeEncoderAndFile() {
        if (codec != null) {
            try {
                // stop() throws IllegalStateException when the codec was never started, for
                // example after a failed configure; catching it lets release() still run.
                codec.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "encoder stop", e);
            }
            codec.release();
            // Nulling the fields makes a second call a no-op.
            codec = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Log.e(TAG, "closing " + outputFile, e);
            }
            output = null;
        }
    }

    @Override
    public void stop() {
        recording = false;
        Thread thread = recordThread;
        recordThread = null;
        // The join makes stop() return only after the thread has drained and closed the file;
        // skipping it on the recording thread avoids joining itself when called from a callback.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and stop() returns without waiting for the
                // thread.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void release() {
        stop();
    }

    @Override
    public int getMaxAmplitude() {
        int amplitude = maxAmplitude;
        // Reset so each call returns the peak since the previous call; 0 when no frame came in
        // between.
        maxAmplitude = 0;
        return amplitude;
    }
}
