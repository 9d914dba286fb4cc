package com.zalnerex.cwpmaker.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the pictures of an unzipped picture zip by file name, reading runs of digits as numbers,
 * so that pages named "2.jpg" come before "10.jpg" (and "p2.png" before "p10.png"). Other
 * characters compare as they are.
 */
public class UnZipPicsSortByName implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        String a = f1.getName();
        String b = f2.getName();
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                int endA = digitsEnd(a, i);
                int endB = digitsEnd(b, j);
                int result = compareNumbers(a.substring(i, endA), b.substring(j, endB));
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                if (ca != cb) {
                    return ca - cb;
                }
                i++;
                j++;
            }
        }
        int result = (a.length() - i) - (b.length() - j);
        return result != 0 ? result : a.compareTo(b);
    }

    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    /**
     * Digit strings of any length: leading zeros dropped, then the longer is the greater.
     */
    private static int compareNumbers(String x, String y) {
        x = stripZeros(x);
        y = stripZeros(y);
        if (x.length() != y.length()) {
            return x.length() - y.length();
        }
        return x.compareTo(y);
    }

    private static String stripZeros(String s) {
        int k = 0;
        while (k < s.length() - 1 && s.charAt(k) == '0') {
            k++;
        }
        return s.substring(k);
    }
}
