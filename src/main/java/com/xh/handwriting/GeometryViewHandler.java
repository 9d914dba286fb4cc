/*
 * Static helpers for a text geometry record whose sections are split by '#'. convert and
 * revertConvert swap commas and underscores, and isGeometryViewDrawType tells geometry shapes from
 * pen strokes. getGeometryViewCoordinate reads the last section as up to four floats. The two
 * scale methods rebuild a record with its integer coordinates multiplied, but they expect
 * different layouts: which sections are copied, which hold ';'-separated steps and which are plain
 * coordinate lists differ between them.
 */
package com.xh.handwriting;

import android.text.TextUtils;

import com.zalnerex.cwpmaker.utils.StringUtils;
import com.pelnotor.xh_handwriting.DrawType;

public class GeometryViewHandler {
    /**
     * Shared result buffer of getGeometryViewCoordinate: every call writes into and returns this
     * same array, so a caller that keeps it sees its values overwritten by the next call.
     */
    private static float[] geometryViewRectPoints = new float[4];
    private static final int POINT_LENGTH = 4;

    public static String convert(String strokes) {
        // Both patterns are single literal characters, so "3,4,5" becomes "3_4_5" and
        // revertConvert turns it back; text that already held underscores comes back with commas
        // in their place.
        return strokes.replaceAll(",", "_");
    }

    public static String revertConvert(String strokes) {
        return strokes.replaceAll("_", ",");
    }

    /**
     * Every type other than curve, line, dashed line, dashed curve and arrow counts as geometry,
     * and so does a null type. Arrow and dashed curve are pen strokes, recorded stroke by stroke.
     */
    public static boolean isGeometryViewDrawType(DrawType drawType) {
        return drawType != DrawType.CURVE
                && drawType != DrawType.LINE
                && drawType != DrawType.DASHLINE
                && drawType != DrawType.DASH
                && drawType != DrawType.ARROW;
    }

    public synchronized static float[] getGeometryViewCoordinate(String geometry) {
        // Empty input returns the buffer as the previous call left it, which is all zeros only
        // before any value has been parsed.
        if (TextUtils.isEmpty(geometry)) {
            return geometryViewRectPoints;
        }
        // Only the text after the last '#' is read: for "s#t#10_20_30_40" that is "10_20_30_40",
        // giving {10, 20, 30, 40}. Without any '#' the buffer is returned unchanged.
        int startIndex = geometry.lastIndexOf("#");
        if (startIndex != -1) {
            String coordinates = geometry.substring(startIndex + 1);
            StringUtils.splitString(coordinates, "_", (index, point) -> {
                float pointFloat = Float.parseFloat(point);
                // The slot is the callback index modulo four, so a fifth value overwrites slot 0,
                // while fewer than four values leave the higher slots from an earlier call;
                // non-numeric text throws NumberFormatException.
                geometryViewRectPoints[index % POINT_LENGTH] = pointFloat;
            });
        }
        return geometryViewRectPoints;
    }

