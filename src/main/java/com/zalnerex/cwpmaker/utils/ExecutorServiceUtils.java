/*
 * Shared background executor that callers reach only through the static execute method.
 */
package com.zalnerex.cwpmaker.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceUtils {
    /**
     * A core size of zero with an unbounded queue means tasks run in order on a single worker
     * thread, which exits after 60 idle seconds.
     */
    private static final ExecutorService executorService = new ThreadPoolExecutor(0,
            3,
            60L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public static void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
