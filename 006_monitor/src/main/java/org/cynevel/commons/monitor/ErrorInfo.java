/*
 * Serializable record of one distinct error: its message, the stack trace elements and how many
 * times it occurred. The monitor tests show that repeated failures with the same message under one
 * action add to a single entry's count.
 */
package org.cynevel.commons.monitor;

import java.io.Serializable;

/**
 * 异常明细: 异常消息、堆栈与出现次数
 */
public class ErrorInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String errorMessage;
    private StackTraceElement[] exception;
    private long count;

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setException(StackTraceElement[] exception) {
        this.exception = exception;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
