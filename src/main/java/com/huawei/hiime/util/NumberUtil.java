package com.huawei.hiime.util;

import java.math.BigDecimal;

/**
 * the utility of number
 */
public final class NumberUtil {

    /**
     * check whether approximately equal the two numbers
     *
     * @param value0 the first number
     * @param value1 the second number
     * @return true if approximately equal; false otherwise
     */
    public static boolean isApproxEqual(float value0, float value1) {
        // The float arguments are widened to double for these checks. NaN or infinite input is
        // never approximately equal, even to itself.
        if (Double.isNaN(value0) || Double.isNaN(value1) ||
                Double.isInfinite(value0) || Double.isInfinite(value1)) {
            return false;
        }
        // The tolerance is absolute, so it is only meaningful for values near magnitude 1. For
        // example, 1000.0F and 1000.0001F differ by more than 1e-7.
        return Math.abs(value0 - value1) < 1e-07F;
    }

    /**
     * equal to the integer
     *
     * @param value   the value
     * @param compare the integer to be compared
     * @return true if equal to the integer; false otherwise
     */
    public static boolean isEqualToInt(double value, int compare) {
        // new BigDecimal(double) keeps the exact binary value, so 0.1 is not equal to 0.1F and
        // 2.0000001 is not equal to 2. A NaN or infinite value throws NumberFormatException.
        BigDecimal a = new BigDecimal(value);
        BigDecimal b = new BigDecimal(compare);
        return a.compareTo(b) == 0;
    }

    /**
     * equal to the float
     *
     * @param value   the value
     * @param compare the float to be compared
     * @return true if equal to the float; false otherwise
     */
    public static boolean isEqualToFloat(double value, float compare) {
        BigDecimal a = new BigDecimal(value);
        BigDecimal b = new BigDecimal(compare);
        return a.compareTo(b) == 0;
    }

    /**
     * equal to the integer
     *
     * @param value   the float value
     * @param compare the integer to be compared
     * @return true if equal to the integer; false otherwise
     */
    public static boolean isFloatEqualToInt(float value, int compare) {
        BigDecimal a = new BigDecimal(value);
        BigDecimal b = new BigDecimal(compare);
        return a.compareTo(b) == 0;
    }

    /**
     * get max number
     *
     * @param value first float
     * @param next  the second float
     * @return max number
     */
    public static float max(float value, float next) {
        // The comparison is exact, and NaN or infinite input throws instead of propagating as
        // Math.max would.
        BigDecimal a = new BigDecimal(value);
        BigDecimal b = new BigDecimal(next);
        if (a.compareTo(b) >= 0) {
            return value;
        } else {
            return next;
        }
    }

    /**
     * get min number
     *
     * @param value first float
     * @param next  the second float
     * @return min number
     */
    public static float min(float value, float next) {
        BigDecimal a = new BigDecimal(value);
        BigDecimal b = new BigDecimal(next);
        // When the two values compare equal, the first argument is returned, for example min(0.0F,
        // -0.0F) returns 0.0F.
        if (a.compareTo(b) <= 0) {
            return value;
        } else {
            return next;
        }
    }
}
