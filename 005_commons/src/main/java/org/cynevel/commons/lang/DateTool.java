/*
 * Formats a Date with a SimpleDateFormat-style pattern through Commons Lang DateFormatUtils, using
 * the default time zone and locale.
 */
package org.cynevel.commons.lang;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class DateTool {

    private DateTool() {
    }

    public static String formatDate(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
