package org.cynevel.commons.mq.conf;

/**
 * 功能说明: 消息发送类型
 */
public enum MQProductType {
    /**
     * 单向发送
     */
    ONEWAY,
    /**
     * 同步消息发出
     */
    SYNC,
    /**
     * 异步消息发出
     */
    ASYNC
}