    public static String scaleGeometryViewCoordinate(String geometry, float scale) {
        if (TextUtils.isEmpty(geometry)) {
            return geometry;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Sections are handled by position: 0 has '&'-parts whose first part is scaled, 1 is
        // copied, 2 holds ';'-separated steps, 3 is scaled in full and 4 is copied with no
        // trailing '#'; a later section has no case and is dropped. With scale 0.5,
        // "10_21&x#k#4_6_9;8_2_1#40_60#t" becomes "5_10&x#k#2_3_9;4_1_1#20_30#t".
        StringUtils.splitString(geometry, "#", (index, value) -> {
            switch (index) {
                case 0:
                    StringUtils.splitString(value, "&", new StringUtils.SplitCall() {
                        @Override
                        public void splitCall(int index, String value) {
                            if (index == 0) {
                                String[] coordinates = value.split("_");
                                for (int i = 0; i < coordinates.length; i++) {
                                    if (i != 0) {
                                        stringBuilder.append("_");
                                    }
                                    // The product is cast to int, truncating toward zero, so 21 *
                                    // 0.5 = 10.5 becomes 10; values must be integer text or
                                    // Integer.parseInt throws.
                                    int newCoordinate = (int) (Integer.parseInt(coordinates[i]) * scale);
                                    stringBuilder.append(newCoordinate);
                                }
                            } else {
                                // Parts after the first '&' are put back with their separator but
                                // never scaled.
                                stringBuilder.append("&");
                                stringBuilder.append(value);
                            }
                        }
                    });
                    stringBuilder.append("#");
                    break;
                case 1:
                    stringBuilder.append(value);
                    stringBuilder.append("#");
                    break;
                case 2:
                    String[] steps = value.split(";");
                    for (int i = 0; i < steps.length; i++) {
                        if (i != 0) {
                            stringBuilder.append(";");
                        }
                        String[] stepCoordinates = steps[i].split("_");
                        for (int j = 0; j < stepCoordinates.length; j++) {
                            String coordinate = stepCoordinates[j];
                            // The last value of each step is copied, not scaled, so in "4_6_9"
                            // only 4 and 6 change.
                            if (j != stepCoordinates.length - 1) {
                                stringBuilder.append((int) (Integer.parseInt(coordinate) * scale));
                                stringBuilder.append("_");
                            } else {
                                stringBuilder.append(coordinate);
                            }
                        }
                    }
                    stringBuilder.append("#");
                    break;
                case 3:
                    String[] coordinates = value.split("_");
                    for (int i = 0; i < coordinates.length; i++) {
                        if (i != 0) {
                            stringBuilder.append("_");
                        }
                        int newCoordinate = (int) (Integer.parseInt(coordinates[i]) * scale);
                        stringBuilder.append(newCoordinate);
                    }
                    stringBuilder.append("#");
                    break;
                case 4:
                    stringBuilder.append(value);
                    break;
            }
        });
        return stringBuilder.toString();
    }

    public static String scalePDFGeometryViewCoordinate(String geometry, float scale) {
        if (TextUtils.isEmpty(geometry)) {
            return geometry;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Same rebuilding as scaleGeometryViewCoordinate with the layout shifted: sections 1 and 2
        // are copied, 3 holds the ';'-separated steps whose last value stays unscaled, and 4 is
        // scaled in full and followed by '#'; later sections are dropped. With scale 2,
        // "3_5#a#b#1_2_7#4_6" becomes "6_10#a#b#2_4_7#8_12#".
        StringUtils.splitString(geometry, "#", (index, value) -> {
            switch (index) {
                case 0:
                    StringUtils.splitString(value, "&", new StringUtils.SplitCall() {
                        @Override
                        public void splitCall(int index, String value) {
                            if (index == 0) {
                                String[] coordinates = value.split("_");
                                for (int i = 0; i < coordinates.length; i++) {
                                    if (i != 0) {
                                        stringBuilder.append("_");
                                    }
                                    int newCoordinate = (int) (Integer.parseInt(coordinates[i]) * scale);
                                    stringBuilder.append(newCoordinate);
                                }
                            } else {
                                stringBuilder.append("&");
                                stringBuilder.append(value);
                            }
                        }
                    });
                    stringBuilder.append("#");
                    break;
                case 1:
                    stringBuilder.append(value);
                    stringBuilder.append("#");
                    break;
                case 2:
                    stringBuilder.append(value);
                    stringBuilder.append("#");
                    break;
                case 3:
                    String[] steps = value.split(";");
                    for (int i = 0; i < steps.length; i++) {
                        if (i != 0) {
                            stringBuilder.append(";");
                        }
                        String[] stepCoordinates = steps[i].split("_");
                        for (int j = 0; j < stepCoordinates.length; j++) {
                            String coordinate = stepCoordinates[j];
                            if (j != stepCoordinates.length - 1) {
                                stringBuilder.append((int) (Integer.parseInt(coordinate) * scale));
                                stringBuilder.append("_");
                            } else {
                                stringBuilder.append(coordinate);
                            }
                        }
                    }
                    stringBuilder.append("#");
                    break;
                case 4:
                    String[] coordinates = value.split("_");
                    for (int i = 0; i < coordinates.length; i++) {
                        if (i != 0) {
                            stringBuilder.append("_");
                        }
                        int newCoordinate = (int) (Integer.parseInt(coordinates[i]) * scale);
                        stringBuilder.append(newCoordinate);
                    }
                    stringBuilder.append("#");
                    break;
            }
        });
        return stringBuilder.toString();
    }

}
