/*
 * Keeps a lazily filled cache that maps producer objects, each cast to DefaultMQProducer, to the
 * item configurations they serve, taken from the producer MQConf held by MqBeanFactory.
 * initProducer starts each producer that is not yet running, after adding the Dubbo version to its
 * group and the host name plus a random suffix to its instance name. getMQItemConf finds the
 * producer and item for a class and method name, sendMsg sends and logs the result, and isNeedRedo
 * decides from that result whether to resend. destroyProducer shuts the cached producers down, and
 * a static volatile flag records redo mode.
 */
package org.cynevel.commons.mq;

import com.alibaba.rocketmq.client.exception.MQBrokerException;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.client.producer.DefaultMQProducer;
import com.alibaba.rocketmq.client.producer.MQProducer;
import com.alibaba.rocketmq.client.producer.SendResult;
import com.alibaba.rocketmq.client.producer.SendStatus;
import com.alibaba.rocketmq.client.producer.selector.SelectMessageQueueByHash;
import com.alibaba.rocketmq.common.ServiceState;
import com.alibaba.rocketmq.common.message.Message;
import com.alibaba.rocketmq.remoting.exception.RemotingException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cynevel.commons.bean.Pair;
import org.cynevel.commons.collections.CollectionTool;
import org.cynevel.commons.data.json.JsonTool;
import org.cynevel.commons.io.FileSystemTool;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.lang.string.RandomStringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.mq.conf.MQConf;
import org.cynevel.commons.mq.conf.MQItemConf;
import org.cynevel.commons.spring.utils.MqBeanFactory;

public class ProducerMQTool {

    private static final Log LOG = LogFactory.getLog(ProducerMQTool.class);

    /**
     * 生产者快速缓存
     */
    public static Map<Object, List<MQItemConf>> producerItemConfs;

    /**
     * Declared volatile so that a value written through setIsRedoMode on one thread is seen by
     * isRedoMode on other threads.
     */
    public static volatile boolean isRedoMode = false;

    /**
     * Returns null when send throws one of the four caught exceptions; the error is logged with
     * the body deserialized and is not rethrown. A result whose status is not SEND_OK is logged at
     * info level and still returned, so callers should pass the result to isNeedRedo.
     */
    public static SendResult sendMsg(Message message, MQProducer producer) {
        SendResult send = null;
        try {
            send = producer.send(message);
            if (SendStatus.SEND_OK.equals(send.getSendStatus())) {
                LOG.info("MQ生产者,[发送成功]--msgId: [{0}]," +
                                "Topic: [{1}],tags: [{2}]", send.getMsgId(),
                        message.getTopic(), message.getTags());
            } else {
                LOG.info("MQ生产者,[发送不成功],发送结果为:{0}," +
                                "--msgId: [{1}],Topic: [{2}],tags: [{3}]",
                        JsonTool.toJson(send), send.getMsgId(),
                        message.getTopic(), message.getTags());
            }
        } catch (MQClientException | RemotingException | MQBrokerException | InterruptedException e) {
            LOG.error(e, "MQ生产者,[发送失败]--Topic: [{0}],tags: [{1}],消息内容: [{2}]",
                    message.getTopic(), message.getTags(), SerializationTool.deserialize(message.getBody()));
        }
        return send;
    }

    /**
     * 异常的消息需要补发
     */
    public static boolean isNeedRedo(SendResult sendResult) {
        if (sendResult == null) {
            return true;
        }
        // The three flush and slave statuses are treated like SEND_OK, so only a status outside
        // these four asks for a resend.
        return sendResult.getSendStatus() != SendStatus.SEND_OK
                && sendResult.getSendStatus() != SendStatus.FLUSH_DISK_TIMEOUT
                && sendResult.getSendStatus() != SendStatus.FLUSH_SLAVE_TIMEOUT
                && sendResult.getSendStatus() != SendStatus.SLAVE_NOT_AVAILABLE;
    }

