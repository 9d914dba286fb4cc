/*
 * Holds one touch point: coordinates, pressure and a position index. It can test whether a touch
 * is near it within a tolerance and can copy itself. The two-argument constructor rounds to two
 * decimals; the three-argument one and update store values as given.
 */
package com.pelnotor.xh_handwriting.inner;

public class PointInfo implements Cloneable {

    public PointInfo() {
    }

    /**
     * Each coordinate is rounded to two decimals: 3.14159 becomes 314.159, rounds to 314, then
     * 3.14. Pressure stays 0.
     */
    public PointInfo(float x, float y) {
        // 保留两位小数
        this.x = Math.round(x * 100f) / 100f;
        this.y = Math.round(y * 100f) / 100f;
    }
    /**
     * Stores x and y without rounding, unlike the two-argument constructor.
     */
    public PointInfo(float x, float y,float pressure) {
        this.x = x;
        this.y = y;
        this.pressure = pressure;
    }
    public float x;
    public float y;
    public float pressure;
    /**
     * Stays -1 until a caller assigns a position.
     */
    public int index = -1;// 当前点属于第几个点

    /**
     * Does not round, so updated coordinates can carry more than two decimals.
     */
    public void update(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * With tolerance 0.5, a point at (10, 10) matches (10.4, 9.6) but not (10.6, 10).
     */
    public boolean isEquals(float x, float y) {
        return this.isEquals(x, y, 0.5f);// 由于手指触摸和小圆点无法完全重合,取两者绝对值的差在合理范围内就相等
    }

    /**
     * The bounds are inclusive, and x and y must each be within the gap, so the match area is a
     * square and not a circle.
     */
    public boolean isEquals(float x, float y, float x_y_gap) {
        return Math.abs(this.x - x) <= x_y_gap && Math.abs(this.y - y) <= x_y_gap;// 由于手指触摸和小圆点无法完全重合,取两者绝对值的差在合理范围内就相等
    }

    public float velocityFrom(PointInfo prev){
        return 4;
    }

    @Override
    public PointInfo clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here because every field is primitive.
        return (PointInfo) super.clone();
    }

    @Override
    public String toString() {
        return "PointInfo{" +
                "x=" + x +
                ", y=" + y +
                ", pressure=" + pressure +
                ", index=" + index +
                '}';
    }
}
