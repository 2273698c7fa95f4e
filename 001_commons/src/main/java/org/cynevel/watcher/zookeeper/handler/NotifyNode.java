/*
 * Serializable carrier of one notification: its source, the argument as bytes with a type name for
 * reading them back, and a retry flag.
 */
package org.cynevel.watcher.zookeeper.handler;

import java.io.Serializable;

/**
 * 通知节点: 来源类与方法, 序列化后的参数及其类型, 是否重试
 */
public class NotifyNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sourceClass;
    private String sourceMethod;
    /**
     * Type name of the serialized argument in Class.getName form, e.g. "[Ljava.lang.String;" for a
     * String array.
     */
    private String argType;
    /**
     * Bytes of the serialized argument; the handler test also sends null here.
     */
    private byte[] param;
    private boolean retry;

    public String getSourceClass() {
        return sourceClass;
    }

    public void setSourceClass(String sourceClass) {
        this.sourceClass = sourceClass;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public void setSourceMethod(String sourceMethod) {
        this.sourceMethod = sourceMethod;
    }

    public String getArgType() {
        return argType;
    }

    public void setArgType(String argType) {
        this.argType = argType;
    }

    public byte[] getParam() {
        return param;
    }

    public void setParam(byte[] param) {
        this.param = param;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
