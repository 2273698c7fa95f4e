package org.cynevel.commons.mq.conf;

/**
 * 功能说明: 消息消费类型
 */
public enum MQConsumeType {

    /**
     * 并发模式消费
     */
    CONCURRENTLY,

    /**
     * 顺序模式消费
     */
    ORDERLY
}
