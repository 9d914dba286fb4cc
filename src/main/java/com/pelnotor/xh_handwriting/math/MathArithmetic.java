package com.pelnotor.xh_handwriting.math;

import com.pelnotor.xh_handwriting.inner.PointInfo;

/**
 * Distances used by the rubber and the shape editors.
 */
public class MathArithmetic {

    public static double lineSpace(PointInfo p1, PointInfo p2) {
        return lineSpace(p1.x, p1.y, p2.x, p2.y);
    }

    public static double lineSpace(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Distance from (px, py) to the segment (x1, y1)-(x2, y2); a zero-length segment is a point.
     */
    public static double pointToSegment(float px, float py, float x1, float y1, float x2, float y2) {
        final float dx = x2 - x1;
        final float dy = y2 - y1;
        final float len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            return lineSpace(px, py, x1, y1);
        }
        float t = ((px - x1) * dx + (py - y1) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return lineSpace(px, py, x1 + t * dx, y1 + t * dy);
    }

    /**
     * Least distance between two segments (0 when they cross).
     */
    public static double segmentToSegment(float ax1, float ay1, float ax2, float ay2,
                                          float bx1, float by1, float bx2, float by2) {
        if (segmentsCross(ax1, ay1, ax2, ay2, bx1, by1, bx2, by2)) {
            return 0;
        }
        double d = pointToSegment(ax1, ay1, bx1, by1, bx2, by2);
        d = Math.min(d, pointToSegment(ax2, ay2, bx1, by1, bx2, by2));
        d = Math.min(d, pointToSegment(bx1, by1, ax1, ay1, ax2, ay2));
        return Math.min(d, pointToSegment(bx2, by2, ax1, ay1, ax2, ay2));
    }

    private static boolean segmentsCross(float ax1, float ay1, float ax2, float ay2,
                                         float bx1, float by1, float bx2, float by2) {
        final float d1 = cross(bx1, by1, bx2, by2, ax1, ay1);
        final float d2 = cross(bx1, by1, bx2, by2, ax2, ay2);
        final float d3 = cross(ax1, ay1, ax2, ay2, bx1, by1);
        final float d4 = cross(ax1, ay1, ax2, ay2, bx2, by2);
        return ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0));
    }

    private static float cross(float x1, float y1, float x2, float y2, float px, float py) {
        return (x2 - x1) * (py - y1) - (y2 - y1) * (px - x1);
    }

    /**
     * Whether (x, y) lies within tolerance of the outline of the ellipse with centre (cx, cy) and
     * semi-axes a, b. The point is compared with the outline point on the ray from the centre.
     */
    public static boolean checkOvalDelete(float cx, float cy, float a, float b, float x, float y, float tolerance) {
        final float dx = x - cx;
        final float dy = y - cy;
        if (a <= 0 || b <= 0) {
            return lineSpace(cx, cy, x, y) <= tolerance + Math.max(a, b);
        }
        final double len = Math.hypot(dx, dy);
        if (len == 0) {
            return Math.min(a, b) <= tolerance;
        }
        final double angle = Math.atan2(dy, dx);
        // The outline point on the ray through (x, y): r = ab / sqrt((b cos)^2 + (a sin)^2).
        final double r = a * b / Math.hypot(b * Math.cos(angle), a * Math.sin(angle));
        return Math.abs(len - r) <= tolerance;
    }
}
