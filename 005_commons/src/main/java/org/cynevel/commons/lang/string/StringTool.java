/*
 * Blank checks delegate to Commons Lang, where null, "" and whitespace-only strings all count as
 * blank.
 */
package org.cynevel.commons.lang.string;

import org.apache.commons.lang3.StringUtils;

public class StringTool {

    private StringTool() {
    }

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    /**
     * null 返回空串, 其余返回去掉首尾空白的 toString()
     */
    public static String objectToTrimEmpty(Object object) {
        // Example: Integer 12 gives "12", and " a b " gives "a b".
        return object == null ? "" : object.toString().trim();
    }
}
