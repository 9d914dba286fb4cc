/*
 * Turns a list of strokes into the stroke string and reads such a string back. format takes the
 * union of all path bounds for the header, then writes the four sections of each path in the board
 * or PDF order. parse splits on "#", reads the header, then regroups the rest four sections at a
 * time through the same order table, so both layouts share one writer and one reader. Parsing
 * builds no objects itself: it reports each value through StrokeCallback calls, with coordinates
 * already multiplied by the scale.
 */
package com.pelnotor.xh_handwriting;

import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.pelnotor.xh_handwriting.inner.PointInfo;
import com.pelnotor.xh_handwriting.inner.StrokeCallback;
import com.pelnotor.xh_handwriting.utils.HandWritingCacheUtils;
import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.List;

/**
 * The stroke string: sections separated by "#", values inside a section by "," (which
 * GeometryViewHandler.convert turns into "_"; both are read).
 *
 * <pre>
 * header                 left,top,right,bottom&amp;version@density&amp;paintSizeThreshold
 * per path, board        head # points # range # tail
 * per path, PDF          head # tail # points # range      (and the string ends with "#")
 *   head    drawType&amp;color
 *   tail    paintSizeThreshold&amp;strokeType
 *   points  x,y,pressure;x,y,pressure;...   (x, y whole px)
 *   range   left,top,right,bottom           (whole px)
 * </pre>
 * With one path this is the layout GeometryViewHandler.scaleGeometryViewCoordinate (board) and
 * scalePDFGeometryViewCoordinate (PDF) rescale: header range, points and path range scaled, the
 * rest copied.
 */
final class HWStrokesFormat {

    /**
     * Written after the header range; parse passes whatever version text it finds to the callback
     * without checking it.
     */
    static final String VERSION = "2";
    /**
     * Section kinds, used as indexes into the parts array of parsePath; their values say nothing
     * about where a section stands in the string.
     */
    private static final int HEAD = 0;
    private static final int TAIL = 1;
    private static final int POINTS = 2;
    private static final int RANGE = 3;
    /**
     * Position i of a path's four sections holds the kind order[i], so in the PDF order the second
     * section of a path is its TAIL.
     */
    private static final int[] BOARD_ORDER = {HEAD, POINTS, RANGE, TAIL};
    private static final int[] PDF_ORDER = {HEAD, TAIL, POINTS, RANGE};

    private HWStrokesFormat() {
    }

    static String format(List<PathInfo> pathInfoList, boolean pdfLayout, float headerThreshold) {
        // When Utils.isListEmpty holds, the result is "" with no header at all.
        if (Utils.isListEmpty(pathInfoList)) {
            return "";
        }
        // Union of all path bounds: paths (10,20,110,80) and (50,5,60,200) give the header range
        // 10,5,110,200.
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (PathInfo info : pathInfoList) {
            left = Math.min(left, info.left);
            top = Math.min(top, info.top);
            right = Math.max(right, info.right);
            bottom = Math.max(bottom, info.bottom);
        }
        StringBuilder sb = new StringBuilder();
        appendRange(sb, left, top, right, bottom);
        // The display density of this device is written as a float, for example "2.0".
        sb.append('&').append(VERSION).append('@').append(HWGlobalConfig.getDensity())
                .append('&').append(headerThreshold);
        final int[] order = pdfLayout ? PDF_ORDER : BOARD_ORDER;
        for (PathInfo info : pathInfoList) {
            for (int section : order) {
                sb.append('#');
                appendSection(sb, info, section);
            }
        }
        // The PDF layout ends with one more "#"; parse drops trailing empty sections, so it reads
        // the string back the same way.
        if (pdfLayout) {
            sb.append('#');
        }
        return sb.toString();
    }

    private static void appendSection(StringBuilder sb, PathInfo info, int section) {
        switch (section) {
            case HEAD:
                sb.append(info.drawType).append('&').append(info.color);
                break;
            case TAIL:
                sb.append(info.paintSizeThreshold).append('&').append(info.strokeType);
                break;
            case POINTS:
                if (info.pointsList != null) {
                    for (int i = 0; i < info.pointsList.size(); i++) {
                        PointInfo point = info.pointsList.get(i);
                        if (i > 0) {
                            sb.append(';');
                        }
                        // Coordinates are rounded to whole px and pressure is cut to two decimals,
                        // so a round trip is not exact: x 12.6 comes back as 13.
                        sb.append(Math.round(point.x)).append(',').append(Math.round(point.y)).append(',')
                                .append(HandWritingCacheUtils.keepDecimalPoint(point.pressure, 2));
                    }
                }
                break;
            case RANGE:
                appendRange(sb, info.left, info.top, info.right, info.bottom);
                break;
        }
    }

