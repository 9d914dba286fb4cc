package com.xh.common.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Time stamps, unique names and time texts.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * A fresh name for a directory or layer: prefix, the local time to the second, separator and 8
     * random hex digits, e.g. randomFileName("", "-") gives "20240501093015-3f9a0c1d". It holds no
     * "," or "|", the .tcwe field separators.
     */
    public static String randomFileName(String prefix, String separator) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String random = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        return prefix + time + separator + random;
    }

    /**
     * Milliseconds to "mm:ss", or "hh:mm:ss" from one hour on: 65000 gives "01:05", 3725000 gives
     * "01:02:05".
     */
    public static String millisToTime(int millis) {
        return TimeUtil.format(millis);
    }

    /**
     * The current time in milliseconds (a new section's directory name).
     */
    public static long getTimesTamp() {
        return System.currentTimeMillis();
    }

    public static long getCurTimeMillis() {
        return System.currentTimeMillis();
    }
}
