package com.xh.common.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts. The char[] forms feed Canvas.drawText and String(char[]) directly.
 */
public class TimeUtil {

    /**
     * A wave time label: milliseconds to "mm:ss" ("hh:mm:ss" from one hour on).
     */
    public char[] getFormatTime(int millis) {
        return format(millis).toCharArray();
    }

    /**
     * The record or play position: milliseconds to "mm:ss" ("hh:mm:ss" from one hour on), e.g.
     * 65000 gives "01:05".
     */
    public char[] getFormatTimeForRecordDuration(long millis) {
        return format(millis).toCharArray();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss.SSS" in local time, e.g. "2024-05-01 09:30:15.042".
     */
    public static String getYear2SecondMsFromDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
    }

    /**
     * Negative values count as 0.
     */
    static String format(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
