package com.zalnerex.cwpmaker.utils;

import java.util.regex.Pattern;

public class StringUtils {

    public interface SplitCall {
        void splitCall(int index, String value);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Hands each part of str between the literal separator to the call, with its index from 0.
     * Trailing empty parts are dropped, as String.split does: "a#b#" gives (0, a), (1, b).
     */
    public static void splitString(String str, String separator, SplitCall call) {
        if (isEmpty(str)) {
            return;
        }
        String[] parts = str.split(Pattern.quote(separator));
        for (int i = 0; i < parts.length; i++) {
            call.splitCall(i, parts[i]);
        }
    }
}
