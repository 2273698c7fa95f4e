/*
 * Sets up, uses and shuts down the RocketMQ admin client that MqBeanFactory supplies. initAdmin
 * renames and starts it. consumeMessageDirectly uses that same instance to have one online
 * consumer process a chosen message. destroyAdminExt shuts it down. Each method fetches the
 * instance from MqBeanFactory on every call instead of keeping it in a field. When no admin is
 * configured, initAdmin and destroyAdminExt only log.
 */
package org.cynevel.commons.mq;

import com.alibaba.rocketmq.client.exception.MQBrokerException;
import com.alibaba.rocketmq.client.exception.MQClientException;
import com.alibaba.rocketmq.common.protocol.body.Connection;
import com.alibaba.rocketmq.common.protocol.body.ConsumeMessageDirectlyResult;
import com.alibaba.rocketmq.common.protocol.body.ConsumerConnection;
import com.alibaba.rocketmq.remoting.exception.RemotingException;
import com.alibaba.rocketmq.tools.admin.DefaultMQAdminExt;

import java.util.HashSet;
import java.util.Iterator;

import org.cynevel.commons.io.FileSystemTool;
import org.cynevel.commons.lang.string.RandomStringTool;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.MqBeanFactory;

public class AdminMQTool {
    private static final Log LOG = LogFactory.getLog(AdminMQTool.class);


    /**
     * When MqBeanFactory returns no admin configuration this only logs, so callers need not check
     * for one first.
     */
    public static void initAdmin() throws MQClientException {
        LOG.debug("开始初始化消息管理者信息.....");
        DefaultMQAdminExt defaultMQAdminExt = MqBeanFactory.getMQAdminConf();

        if (defaultMQAdminExt != null) {
            LOG.debug("取到的消息管理者配置项个数为：{0}个。", 1);
            // 设置管理者名称
            defaultMQAdminExt.setAdminExtGroup(appendDubboVersion(defaultMQAdminExt.getAdminExtGroup(), MqBeanFactory.getCommonConf().getDubboVersion()));
            //设置 InstanceName
            defaultMQAdminExt.setInstanceName(defaultMQAdminExt.getInstanceName() + "_" + FileSystemTool.getHostName() + "_" + RandomStringTool.randomAlphanumeric(3));

            // By this point the group has the dubbo version appended: group "adm" with version
            // "2.6.3" becomes "adm%2_6_3". The instance name has "_", the host name, "_" and three
            // random alphanumeric characters appended, so two processes on one host do not share a
            // name.
            defaultMQAdminExt.start();

            // A name-server address that still contains "${" means the property placeholder was
            // never resolved, and initialisation is aborted with an exception.
            if (defaultMQAdminExt.getNamesrvAddr().contains("${")) {
                throw new RuntimeException("${rocketMQ.namesrvAdd}配置项未正确配置，请检查！");
            }
            LOG.debug("管理者InstanceName={0},groupName={1},namesrvAddr={2},start成功。",
                    defaultMQAdminExt.getInstanceName(), defaultMQAdminExt.getAdminExtGroup(),
                    defaultMQAdminExt.getNamesrvAddr());
        } else {
            LOG.debug("取到的消息管理者配置项个数为：{0}个。", 0);
        }

        LOG.info("初始化AdminMQTool消费者成功!");
    }

    /**
     * 某个消费组下的指定消费实例，发送指定某条消息，执行一下；
     *
     * @param msgId            消息Id
     * @param consumerGroup    消费组
     * @param consumerClientId 消费客户端的Id= clientIP+"@"+instancename
     * @return 消费结果，消费者不在线时返回null
     * @throws InterruptedException
     * @throws RemotingException
     * @throws MQClientException
     * @throws MQBrokerException
     */
    public static ConsumeMessageDirectlyResult consumeMessageDirectly(String msgId, String consumerGroup, String consumerClientId) throws InterruptedException, RemotingException, MQClientException, MQBrokerException {
        DefaultMQAdminExt defaultMQAdminExt = MqBeanFactory.getMQAdminConf();
        LOG.debug("向consumerGroup={0}，clientId={1}的消费者发送指定消息{2}", consumerGroup, consumerClientId, msgId);

        // 检查指定的消费客户端是否在线
        ConsumerConnection consumerConnection = defaultMQAdminExt.examineConsumerConnectionInfo(consumerGroup);
        // Online status comes from the group's current connection set. A client counts as online
        // only if its id equals consumerClientId exactly, in the clientIP@instanceName form that
        // ConsumerMQTool.initConsumer builds.
        HashSet<Connection> connectionList = consumerConnection.getConnectionSet();
        Iterator<Connection> it = connectionList.iterator();

        boolean isConsumerOnLine = false;
        while (it.hasNext()) {
            Connection conn = it.next();
            if (conn.getClientId().equals(consumerClientId)) {
                isConsumerOnLine = true;
                break;
            }
        }

        // Stays null when the client is not connected, which gives the null return the javadoc
        // describes, so callers must handle it.
        ConsumeMessageDirectlyResult messageDirectlyResult = null;
        if (isConsumerOnLine) {
            LOG.debug("clientId={0}的消费者有在线，执行发送消息{1}...", consumerClientId, msgId);
            messageDirectlyResult = defaultMQAdminExt.consumeMessageDirectly(consumerGroup, consumerClientId, msgId);
            LOG.debug("clientId={0}的消费者有在线，执行发送消息{1}，返回消费结果={2}", consumerClientId, msgId, messageDirectlyResult.toString());
        } else {
            LOG.warn("clientId={0}的消费者不在线，不执行发送消息{1}", consumerClientId, msgId);
        }
        return messageDirectlyResult;
    }


    /**
     * 在名称后追加dubbo版本号（版本号中的"."替换为"_"），名称不为空时以"%"分隔；
     *
     * @param str          原名称
     * @param dubboVersion dubbo版本号
     * @return 追加版本号后的名称
     */
    public static String appendDubboVersion(String str, String dubboVersion) {
        // Example: ("grp", "2.6.3") gives "grp%2_6_3", while a blank name gives just "2_6_3".
        // dubboVersion must be non-null because replaceAll is called on it.
        StringBuffer stringBuffer = new StringBuffer();
        if (StringTool.isNotBlank(str)) {
            stringBuffer.append(str).append("%");
        }
        //dubbo_version(RPC版本)
        stringBuffer.append(dubboVersion.replaceAll("\\.", "_"));

        return stringBuffer.toString();
    }


    public static void destroyAdminExt() {
        LOG.info("MQ管理者,[释放资源] 开始");

        DefaultMQAdminExt defaultMQAdminExt = MqBeanFactory.getMQAdminConf();
        if (defaultMQAdminExt != null) {
            // The names are logged after shutdown, so the log shows the name and group given in
            // initAdmin, suffixes included.
            defaultMQAdminExt.shutdown();

            LOG.info("MQ管理者,[释放实例],instance: [{0}],groupName:[{1}]", defaultMQAdminExt.getInstanceName(), defaultMQAdminExt.getAdminExtGroup());

            LOG.info("MQ管理者,[释放资源] 完成");
        } else {
            LOG.info("MQ管理者,[释放资源] 完成,没有可用的MQ管理者");
        }
    }
}
