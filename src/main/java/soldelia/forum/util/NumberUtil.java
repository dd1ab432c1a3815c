/*
 * The overloads without a default pass 0 to the ones with a default, while parseDouble has no
 * default and always falls back to 0.
 */
package soldelia.forum.util;

/**
 * Parses the numbers that the server sends as strings: blanks around them are dropped, and what
 * isn't a number gives the default (0 when none is given).
 */
public class NumberUtil {

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int defValue) {
        if (str == null) return defValue;
        try {
            // Trimming lets " 42 " parse as 42, but "4.5" and "2147483648" (past the int range)
            // throw and give defValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String str) {
        return parseLong(str, 0L);
    }

    public static long parseLong(String str, long defValue) {
        if (str == null) return defValue;
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static float parseFloat(String str) {
        return parseFloat(str, 0f);
    }

    public static float parseFloat(String str, float defValue) {
        if (str == null) return defValue;
        try {
            float f = Float.parseFloat(str.trim());
            // Float.parseFloat accepts "NaN", which is mapped to the default here; "Infinity" is
            // passed through.
            return Float.isNaN(f) ? defValue : f;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static double parseDouble(String str) {
        if (str == null) return 0d;
        try {
            double d = Double.parseDouble(str.trim());
            // As with floats, "NaN" gives 0 and "Infinity" is passed through.
            return Double.isNaN(d) ? 0d : d;
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /** The double as a float; values beyond the float range are held at its ends. */
    public static float convertToFloat(double value) {
        // A plain cast of 1e40 gives Infinity; here it gives Float.MAX_VALUE. NaN fails both
        // comparisons and stays NaN after the cast.
        if (value > Float.MAX_VALUE) return Float.MAX_VALUE;
        if (value < -Float.MAX_VALUE) return -Float.MAX_VALUE;
        return (float) value;
    }
}
