/*
 * Runtime-retained marker whose proxyType picks which MonitorProxy in MonitorPoint records the
 * annotated method's timing and errors.
 */
package org.cynevel.commons.monitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
/**
 * Service接口和方法上使用
 */
public @interface IMonitorPoint {
    String proxyType();
}