    private static void appendRange(StringBuilder sb, float left, float top, float right, float bottom) {
        sb.append(Math.round(left)).append(',').append(Math.round(top)).append(',')
                .append(Math.round(right)).append(',').append(Math.round(bottom));
    }

    /**
     * Parses the string into the callback, every coordinate multiplied by scale. A section that
     * can't be read ends the parse; the paths before it are kept.
     */
    static void parse(String strokes, boolean pdfLayout, float scale, StrokeCallback callback) {
        if (strokes == null || strokes.isEmpty()) {
            return;
        }
        // The limit -1 keeps empty sections, such as an empty points section, so every path still
        // spans four places; "_" is turned back into "," first.
        String[] sections = strokes.replace('_', ',').split("#", -1);
        int count = sections.length;
        // Only trailing empty sections are dropped, which removes the closing "#" of the PDF
        // layout.
        while (count > 0 && sections[count - 1].isEmpty()) {
            count--;
        }
        if (count == 0) {
            return;
        }
        try {
            parseHeader(sections[0], scale, callback);
            final int[] order = pdfLayout ? PDF_ORDER : BOARD_ORDER;
            // Integer division drops a last path with fewer than four sections: a header plus 9
            // sections gives two paths.
            final int pathCount = (count - 1) / order.length;
            for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
                final int first = 1 + pathIndex * order.length;
                String[] parts = new String[4];
                StringBuilder pathString = new StringBuilder();
                for (int i = 0; i < order.length; i++) {
                    // parts is indexed by section kind, while pathString keeps the sections in
                    // their string order, joined again by "#".
                    parts[order[i]] = sections[first + i];
                    if (i > 0) {
                        pathString.append('#');
                    }
                    pathString.append(sections[first + i]);
                }
                parsePath(pathIndex, pathString.toString(), parts, scale, callback);
            }
        } catch (RuntimeException e) {
            // A damaged or foreign string: keep what was read.
        }
    }

    private static void parseHeader(String header, float scale, StrokeCallback callback) {
        String[] parts = header.split("&");
        // parts[0] is the range; any count other than four values reports no range.
        float[] range = parseFloats(parts[0], scale);
        if (range.length == 4) {
            callback.onStrokeRange(range[0], range[1], range[2], range[3]);
        }
        if (parts.length > 1) {
            String[] versionDensity = parts[1].split("@");
            // The version is reported as text, and the density only when something follows the
            // "@".
            callback.onStrokeVersion(versionDensity[0]);
            if (versionDensity.length > 1 && !versionDensity[1].isEmpty()) {
                callback.onStrokeDensity(Float.parseFloat(versionDensity[1]));
            }
        }
        if (parts.length > 2 && !parts[2].isEmpty()) {
            callback.onHeaderStrokePaintSizeThreshold(Float.parseFloat(parts[2]));
        }
    }

    private static void parsePath(int index, String pathString, String[] parts, float scale,
                                  StrokeCallback callback) {
        // Each path is framed by a start call and an end call with the same index and the path's
        // own text, so the callback can group the calls in between.
        callback.onStartParseStrokePath(index, pathString);
        String[] head = parts[HEAD].split("&");
        // A draw type that is not a number throws NumberFormatException, which ends the whole
        // parse in parse's catch.
        callback.onStrokePathDrawType(index, Integer.parseInt(head[0]));
        if (head.length > 1) {
            callback.onStrokePathColor(index, Integer.parseInt(head[1]));
        }
        String[] tail = parts[TAIL].split("&");
        if (!tail[0].isEmpty()) {
            callback.onStrokePathPaintSizeThreshold(index, Float.parseFloat(tail[0]));
        }
        if (tail.length > 1) {
            callback.onStrokePathStrokeType(index, Integer.parseInt(tail[1]));
        }
        int pointIndex = 0;
        for (String step : parts[POINTS].split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            String[] values = step.split(",");
            // A point with no third value gets pressure 0; only x and y are multiplied by scale,
            // never the pressure.
            float pressure = values.length > 2 ? Float.parseFloat(values[2]) : 0;
            callback.onStrokePoint(index, pointIndex++, Float.parseFloat(values[0]) * scale,
                    Float.parseFloat(values[1]) * scale, pressure);
        }
        // The path range is scaled like the points: scale 0.5 turns 40,60,120,200 into
        // 20,30,60,100.
        float[] range = parseFloats(parts[RANGE], scale);
        if (range.length == 4) {
            callback.onStrokePathRange(index, range[0], range[1], range[2], range[3]);
        }
        callback.onEndParseStrokePath(index, pathString);
    }

    private static float[] parseFloats(String section, float scale) {
        // An empty section gives no values, so the callers report no range.
        if (section.isEmpty()) {
            return new float[0];
        }
        String[] values = section.split(",");
        float[] result = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Float.parseFloat(values[i]) * scale;
        }
        return result;
    }
}
