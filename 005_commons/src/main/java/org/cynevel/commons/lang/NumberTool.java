/*
 * Tests whether an object's string form, from StringTool.objectToTrimEmpty, matches a plain
 * decimal-number regex; the methods are independent and share no state.
 */
package org.cynevel.commons.lang;

import org.cynevel.commons.lang.string.StringTool;

public class NumberTool {

    public static boolean isDigit(Object object) {
        String str = StringTool.objectToTrimEmpty(object);
        // Optional minus, then digits, then optional dot-plus-digits: "-3.5" matches, but "3." and
        // ".5" do not.
        String regex = "^(-?\\d+)(\\.\\d+)?$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }

    public static boolean isFloat(Object object) {
        String str = StringTool.objectToTrimEmpty(object);
        // Same pattern as isDigit, so both give identical results.
        if (str.matches("^(-?\\d+)(\\.\\d+)?$")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInteger(Object object) {
        String str = StringTool.objectToTrimEmpty(object);
        // No fraction allowed, so "12.0" fails.
        String regex = "^(-?\\d+)$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }

    public static boolean isPositiveDigit(Object object) {
        String str = StringTool.objectToTrimEmpty(object);
        // No minus sign, so "-1" fails.
        String regex = "^(\\d+)(\\.\\d+)?$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }


}
