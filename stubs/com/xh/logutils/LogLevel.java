// Stand-in for the maker's xhcore framework (com.xh.logutils), which is not served.
package com.xh.logutils;

import android.util.Log;

/**
 * Lowest android.util.Log priority that the network layer still logs.
 */
public enum LogLevel {
    LOG_LEVEL_WARNING(Log.WARN);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
