/*
 * Wraps an SLF4J Logger, and every message is rendered by ContextParam.getLogPrefix, which fills
 * in the pattern and prefixes the current thread's context. Instances come from LogFactory,
 * because the constructor is package-private.
 */
package org.cynevel.commons.log;

import org.cynevel.commons.init.context.ContextParam;
import org.slf4j.Logger;

/**
 * 日志器: 以MessageFormat格式({0})输出, 并在前面加上当前上下文, 经SLF4J写出
 */
public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void debug(String pattern, Object... args) {
        // The level check avoids building the prefix and formatting the message when this level is
        // off.
        if (logger.isDebugEnabled()) {
            logger.debug(format(pattern, args));
        }
    }

    public void info(String pattern, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(format(pattern, args));
        }
    }

    public void warn(String pattern, Object... args) {
        if (logger.isWarnEnabled()) {
            logger.warn(format(pattern, args));
        }
    }

    public void error(String pattern, Object... args) {
        // Error output has no level check, so the message is always formatted.
        logger.error(format(pattern, args));
    }

    public void error(Throwable throwable, String pattern, Object... args) {
        logger.error(format(pattern, args), throwable);
    }

    public void error(Throwable throwable) {
        // Uses the throwable's toString(), or "null" for a null throwable, as the message, and
        // passes the throwable so SLF4J also writes its stack trace.
        logger.error(format(String.valueOf(throwable)), throwable);
    }

    private static String format(String pattern, Object... args) {
        // A fresh ContextParam is built on each call; the tests show its prefix reflects whatever
        // CommonContext holds for this thread.
        return new ContextParam().getLogPrefix(pattern, args);
    }
}
