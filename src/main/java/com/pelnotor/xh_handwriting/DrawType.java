package com.pelnotor.xh_handwriting;

/**
 * The pen and shape types of the board. The code is what PathInfo.drawType and the stroke strings
 * store, so a code must never change once strokes are saved with it.
 */
public enum DrawType {
    CURVE(0),
    LINE(1),
    DASHLINE(2),
    DASH(3),
    ARROW(4),
    MARKER_CURVE(5),
    TRIANGLE(10),
    TRAPEZIUM(11),
    RECTANGLE(12),
    OVAL(13),
    CIRCLE(14),
    CIRCLE_INCLUSIVE_CENTER(15),
    COORDINATE(16),
    NUMBER_AXIS(17),
    ARC(18),
    ARC2(19),
    PARALLELOGRAM(20),
    RHOMBUS(21),
    CUBE(22),
    CYLINDER(23),
    CONE(24);

    private final int code;

    DrawType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code (a stroke string from a later version) is drawn as a curve.
     */
    public static DrawType fromCode(int code) {
        for (DrawType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return CURVE;
    }
}
