/*
 * Checks that the NumberUtil parsers trim blanks, and fall back to the caller's default (or 0) on
 * any text that is not a whole valid number. Also checks that convertToFloat clamps doubles to the
 * float range.
 */
package soldelia.forum.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The server sends its numbers as text; lists, pages and settings parse them here. */
public class NumberUtilTest {

    @Test
    public void numbersAroundBlanksParseAndTheRestGivesTheDefault() {
        assertEquals(25, NumberUtil.parseInt(" 25 ", 15));
        // Trailing text fails the whole parse, so the default comes back rather than the leading
        // 25.
        assertEquals(15, NumberUtil.parseInt("25 posts", 15));
        assertEquals(15, NumberUtil.parseInt(null, 15));
        // The overload without a default falls back to 0.
        assertEquals(0, NumberUtil.parseInt(""));
        // 99999999999 is above the int maximum of 2147483647, so the default is returned instead
        // of a wrapped value.
        assertEquals(-1, NumberUtil.parseInt("99999999999", -1));
        assertEquals(1700000000000L, NumberUtil.parseLong("1700000000000", 0));
        assertEquals(0.5f, NumberUtil.parseFloat("0.5", 0f), 0f);
        // Float.parseFloat accepts "NaN", yet the helper returns the default, so NaN counts as a
        // failure.
        assertEquals(0.25f, NumberUtil.parseFloat("NaN", 0.25f), 0f);
        assertEquals(0d, NumberUtil.parseDouble(""), 0d);
    }

    @Test
    public void doublesBeyondTheFloatRangeStayAtItsEnds() {
        assertEquals(Float.MAX_VALUE, NumberUtil.convertToFloat(1e300), 0f);
        assertEquals(-Float.MAX_VALUE, NumberUtil.convertToFloat(-1e300), 0f);
        // log10(100) is 2, so -2.0 is inside the float range and passes unchanged.
        assertEquals(-2f, NumberUtil.convertToFloat(-1 * Math.log10(99 + 1)), 0f);
    }
}
