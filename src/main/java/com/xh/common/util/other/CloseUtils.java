package com.xh.common.util.other;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing without checked exceptions.
 */
public class CloseUtils {

    private CloseUtils() {
    }

    /**
     * Closes the stream if it is not null; an IOException on close is ignored.
     */
    public static void closeIOQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
