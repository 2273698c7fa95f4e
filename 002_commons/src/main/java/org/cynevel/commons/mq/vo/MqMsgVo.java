/*
 * Carries a message list together with the consumer group, client id and redelivery type to the
 * message service, which filters, saves or updates records from it. Its constants are how the
 * consumer classifies batches and stores each failure's text on the message.
 */
package org.cynevel.commons.mq.vo;

import com.alibaba.rocketmq.common.message.MessageExt;

import java.util.List;

import org.cynevel.commons.init.context.AbstractBaseVo;

/**
 * MQ消息信息集合封装
 */
public class MqMsgVo extends AbstractBaseVo {

    private static final long serialVersionUID = -203288157666166392L;
    List<MessageExt> msgExtList;
    String reconsumeType;   // 重投递类型
    String consumerGroup;
    String clientId;
    /**
     * Set when the topic starts with the retry prefix.
     */
    public final static String SUCCESS_TYPE_AUTO = "1";       // 重试队列中的消息
    /**
     * Set when a message is received on a thread whose name starts with THREAD_NAME.
     */
    public final static String SUCCESS_TYPE_MANUAL = "2"; // NettyClientPublicExecutor线程中收到的消息
    /**
     * User-property key under which the failure message and stack trace are stored on a message.
     */
    public final static String PROP_EXCEPTION_CONTENT = "errorMessage";  // 异常内容key
    public final static String THREAD_NAME = "NettyClientPublicExecutor";


    public MqMsgVo(List<MessageExt> msgs, String consumerGroup, String clientId, String reconsumeType) {
        this.msgExtList = msgs;
        this.consumerGroup = consumerGroup;
        this.clientId = clientId;
        this.reconsumeType = reconsumeType;

        // The site id is always 0 for these objects, since they describe consumer activity rather
        // than one site.
        this._setSiteId(0);
    }

    public String getReconsumeType() {
        return reconsumeType;
    }

    public void setReconsumeType(String reconsumeType) {
        this.reconsumeType = reconsumeType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getConsumerGroup() {
        return consumerGroup;
    }

    public void setConsumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
    }

    public List<MessageExt> getMsgExtList() {
        return msgExtList;
    }

    public void setMsgExtList(List<MessageExt> msgExtList) {
        this.msgExtList = msgExtList;
    }
}
