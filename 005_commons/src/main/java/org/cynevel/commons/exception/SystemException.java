/*
 * Unchecked exception whose message is built at construction, e.g. pattern "load {0}" with args
 * {"x"} gives "load x".
 */
package org.cynevel.commons.exception;

import java.text.MessageFormat;

/**
 * 系统异常, 消息为以 MessageFormat 填入参数的模式
 */
public class SystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SystemException(String pattern, Object[] args) {
        super(MessageFormat.format(pattern, args));
    }
}
