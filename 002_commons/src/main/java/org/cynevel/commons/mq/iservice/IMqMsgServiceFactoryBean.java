/*
 * Declares one factory method, getObject, returning a T and allowed to throw any exception.
 */
package org.cynevel.commons.mq.iservice;

/**
 * MQ消息消费记录服务对象的工厂，提供给业务系统初始化
 */
public interface IMqMsgServiceFactoryBean<T> {

    public T getObject() throws Exception;
}
