/*
 * Configures, starts, re-subscribes and shuts down RocketMQ push consumers described by a map
 * whose keys are consumer objects and whose values are their MQItemConf lists.
 * getConsumerItemConfs caches that map in a static field that the other methods share.
 * initConsumer adds per-site-code entries, merges each list into a topic-to-tag-expression map,
 * subscribes, attaches a ConsumerConcurrently listener and starts each consumer not yet running.
 * Calling initConsumer again only refreshes the listener list and subscriptions of running
 * consumers. consumerUnsubscribe removes the configured topics, and destroyConsumer shuts the
 * cached consumers down.
 */
package org.cynevel.commons.mq;

import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.ServiceState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cynevel.commons.bean.BeanTool;
import org.cynevel.commons.collections.CollectionTool;
import org.cynevel.commons.io.FileSystemTool;
import org.cynevel.commons.lang.string.RandomStringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.mq.conf.MQConf;
import org.cynevel.commons.mq.conf.MQItemConf;
import org.cynevel.commons.mq.conf.SiteCodeMQPushConsumer;
import org.cynevel.commons.mq.listenser.ConsumerConcurrently;
import org.cynevel.commons.spring.utils.MqBeanFactory;

/**
 * MQ消费者的初始化、订阅与释放工具;
 */
public class ConsumerMQTool {

    private static final Log LOG = LogFactory.getLog(ConsumerMQTool.class);

    /**
     * Filled lazily by getConsumerItemConfs and read directly by destroyConsumer, so if the map
     * was never loaded, destroyConsumer has nothing to shut down.
     */
    public static Map<Object, List<MQItemConf>> consumerItemConfs;

    public static Map<Object, List<MQItemConf>> getConsumerItemConfs() {
        MQConf mqConsumerConf = MqBeanFactory.getMQConsumerConf();
        // When consumption is inactive, the cache is replaced by an empty map on every call, so
        // callers iterate nothing. Otherwise the configured map is loaded once and reused.
        if (!mqConsumerConf.isActive()) {
            consumerItemConfs = new HashMap<>();
        }
        if(consumerItemConfs == null){
            consumerItemConfs = mqConsumerConf.getItemConfs();
        }
        return consumerItemConfs;
    }

    public static Map<String, String> getTopicTagsMap(List<MQItemConf> mqItemConfs) {
        HashMap<String, String> topicTagsMap = new HashMap<String, String>();
        // Items that share a topic have their tags joined into one RocketMQ tag expression: (A,
        // "t1"), (A, "t2"), (B, "t3") gives {A: "t1 || t2", B: "t3"}. Duplicate tags are repeated,
        // not merged.
        for (MQItemConf mqItemConf : mqItemConfs) {
            String topic = mqItemConf.getTopic();
            String tag = mqItemConf.getTags();
            if (topicTagsMap.containsKey(topic)) {
                String tagValue = topicTagsMap.get(topic);
                tagValue += " || " + tag;
                topicTagsMap.put(topic, tagValue);
                continue;
            }
            topicTagsMap.put(topic, tag);
        }
        return topicTagsMap;
    }

    public static void consumerSubscribe(DefaultMQPushConsumer defaultMQPushConsumer, Map<String, String> topicTagsMap) throws MQClientException {
        for (Map.Entry<String, String> entry : topicTagsMap.entrySet()) {
            String topic = entry.getKey();
            String tags = entry.getValue();

            defaultMQPushConsumer.subscribe(topic, tags);
            LOG.debug("消费者-完成订阅-Topic:{0}, Instance:{1}, Group:{2}, Tags:{3}", topic, defaultMQPushConsumer.getInstanceName(), defaultMQPushConsumer.getConsumerGroup(), tags);
        }
    }

    /**
     * 取消所有消费者对已配置Topic的订阅
     */
    public static void consumerUnsubscribe() throws MQClientException {
        Map<Object, List<MQItemConf>> consumerItemConfs = getConsumerItemConfs();


        //循环消费者列表
        for (Map.Entry<Object, List<MQItemConf>> entry : consumerItemConfs.entrySet()) {
            // Keys are cast to DefaultMQPushConsumer, so every key in the configuration map must
            // be one.
            DefaultMQPushConsumer defaultMQPushConsumer = (DefaultMQPushConsumer) entry.getKey();

            List<MQItemConf> mqItemConfs = entry.getValue();

            Map<String, String> topicTagsMap = getTopicTagsMap(mqItemConfs);

            for (Map.Entry<String, String> entryTopic : topicTagsMap.entrySet()) {
                String topic = entryTopic.getKey();
                defaultMQPushConsumer.unsubscribe(topic);
                LOG.debug("消费者-消订阅-Topic:{0}", topic);
            }

        }
    }


