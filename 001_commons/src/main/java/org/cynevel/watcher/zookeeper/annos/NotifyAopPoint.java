/*
 * Runtime retention keeps the annotation readable by reflection while the program runs, and the
 * target limits it to methods.
 */
package org.cynevel.watcher.zookeeper.annos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记发出通知的方法: 通知类型, 消费失败时是否重试
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NotifyAopPoint {

    String NotiyType();

    boolean isRetry() default false;
}
