/*
 * Creates a Log around the SLF4J logger named after the given class.
 */
package org.cynevel.commons.log;

import org.slf4j.LoggerFactory;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new Log(LoggerFactory.getLogger(clazz));
    }
}
