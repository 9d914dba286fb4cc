package com.xh.microrecord.constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An AMR file is a header ("#!AMR\n" for AMR-NB, "#!AMR-WB\n" for AMR-WB) followed by 20 ms
 * frames. Each frame starts with a byte whose bits 3-6 give the frame type, and the packed size
 * tables give the frame's length from that type, header byte included.
 */
public class AMRConstant {
    /** 每帧0.02秒 */
    public static final int FRAME_DURATION = 20;

    /** 音频文件头的长度，AMR宽带文件头长度为9 */
    public static final byte FRAME_HEADER_LENGTH_WB = '\t';

    public static final byte[] AMR_NB_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] AMR_WB_HEADER = "#!AMR-WB\n".getBytes(StandardCharsets.US_ASCII);

    /**
     * Frame sizes by frame type. Types without speech data (reserved, lost, no data) are the
     * header byte alone, so no size is 0 and a frame walk always moves on.
     */
    public static final int[] AMR_NB_PACKED_SIZE = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
    public static final int[] AMR_WB_PACKED_SIZE = {18, 24, 33, 37, 41, 47, 51, 59, 61, 6, 1, 1, 1, 1, 1, 1};

    /**
     * 1 for an AMR-NB file, 2 for AMR-WB (the codes of setFormat), -1 when the file is missing or
     * not AMR.
     */
    public static int readHeader(File file) {
        byte[] header = readAmrHeader(file);
        if (header == null) return -1;
        return header.length == AMR_NB_HEADER.length ? 1 : 2;
    }

    /**
     * The file's 6- or 9-byte header, or null when the file does not start with one.
     */
    public static byte[] readAmrHeader(File file) {
        byte[] start = readStart(file, AMR_WB_HEADER.length);
        if (startsWith(start, AMR_WB_HEADER)) return AMR_WB_HEADER.clone();
        if (startsWith(start, AMR_NB_HEADER)) return AMR_NB_HEADER.clone();
        return null;
    }

    /**
     * Size of the first frame, header byte included (32 for AMR-NB 12.2 kbit/s, 33 for AMR-WB
     * 12.65 kbit/s), or -1 when the file is not AMR or has no frame.
     */
    public static int readFrameLength(File file) {
        byte[] header = readAmrHeader(file);
        if (header == null) return -1;
        byte[] start = readStart(file, header.length + 1);
        if (start.length <= header.length) return -1;
        int[] sizes = header.length == AMR_NB_HEADER.length ? AMR_NB_PACKED_SIZE : AMR_WB_PACKED_SIZE;
        return sizes[(start[header.length] >> 3) & 15];
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        return data.length >= prefix.length
                && Arrays.equals(Arrays.copyOf(data, prefix.length), prefix);
    }

    private static byte[] readStart(File file, int count) {
        if (file == null || !file.isFile()) return new byte[0];
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[count];
            int read = 0;
            int n;
            while (read < count && (n = in.read(data, read, count - read)) > 0) {
                read += n;
            }
            return Arrays.copyOf(data, read);
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
