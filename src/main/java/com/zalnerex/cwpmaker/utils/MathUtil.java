/*
 * Static math helpers: weighted random choice, sine and cosine in degrees, a segment intersection
 * test on integer points, and clamping for three number types.
 */
package com.zalnerex.cwpmaker.utils;

import android.graphics.Point;

import java.util.Random;

public class MathUtil {

    /**
     * Weighted random index. Returns -1 when the weights sum to 0 or less, which includes an empty
     * array. Example: {1,3} gives sum 4 and ind 0..3; ind 0 returns 0, ind 1 to 3 return 1.
     */
    public static int getRandomInd(int[] seed) {
        Random random = new Random();
        int sum = 0;
        for (int i = 0; i < seed.length; i++) {
            sum += seed[i];
        }

        if (sum <= 0) {
            return -1;
        }
        int ind = random.nextInt(sum);

        int tempSum = 0;
        // With non-negative weights the running sum ends at sum, which exceeds ind, so this loop
        // returns. A zero or negative weight never lifts the running sum past ind first, so its
        // index is never returned.
        for (int i = 0; i < seed.length; i++) {
            tempSum += seed[i];
            if (ind < tempSum) {
                return i;
            }
        }
        return -1;

    }

    /**
     * Takes degrees and converts them to radians, so sin(90) is 1 and cos(180) is -1.
     */
    public static float sin(float angle) {
        return (float) Math.sin(angle * Math.PI / 180);
    }

    public static float cos(float angle) {
        return (float) Math.cos(angle * Math.PI / 180);
    }

    /**
     * Tests whether segment ab meets segment cd. The four box checks reject segments whose
     * bounding boxes do not overlap. The two cross-product checks reject when c and d lie strictly
     * on one side of ab, or a and b strictly on one side of cd. Zero products pass, so touching
     * ends and collinear overlaps count as meeting. Example: (0,0)-(2,2) against (0,2)-(2,0) gives
     * -4*-4 and 4*4, so the result is true.
     */
    public static boolean checkIntersect(Point a,
                                         Point b,
                                         Point c,
                                         Point d) {
        if (Math.max(a.x, b.x) < Math.min(c.x, d.x)) {
            return false;
        }

        if (Math.max(a.y, b.y) < Math.min(c.y, d.y)) {
            return false;
        }

        if (Math.max(c.x, d.x) < Math.min(a.x, b.x)) {
            return false;
        }

        if (Math.max(c.y, d.y) < Math.min(a.y, b.y)) {
            return false;
        }

        if (mult(c, b, a) * mult(b, d, a) < 0)
        {
            return false;
        }

        if (mult(a, d, c) * mult(d, b, c) < 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Twice the signed area of triangle c, a, b; its sign tells on which side of the line from c
     * to b the point a lies.
     */
    private static double mult(Point a,
                               Point b,
                               Point c) {
        return (a.x - c.x) * (b.y - c.y) - (b.x - c.x) * (a.y - c.y);
    }


    /**
     * If minValue exceeds maxValue, a value below minValue yields minValue and any other value
     * yields maxValue. For a normal range, (0, 10, 12) gives 10.
     */
    public static float limitValue(float minValue, float maxValue, float value){
        //限制在[min,max]内
        float resultValue;
        if (value < minValue) {
            resultValue = minValue;
        } else if (value > maxValue) {
            resultValue = maxValue;
        } else {
            resultValue = value;
        }
        return resultValue;
    }

    public static int limitValue(int minValue, int maxValue, int value){
        //限制在[min,max]内
        int resultValue;
        if (value < minValue) {
            resultValue = minValue;
        } else if (value > maxValue) {
            resultValue = maxValue;
        } else {
            resultValue = value;
        }
        return resultValue;
    }

    public static long limitValue(long minValue, long maxValue, long value){
        //限制在[min,max]内
        long resultValue;
        if (value < minValue) {
            resultValue = minValue;
        } else if (value > maxValue) {
            resultValue = maxValue;
        } else {
            resultValue = value;
        }
        return resultValue;
    }

}
