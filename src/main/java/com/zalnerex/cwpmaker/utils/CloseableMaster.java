package com.zalnerex.cwpmaker.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Quiet close for finally blocks.
 */
public class CloseableMaster {

    /**
     * Does nothing for null; an IOException from close is only printed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
