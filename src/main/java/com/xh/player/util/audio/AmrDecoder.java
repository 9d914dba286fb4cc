package com.xh.player.util.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.xh.microrecord.constant.AMRConstant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Decodes an AMR file to 16-bit mono PCM with the platform's MediaCodec AMR decoder. The frames
 * are found from their header bytes, so decoding can start at any 20 ms frame.
 */
public class AmrDecoder {

    private static final long CODEC_TIMEOUT_US = 5_000;
    /** Empty polls allowed after the last frame before giving up: about one second. */
    private static final int MAX_EOS_WAITS = 200;

    public interface PcmSink {
        /**
         * pcm holds native-order 16-bit samples between position and limit. Return false to stop.
         */
        boolean onPcm(ByteBuffer pcm);
    }

    private final File file;
    private final boolean wideBand;
    /** Start of each frame, plus the end of the last whole frame. */
    private final int[] frameOffsets;

    /**
     * Throws when the file is missing or not AMR. A cut-off last frame is left out.
     */
    public AmrDecoder(String path) throws IOException {
        file = new File(path);
        byte[] header = AMRConstant.readAmrHeader(file);
        if (header == null) throw new IOException("not an AMR file: " + path);
        wideBand = header.length == AMRConstant.AMR_WB_HEADER.length;
        int[] sizes = wideBand ? AMRConstant.AMR_WB_PACKED_SIZE : AMRConstant.AMR_NB_PACKED_SIZE;
        long length = file.length();
        int[] offsets = new int[(int) Math.max(16, length / 13 + 2)];
        int count = 0;
        long offset = header.length;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            skip(in, header.length);
            int toc;
            while ((toc = in.read()) != -1) {
                int size = sizes[(toc >> 3) & 15];
                if (offset + size > length) break;
                if (count + 1 >= offsets.length) offsets = Arrays.copyOf(offsets, offsets.length * 2);
                offsets[count++] = (int) offset;
                offset += size;
                skip(in, size - 1);
            }
        }
        offsets[count] = (int) offset;
        frameOffsets = Arrays.copyOf(offsets, count + 1);
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() == -1) return;
                skipped = 1;
            }
            count -= skipped;
        }
    }

    public int getFrameCount() {
        return frameOffsets.length - 1;
    }

    public int getSampleRate() {
        return wideBand ? 16000 : 8000;
    }

    /**
     * Feeds the frames from firstFrame to the end through the decoder and hands the PCM to the
     * sink in order. Returns true when the end was reached, false when the sink stopped it.
     */
    public boolean decode(int firstFrame, PcmSink sink) throws IOException {
        String mime = wideBand ? MediaFormat.MIMETYPE_AUDIO_AMR_WB : MediaFormat.MIMETYPE_AUDIO_AMR_NB;
        MediaCodec codec = MediaCodec.createDecoderByType(mime);
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            codec.configure(MediaFormat.createAudioFormat(mime, getSampleRate(), 1), null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int next = Math.max(0, firstFrame);
            boolean inputDone = false;
            int waits = 0;
            byte[] frame = new byte[64];
            while (true) {
                if (!inputDone) {
                    int index = codec.dequeueInputBuffer(CODEC_TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        long timeUs = next * AMRConstant.FRAME_DURATION * 1000L;
                        if (next < getFrameCount()) {
                            int size = frameOffsets[next + 1] - frameOffsets[next];
                            input.seek(frameOffsets[next]);
                            input.readFully(frame, 0, size);
                            buffer.put(frame, 0, size);
                            codec.queueInputBuffer(index, 0, size, timeUs, 0);
                            next++;
                        } else {
                            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
                if (index >= 0) {
                    boolean goOn = true;
                    if (info.size > 0) {
                        ByteBuffer pcm = codec.getOutputBuffer(index);
                        pcm.limit(info.offset + info.size);
                        pcm.position(info.offset);
                        goOn = sink.onPcm(pcm.slice().order(ByteOrder.nativeOrder()));
                    }
                    codec.releaseOutputBuffer(index, false);
                    if (!goOn) return false;
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return true;
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER && inputDone && ++waits > MAX_EOS_WAITS) {
                    return true;
                }
            }
        } finally {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            codec.release();
        }
    }
}
