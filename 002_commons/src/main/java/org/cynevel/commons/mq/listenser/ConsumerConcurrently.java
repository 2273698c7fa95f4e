/*
 * Receives RocketMQ message batches, routes each message by tag to a configured service method,
 * and records failed and reconsumed messages through the message service from MqBeanFactory.
 * consumeMessage classifies the batch as a redelivery or not, narrows redeliveries with
 * filterExceptionMsg, and calls consumerDoMessage once per message. Failures are saved with their
 * stack trace, and the ack index makes RocketMQ resend from the first failure. consumerDoMessage
 * deserializes the body, obtains a Dubbo service or Spring bean, sets context and data source for
 * local beans, and invokes the method by reflection.
 */
package org.cynevel.commons.mq.listenser;

import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import com.alibaba.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import com.alibaba.rocketmq.common.message.MessageExt;

import java.io.InvalidClassException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.cynevel.commons.datasource.IDubboDatasourceResolver;
import org.cynevel.commons.dubbo.DubboTool;
import org.cynevel.commons.exception.ExceptionTool;
import org.cynevel.commons.init.context.AbstractBaseVo;
import org.cynevel.commons.init.context.CommonContext;
import org.cynevel.commons.init.context.ContextParam;
import org.cynevel.commons.lang.ClassTool;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.lang.SystemTool;
import org.cynevel.commons.lang.reflect.MethodTool;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.monitor.MonitorObject;
import org.cynevel.commons.mq.conf.MQItemConf;
import org.cynevel.commons.mq.vo.MqMsgVo;
import org.cynevel.commons.spring.utils.MqBeanFactory;
import org.cynevel.commons.spring.utils.SpringTool;
import org.cynevel.data.support.DataContext;
import org.cynevel.model.common.BaseVo;
import org.cynevel.model.gameapi.result.BaseRecordResult;

/**
 * 消费者-路由消息
 */

public class ConsumerConcurrently implements MessageListenerConcurrently {


    private static final Log LOG = LogFactory.getLog(ConsumerConcurrently.class);
    /**
     * Passed, with clientId, into every MqMsgVo this listener builds, so the message service
     * receives them with each save, filter or update call.
     */
    private String consumerGroup;
    private String clientId;

    //配置的MQ消息处理
    private List<MQItemConf> mqItemConfs;


