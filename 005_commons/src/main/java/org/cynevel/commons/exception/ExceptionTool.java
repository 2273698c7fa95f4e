/*
 * Static helper that renders a throwable's full stack trace as a single string through Commons
 * Lang ExceptionUtils.
 */
package org.cynevel.commons.exception;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ExceptionTool {

    private ExceptionTool() {
    }

    public static String getStackTrace(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }
}