    @SuppressWarnings("unused")
    public static void sendOneway(Message message, MQProducer producer) {
        try {
            // The message itself is the selector argument, so SelectMessageQueueByHash picks the
            // queue from its hash. Any error is only logged.
            producer.sendOneway(message, new SelectMessageQueueByHash(), message);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * 获取配置项
     *
     * @return 配置项
     */
    public static Map<Object, List<MQItemConf>> getProducerItemConfs() {
        MQConf mqProducerConf = MqBeanFactory.getMQProducerConf();
        //当没有启用生产者,直接返回,不做任何处理了!
        if (!mqProducerConf.isActive()) {
            producerItemConfs = new HashMap<>();
        }

        if (producerItemConfs == null) {
            // The map from the conf is stored by reference, so the cache and the MQConf share one
            // map.
            producerItemConfs = mqProducerConf.getItemConfs();
        }
        return producerItemConfs;
    }

    /**
     * 初始化所有 DefaultMQProducer 对象
     */
    @SuppressWarnings("unused")
    public static void initProducer() throws MQClientException {
        LOG.info("MQ生产者,[初始化]");

        Map<Object, List<MQItemConf>> producerItemConfs = ProducerMQTool.getProducerItemConfs();
        int size = producerItemConfs.keySet().size();

        LOG.info("MQ生产者,配置个数为: [{0}]", size);

        for (Map.Entry<Object, List<MQItemConf>> entry : producerItemConfs.entrySet()) {
            DefaultMQProducer defaultMQProducer = (DefaultMQProducer) entry.getKey();
            ServiceState serviceState = defaultMQProducer.getDefaultMQProducerImpl().getServiceState();
            // An address that still holds "${" means the placeholder was never resolved. The
            // exception stops the loop, and producers already started earlier in the loop keep
            // running.
            if (defaultMQProducer.getNamesrvAddr().contains("${")) {
                throw new RuntimeException("${rocketMQ.namesrvAdd}配置项未正确配置，请检查！");
            }
            // Only producers that are not running are renamed and started, so a second call does
            // not add the suffixes twice. For example, instance "p" on host "h1" becomes "p_h1_"
            // followed by three random alphanumerics.
            if (!serviceState.equals(ServiceState.RUNNING)) {
                defaultMQProducer.setProducerGroup(
                        AdminMQTool.appendDubboVersion(defaultMQProducer.getProducerGroup(), MqBeanFactory.getCommonConf().getDubboVersion()));
                defaultMQProducer.setInstanceName(defaultMQProducer.getInstanceName() + "_" + FileSystemTool.getHostName() + "_"
                        + RandomStringTool.randomAlphanumeric(3));
                defaultMQProducer.start();
                LOG.info("MQ生产者,[启动成功]--instance: [{0}],group: [{1}],namesrvAddr: [{2}]",
                        defaultMQProducer.getInstanceName(),
                        defaultMQProducer.getProducerGroup(),
                        defaultMQProducer.getNamesrvAddr());
            } else {
                LOG.info("MQ生产者,[启动过]--instance: [{0}],group: [{1}]",
                        defaultMQProducer.getInstanceName(),
                        defaultMQProducer.getProducerGroup());
            }
        }

        LOG.info("MQ生产者,[初始化成功]");
    }

    /**
     * 循环 producers 获取 className相等 methodName相等的 DefaultMQProducer
     *
     * @param classFullName 目标类名
     * @param methodName    目标方法名
     * @return 封装了两个对象的 Pair对象 , 可以为空
     */
    public static Pair<Object, MQItemConf> getMQItemConf(String classFullName, String methodName) {
        // The first match found in the map's iteration order wins. With a HashMap that order is
        // unspecified when two producers hold the same class and method. Returns null when nothing
        // matches.
        Map<Object, List<MQItemConf>> map = ProducerMQTool.getProducerItemConfs();
        Pair<Object, MQItemConf> pair = null;

        for (Map.Entry<Object, List<MQItemConf>> entry : map.entrySet()) {
            for (MQItemConf itemConf : entry.getValue()) {
                if (itemConf.getClassFullName().equals(classFullName)
                        && itemConf.getMethodName().equals(methodName)) {
                    pair = new Pair<>(entry.getKey(), itemConf);
                    break;
                }
            }
            if (pair != null) {
                return pair;
            }
        }
        return pair;
    }

    /**
     * 关闭所有 DefaultMQProducer 对象
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void destroyProducer() {
        LOG.info("MQ生产者,[释放资源] 开始");
        // Reads the field directly instead of calling getProducerItemConfs, so a cache that was
        // never loaded is not loaded here just to be closed.
        if (ProducerMQTool.producerItemConfs == null || !CollectionTool.isNotEmpty(ProducerMQTool.producerItemConfs.entrySet())) {
            LOG.info("MQ生产者,[释放资源] 完成，没有可用的MQ生产者.");
            return;
        }
        Set<Map.Entry<Object, List<MQItemConf>>> entries = ProducerMQTool.producerItemConfs.entrySet();
        for (Map.Entry<Object, List<MQItemConf>> entry : entries) {
            DefaultMQProducer producer = (DefaultMQProducer) entry.getKey();
            // Each producer is shut down, but the cache keeps its entries afterwards.
            producer.shutdown();
            LOG.info("MQ生产者,[释放实例],instance: [{0}],groupName:[{1}]", producer.getInstanceName(), producer.getProducerGroup());
        }
        LOG.info("MQ生产者,[释放资源] 完成，生产者个数：[{0}]", entries.size());

    }

    /**
     * 是否在补发模式
     */
    public static boolean isRedoMode() {
        return isRedoMode;
    }

    public static void setIsRedoMode(boolean redoMode) {
        isRedoMode = redoMode;
    }
}
