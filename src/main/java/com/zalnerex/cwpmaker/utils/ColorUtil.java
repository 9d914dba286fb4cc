package com.zalnerex.cwpmaker.utils;

import android.graphics.Color;

/**
 * Pen colours and their names in the course files. The action file and the .tcwe header store a
 * colour by name ("Blue", as in "SetPenColor Blue"); a colour without a name is stored as
 * "#AARRGGBB". colorToString and toColor are inverse: toColor(colorToString(c)) == c for every c.
 */
public class ColorUtil {

    public static final int BLUE = 0xFF0000FF;
    public static final int RED = 0xFFFF0000;
    public static final int YELLOW = 0xFFFFFF00;
    public static final int GRAY = 0xFF808080;
    public static final int LIGHT_GREEN = 0xFF00FF00;
    public static final int DARK_GREEN = 0xFF008000;

    private static final int[] COLORS = {BLUE, RED, YELLOW, GRAY, LIGHT_GREEN, DARK_GREEN, Color.BLACK, Color.WHITE};
    private static final String[] NAMES = {"Blue", "Red", "Yellow", "Gray", "LightGreen", "DarkGreen", "Black", "White"};

    public static String colorToString(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return NAMES[i];
            }
        }
        return String.format("#%08X", color);
    }

    /**
     * Reads a name or "#AARRGGBB" written by colorToString. Anything else (empty, unknown name)
     * gives BLUE, the default pen colour.
     */
    public static int toColor(String str) {
        if (str == null) {
            return BLUE;
        }
        str = str.trim();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(str)) {
                return COLORS[i];
            }
        }
        if (str.length() == 9 && str.charAt(0) == '#') {
            try {
                return (int) Long.parseLong(str.substring(1), 16);
            } catch (NumberFormatException e) {
                return BLUE;
            }
        }
        return BLUE;
    }
}
