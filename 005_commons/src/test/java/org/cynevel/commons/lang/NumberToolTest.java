/*
 * Checks NumberTool on trimmed text: signed decimals count as digits, while exponent notation and
 * null do not. "3.0" is not an integer, an int counts as a float, and a negative value is not
 * positive.
 */
package org.cynevel.commons.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberToolTest {

    @Test
    public void recognisesNumbersInTrimmedText() {
        assertTrue(NumberTool.isDigit(" -12.5 "));
        assertTrue(NumberTool.isFloat(3));
        assertFalse(NumberTool.isDigit("1e3"));
        assertFalse(NumberTool.isDigit(null));
        assertTrue(NumberTool.isInteger("-3"));
        assertFalse(NumberTool.isInteger("3.0"));
        assertTrue(NumberTool.isPositiveDigit("0.5"));
        assertFalse(NumberTool.isPositiveDigit("-0.5"));
    }
}