    /**
     * Returns CONSUME_SUCCESS on every path that does not throw; a retry of failed messages is
     * requested through the ack index, not through the returned status.
     */
    @Override
    public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs,
                                                    ConsumeConcurrentlyContext context) {

        // Ended with success() at the end, or with error() only when updating reconsumed messages
        // fails; individual message failures do not mark it as an error.
        MonitorObject monitorObject = new MonitorObject("MQConsumer", "MQConsumer", "Consume", context.getMessageQueue().getTopic());
        String threadName = Thread.currentThread().getName();
        LOG.debug("MQ消费者,[接收消息] size:{0},threadName:{1}", msgs.size(), threadName);
        List<MessageExt> exceptionMsgList = null;  // 消息出现异常
        List<MessageExt> reconsumeSuccessMsgList = null; // 重试处理成功的消息
        boolean isRetry = false;
        String reconsumeType = null;

        String topic = context.getMessageQueue().getTopic();
        int firstErrorIndex = -1;

        // A topic such as "%RETRY%group" gives type AUTO; otherwise a thread named with the
        // THREAD_NAME prefix gives MANUAL; anything else leaves the type null, so the batch is a
        // first delivery.
        if (topic.startsWith("%RETRY%")) { //重试队列 %RETRY%
            reconsumeType = MqMsgVo.SUCCESS_TYPE_AUTO;
        } else if (threadName.startsWith(MqMsgVo.THREAD_NAME)) {
            //在NettyClientPublicExecutor线程中收到的消息按重投递处理
            reconsumeType = MqMsgVo.SUCCESS_TYPE_MANUAL;
        }
        isRetry = StringTool.isNotBlank(reconsumeType);
        MqMsgVo mqMsgVo = new MqMsgVo(msgs, consumerGroup, clientId, reconsumeType);
        // Kept as the unfiltered batch because the ack index counts positions in the batch
        // RocketMQ delivered, not in the filtered list consumed below.
        List<MessageExt> batch = msgs; // ackIndex 按整批消息计

        if (isRetry) {
            LOG.debug("MQ消费者,[重试消息]--处理重试队列");
            // For redeliveries only the messages the service returns are consumed, so the counts
            // logged after the loop refer to this filtered list.
            msgs = MqBeanFactory.getMqMsgService().filterExceptionMsg(mqMsgVo);
        }

        // Messages run one by one in list order, and a failure does not stop the loop, so later
        // messages are still consumed.
        for (int i = 0; i < msgs.size(); i++) {
            MessageExt msgExt = msgs.get(i);
            try {
                long beginTime = System.currentTimeMillis();
                consumerDoMessage(msgExt, mqItemConfs);
                LOG.debug("消费成功-{0}, MsgId:{1}, Topic:{2}, Tags:{3}, Use {4} ms", i + 1, msgExt.getMsgId(), msgExt.getTopic(), msgExt.getTags(), System.currentTimeMillis() - beginTime);
                // Only redelivered messages are collected on success, so the service can mark
                // their stored exception records as handled.
                if (isRetry) {
                    if (reconsumeSuccessMsgList == null) {
                        reconsumeSuccessMsgList = new ArrayList<>();
                    }
                    reconsumeSuccessMsgList.add(msgExt);
                }

            } catch (Exception e) { //出现异常的消息的处理
                if (exceptionMsgList == null) {
                    exceptionMsgList = new ArrayList<>();
                }
                String message = MessageFormat.format("消费失败, MsgId:{0}, Topic:{1}, Tags:{2}", msgExt.getMsgId(), msgExt.getTopic(), msgExt.getTags());
                LOG.error(e, message);
                // The failure text and stack trace travel inside the message as a user property,
                // so saveOrUpdateExceptionMsg can store them with the message.
                msgExt.putUserProperty(MqMsgVo.PROP_EXCEPTION_CONTENT, message + ExceptionTool.getStackTrace(e));
                exceptionMsgList.add(msgExt);
                if (firstErrorIndex < 0) {
                    // Only the first failure counts; e.g. if messages at batch positions 2 and 4
                    // fail, firstErrorIndex stays 2.
                    firstErrorIndex = batch.indexOf(msgExt);
                }

            }
        }
        int exceptionMsgCount = exceptionMsgList == null ? 0 : exceptionMsgList.size();
        LOG.debug("消费消息完成: {0}, 成功: {1}, 失败: {2}", msgs.size(), msgs.size() - exceptionMsgCount, exceptionMsgCount);
        if (exceptionMsgList != null) {
            // The same MqMsgVo is reused: its list is swapped to the failures here and to the
            // successes below, so each service call sees only its own messages.
            mqMsgVo.setMsgExtList(exceptionMsgList);
            // 保存或更新异常消息
            MqBeanFactory.getMqMsgService().saveOrUpdateExceptionMsg(mqMsgVo);
            if (!SystemTool.isDebug()) {   //调试状态不提交
                // Messages after the ack index are resent by RocketMQ; with firstErrorIndex 2 the
                // index is 1, so positions 2 onward come back, including later ones that
                // succeeded. A failure at position 0 gives -1 and resends the whole batch. When
                // SystemTool.isDebug() is true the index is left unchanged.
                context.setAckIndex(firstErrorIndex - 1);
            }
        }
        if (reconsumeSuccessMsgList != null) {  //重试队列 消息更新
            mqMsgVo.setMsgExtList(reconsumeSuccessMsgList);
            try {
                MqBeanFactory.getMqMsgService().updateExceptionMsgSuccess(mqMsgVo);
            } catch (Exception e) {
                LOG.error(e);
                monitorObject.error(e);
                // Rethrowing skips monitorObject.success() and the normal return, so the exception
                // leaves consumeMessage.
                throw e;
            }
        }
        monitorObject.success();
        return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
    }

    /**
     * 消费者-路由消息
     */
    private static void consumerDoMessage(MessageExt messageExt, List<MQItemConf> mqItemConfs) throws Exception {
        // Every configuration is checked, so a message whose tag appears in several configurations
        // is handled by each of them in list order.
        for (MQItemConf mqItemConf : mqItemConfs) {
            // 判断该消息是否应该被自己消费
            boolean isSubscribed = false;
            // Tags are configured as one string split on "||"; e.g. "ORDER||PAY" yields "ORDER"
            // and "PAY".
            String[] tags = mqItemConf.getTags().split("\\|\\|");
            for (String tag : tags) {
                // The match is exact and case-sensitive; a message with a null tag matches no
                // configuration.
                if (tag.equals(messageExt.getTags())) {
                    isSubscribed = true;
                    break;
                }
            }
            if (isSubscribed) {
                try {
                    String classFullName = mqItemConf.getClassFullName();
                    String methodName = mqItemConf.getMethodName();
                    String argType = mqItemConf.getArgType();
                    LOG.debug("消费者-路由消息-Topic:{0}, Tags:{1}, MsgId:{2} 类|方法|参数: {3}|{4}|{5}", messageExt.getTopic(), messageExt.getTags(), messageExt.getMsgId(),
                            classFullName, methodName, argType);
                    Class<?> serviceClass = ClassTool.getClass(classFullName);
                    Object serviceObj;
                    Object resolverBean = null;

                    Object deserialize = null;
                    try {
                        deserialize = SerializationTool.deserialize(messageExt.getBody());
                    } catch (Exception e) {
                        // A class-version mismatch, thrown directly or as the cause, is logged and
                        // the message treated as consumed: nothing is thrown, so it is never
                        // retried, and the remaining configurations are skipped.
                        if (e instanceof InvalidClassException || e.getCause() instanceof InvalidClassException) {
                            LOG.error(e, "消费者-反系列化异常-路由消息-Topic:{0}, Tags:{1}, MsgId:{2} 类|方法|参数: {3}|{4}|{5},", messageExt.getTopic(), messageExt.getTags(), messageExt.getMsgId(),
                                    classFullName, methodName, argType);
                            return;
                        }
                        throw e;
                    }

                    // A body that deserializes to null ends routing for this message without
                    // error, skipping the remaining configurations.
                    if (deserialize != null) {
                        if (serviceClass.isInterface()) {
                            // Interface types are called as Dubbo services, so no CommonContext or
                            // DataContext setup is done for them.
                            serviceObj = DubboTool.getService(serviceClass);

                        } else { // 本地对象，直接从spring容器中加载对象
                            //1.先清空数据源
                            DataContext.setDataSource(null);

                            // 2.从spring容器获取服务对象
                            serviceObj = SpringTool.getBean(serviceClass);

                            // 3.设置DataContext数据源
                            AbstractBaseVo abstractBaseVo ;
                            // The message's own context parameters become the current
                            // CommonContext; in the two other branches CommonContext is not set,
                            // and the VO is built only for the resolver.
                            if (deserialize instanceof AbstractBaseVo) {   //使用消息自带的上下文参数
                                abstractBaseVo = (AbstractBaseVo) deserialize;
                                CommonContext.set(abstractBaseVo._getContextParam());

                            } else if (deserialize instanceof BaseRecordResult) {
                                abstractBaseVo = new BaseVo();
                                abstractBaseVo._setContextParam(new ContextParam());
                                // Only the site code from the record result is carried over,
                                // giving the resolver a site to choose a data source by.
                                abstractBaseVo._setSiteCode(((BaseRecordResult) deserialize).getSiteCode());

                            } else {
                                abstractBaseVo = new BaseVo();
                                abstractBaseVo._setContextParam(new ContextParam());
                            }

                            try {
                                // The resolver bean is optional; if the lookup throws, only a
                                // warning is logged and DataContext stays cleared.
                                resolverBean = SpringTool.getBean("dubboDatasourceResolver");
                            } catch (Exception e) {
                                LOG.warn("dubboDatasourceResolver，不调用设置数据源的方法");
                            }
                            if (resolverBean != null) {
                                IDubboDatasourceResolver dubboDatasourceResolver=(IDubboDatasourceResolver) resolverBean;
                                DataSource dataSource=dubboDatasourceResolver.determineDatasource(serviceClass.getName(), methodName, abstractBaseVo);
                                if (dataSource==null){
                                    LOG.warn("dubboDatasourceResolver，数据源的为空");
                                }
                                // A null result from the resolver is still set, leaving the call
                                // without a data source after the warning.
                                DataContext.setDataSource(dataSource);
                            }
                        }
                        // 利用反射，执行Bean中的对应的方法
                        Method method = MethodTool.getMatchingAccessibleMethod(serviceClass, methodName, new Class[]{ClassTool.getClass(argType)});
                        // A missing service object or method is turned into an exception, so it
                        // follows the configuration's retry rule below like any failure.
                        if (serviceObj == null ||method==null || deserialize == null) {
                            throw new NoSuchMethodException("消费者-路由消息:" + classFullName + "找不到对应的方法，请检查配置文件。");
                        }
                        // Exceptions thrown by the target method arrive wrapped in
                        // InvocationTargetException and are handled by the catch below.
                        Object result = method.invoke(serviceObj, deserialize);
                        LOG.info("消费者-路由消息-Topic:{0}, Tags:{1}, MsgId:{2}, Result:{3}", messageExt.getTopic(), messageExt.getTags(), messageExt.getMsgId(), result);
                    } else {
                        return;
                    }

                } catch (Exception ex) {
                    // With retry enabled the exception reaches consumeMessage and the message is
                    // recorded as failed; with retry disabled it is dropped and the next
                    // configuration is tried.
                    if (mqItemConf.getRetry()) {
                        throw ex; //抛出异常，使消息进入重试
                    }
                } finally {
                    // Runs after every configuration attempt, including the early returns, so
                    // context from one message does not stay on the consumer thread.
                    CommonContext.set(null);  //清空上下文的
                }

            }
        }

    }

    public String getConsumerGroup() {
        return consumerGroup;
    }

    public void setConsumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    /**
     * Must be set before the first batch arrives, since consumerDoMessage iterates this list
     * without a null check.
     */
    public void setMqItemConfs(List<MQItemConf> mqItemConfs) {
        this.mqItemConfs = mqItemConfs;
    }
}
