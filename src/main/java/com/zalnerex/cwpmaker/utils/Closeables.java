package com.zalnerex.cwpmaker.utils;

import java.io.Closeable;

/**
 * Closes several streams at once, in the given order.
 */
public class Closeables {

    /**
     * Null entries are skipped, and a failure to close one does not stop the others.
     */
    public static void close(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            CloseableMaster.close(closeable);
        }
    }
}
