/*
 * Null-tolerant emptiness checks: both overloads return false for a null or zero-length array,
 * delegating to Commons Lang ArrayUtils.
 */
package org.cynevel.commons.lang;

import org.apache.commons.lang3.ArrayUtils;

public class ArrayTool {

    private ArrayTool() {
    }

    public static boolean isNotEmpty(Object[] array) {
        return ArrayUtils.isNotEmpty(array);
    }

    public static boolean isNotEmpty(byte[] array) {
        return ArrayUtils.isNotEmpty(array);
    }
}