    public static void initConsumer() throws MQClientException {
        Map<Object, List<MQItemConf>> consumerItemConfs = getConsumerItemConfs();
        int size = consumerItemConfs.keySet().size();
        LOG.debug("消费者-配置项个数:{0}", size);

        //循环消费者列表
        for (Map.Entry<Object, List<MQItemConf>> entry : consumerItemConfs.entrySet()) {
            List<MQItemConf> mqItemConfs = entry.getValue();

            // For a site-code consumer, each site code without a matching entry gets a copy of the
            // first item, with tags set to its superTags, "-" and the upper-cased code. For
            // example, superTags "ORDER" and site "sh" add tags "ORDER-SH". Entries are appended
            // to the cached list itself, so the listener and later calls see them.
            if (entry.getKey() instanceof SiteCodeMQPushConsumer) {
                if (mqItemConfs.size() > 0) {
                    SiteCodeMQPushConsumer siteCodeMQPushConsumer = (SiteCodeMQPushConsumer) entry.getKey();
                    MQItemConf mqItemConf = mqItemConfs.get(0);
                    Set<String> siteCodeSet = siteCodeMQPushConsumer.getSiteCodes().getSiteCodes().keySet();
                    for (String key : siteCodeSet) {
                        boolean isContained = false;
                        // A code counts as present when some existing item's superTags already
                        // equal the combined value.
                        for (MQItemConf itemConf : mqItemConfs) {
                            //判断当前的配置文件中是否包含了我们加入的siteCode的tag标签，包括了的话不做处理，没有的话，就重新加上我们加入的规则；
                            if (itemConf.getSuperTags().equals(mqItemConf.getSuperTags() + "-" + key.toUpperCase())) {
                                isContained = true;
                                break;
                            }
                        }

                        //处理加上我们加入的规则
                        if (!isContained) {
                            MQItemConf mqItemConfItem = BeanTool.copyProperties(mqItemConf, MQItemConf.class);
                            mqItemConfItem.setTags(mqItemConf.getSuperTags() + "-" + key.toUpperCase());
                            mqItemConfItem.setTopic(mqItemConf.getTopic());
                            mqItemConfs.add(mqItemConfItem);
                        }
                    }

                }
            }

            // 初始化消费者消费监听器，设置topics并启动消费者
            DefaultMQPushConsumer defaultMQPushConsumer = (DefaultMQPushConsumer) entry.getKey();

            // The service state decides the path. A running consumer keeps its name and group and
            // only gets the new list and subscriptions. The cast assumes its listener is the
            // ConsumerConcurrently registered on an earlier pass.
            ServiceState serviceState = defaultMQPushConsumer.getDefaultMQPushConsumerImpl().getServiceState();

            Map<String, String> topicTagsMap = getTopicTagsMap(mqItemConfs);

            // 已在运行的消费者只更新配置并重新订阅
            if (serviceState.equals(ServiceState.RUNNING)) {
                ((ConsumerConcurrently) defaultMQPushConsumer.getMessageListener()).setMqItemConfs(mqItemConfs);
                consumerSubscribe(defaultMQPushConsumer, topicTagsMap);
                continue;
            }

            // Group and instance are renamed the same way as the admin client, so group "cg" with
            // version "2.6.3" becomes "cg%2_6_3". This happens only before the first start, so
            // names are not suffixed twice.
            defaultMQPushConsumer.setConsumerGroup(AdminMQTool.appendDubboVersion(defaultMQPushConsumer.getConsumerGroup(), MqBeanFactory.getCommonConf().getDubboVersion()));

            defaultMQPushConsumer.setInstanceName(defaultMQPushConsumer.getInstanceName() + "_" + FileSystemTool.getHostName() + "_" + RandomStringTool.randomAlphanumeric(3));

            consumerSubscribe(defaultMQPushConsumer, topicTagsMap);

            String consumerGroup = defaultMQPushConsumer.getConsumerGroup();
            // The listener gets the clientIP@instanceName id, the same format
            // AdminMQTool.consumeMessageDirectly matches against the group's connections.
            String clientId = defaultMQPushConsumer.getClientIP() + "@" + defaultMQPushConsumer.getInstanceName();

            ConsumerConcurrently consumerConcurrently = new ConsumerConcurrently();
            consumerConcurrently.setConsumerGroup(consumerGroup);
            consumerConcurrently.setClientId(clientId);
            consumerConcurrently.setMqItemConfs(mqItemConfs);

            defaultMQPushConsumer.registerMessageListener(consumerConcurrently);
            // Subscriptions and the listener must be in place before start. A name-server address
            // still holding "${" means the placeholder was not resolved, so startup aborts.
            if (defaultMQPushConsumer.getNamesrvAddr().contains("${")) {
                throw new RuntimeException("${rocketMQ.namesrvAdd}配置项未正确配置，请检查！");
            }
            defaultMQPushConsumer.start();
            LOG.debug("消费者-启动成功-Instance:{0}, Group:{1}, NameSrv:{2}", defaultMQPushConsumer.getInstanceName(), defaultMQPushConsumer.getConsumerGroup(), defaultMQPushConsumer.getNamesrvAddr());
        }

        LOG.info("初始化MQ消费者成功!");
    }


    public static void destroyConsumer() {
        LOG.info("MQ消费者,[释放资源] 开始");

        // Uses the cached field rather than getConsumerItemConfs, so nothing is loaded here, and
        // each key is shut down whether or not it was started.
        if (consumerItemConfs != null && CollectionTool.isNotEmpty(consumerItemConfs.entrySet())) {
            Set<Map.Entry<Object, List<MQItemConf>>> entries = consumerItemConfs.entrySet();

            for (Map.Entry<Object, List<MQItemConf>> entry : entries) {
                DefaultMQPushConsumer defaultMQPushConsumer = (DefaultMQPushConsumer) entry.getKey();
                defaultMQPushConsumer.shutdown();
                LOG.info("消费者-释放实例-Instance:{0}, GroupName:{1}", defaultMQPushConsumer.getInstanceName(), defaultMQPushConsumer.getConsumerGroup());
            }
            LOG.info("消费者-释放资源-完成,消费者个数：{0}", entries.size());
        } else {
            LOG.info("消费者-释放资源-完成,没有可用的MQ消费者.");
        }

    }

}
