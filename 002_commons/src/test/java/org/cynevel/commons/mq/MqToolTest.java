/*
 * Integration tests that boot a RocketMQ name server and broker inside this JVM, on free loopback
 * ports with a temp store. They then load the mq-context.xml Spring context and initialise the
 * admin, producer and consumer tools, in that order. Every handler call on App adds a string to
 * the shared EVENTS queue. Tests send messages and block in await until the expected event
 * arrives, and may inspect the events skipped on the way. App provides the handler methods that
 * the items' tags name, and it also implements the message-record service, data-source resolver
 * and site-code interfaces. stop unsubscribes and shuts the tools down before it stops the broker
 * and name server.
 */
package org.cynevel.commons.mq;

import static org.junit.Assert.*;

import com.alibaba.rocketmq.broker.BrokerController;
import com.alibaba.rocketmq.client.consumer.DefaultMQPushConsumer;
import com.alibaba.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import com.alibaba.rocketmq.client.producer.*;
import com.alibaba.rocketmq.common.*;
import com.alibaba.rocketmq.common.message.*;
import com.alibaba.rocketmq.common.namesrv.NamesrvConfig;
import com.alibaba.rocketmq.common.protocol.body.CMResult;
import com.alibaba.rocketmq.common.protocol.heartbeat.SubscriptionData;
import com.alibaba.rocketmq.namesrv.NamesrvController;
import com.alibaba.rocketmq.remoting.netty.*;
import com.alibaba.rocketmq.remoting.protocol.RemotingCommand;
import com.alibaba.rocketmq.store.config.MessageStoreConfig;
import com.alibaba.rocketmq.tools.admin.DefaultMQAdminExt;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import javax.sql.DataSource;
import org.apache.commons.io.FileUtils;
import org.cynevel.commons.datasource.IDubboDatasourceResolver;
import org.cynevel.commons.init.context.*;
import org.cynevel.commons.io.FileSystemTool;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.mq.conf.*;
import org.cynevel.commons.mq.iservice.*;
import org.cynevel.commons.mq.listenser.ConsumerConcurrently;
import org.cynevel.commons.mq.vo.MqMsgVo;
import org.cynevel.data.support.DataContext;
import org.cynevel.model.common.BaseVo;
import org.junit.*;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * ProducerMQTool, ConsumerMQTool, ConsumerConcurrently and AdminMQTool against an in-process
 * 3.2.6 name server and broker on loopback.
 */
public class MqToolTest {

    /**
     * Filled from consumer threads and drained by await. An event after the awaited one stays
     * queued for the next await, even across tests.
     */
    static final BlockingQueue<String> EVENTS = new LinkedBlockingQueue<>();
    /**
     * A proxy whose methods all return null. The tests only compare it by identity, to show that
     * the resolver's result reached DataContext.
     */
    static final DataSource DS = (DataSource) Proxy.newProxyInstance(
            MqToolTest.class.getClassLoader(), new Class[]{DataSource.class}, (p, m, a) -> null);
    /**
     * The %1_0_0 suffix comes from an item's version: 1.0.0 becomes %1_0_0, as the extra item in
     * the reinit test shows. Tags are joined by " || ", the subscription expression syntax.
     */
    static final String CG = "mqtest_cg%1_0_0", TAGS = "place%1_0_0 || fail%1_0_0 || remote%1_0_0 || drop%1_0_0";
    /**
     * SITE_TAGS expects a second tag that adds the site code s1 from getSiteCodes, upper-cased to
     * S1. HOST is the prefix for the mqp_ and mqc_ instance names.
     */
    static final String SITE_TAGS = "site%1_0_0 || site-S1%1_0_0", HOST = FileSystemTool.getHostName();

    static File dir;
    static NamesrvController namesrv;
    static BrokerController broker;
    static ClassPathXmlApplicationContext ctx;
    static DefaultMQProducer producer;
    static DefaultMQPushConsumer consumer, site;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("rocketmq.client.log.loadconfig", "false"); // keep logback-test.xml
        // as NamesrvStartup/BrokerStartup do: at version 0 the name server takes no topics from the broker
        System.setProperty(RemotingCommand.RemotingVersionKey, Integer.toString(MQVersion.CurrentVersion));
        // One temp directory holds the name server's kv file and the whole broker store, and stop
        // deletes it.
        dir = Files.createTempDirectory("mq").toFile();
        NettyServerConfig nameServer = new NettyServerConfig(), server = new NettyServerConfig();
        // Each freePort call gives a separate port: one for the name server, one for the broker
        // and one for HA.
        nameServer.setListenPort(freePort());
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(new File(dir, "kv.json").getPath());
        namesrv = new NamesrvController(namesrvConfig, nameServer);
        // initialize reports failure by returning false, so the assertion stops the class before
        // anything is started.
        assertTrue(namesrv.initialize());
        namesrv.start();
        String addr = "127.0.0.1:" + nameServer.getListenPort();

        BrokerConfig config = new BrokerConfig();
        config.setBrokerName("mqtest");
        config.setBrokerIP1("127.0.0.1");
        config.setBrokerIP2("127.0.0.1");
        config.setNamesrvAddr(addr);
        config.setAutoCreateTopicEnable(true);
        server.setListenPort(freePort());
        MessageStoreConfig store = new MessageStoreConfig();
        store.setStorePathRootDir(dir.getPath());
        store.setStorePathCommitLog(new File(dir, "commitlog").getPath());
        // 1 << 20 gives 1 MiB commit-log files. With 20-byte consume-queue entries, 20 * 1000
        // bytes gives files of 1000 entries each.
        store.setMapedFileSizeCommitLog(1 << 20);
        store.setMapedFileSizeConsumeQueue(20 * 1000);
        store.setMessageIndexEnable(false);
        store.setHaListenPort(freePort());
        store.setMessageDelayLevel("1s 1s 1s 1s"); // a failed message comes back after 1 s
        broker = new BrokerController(config, server, new NettyClientConfig(), store);
        assertTrue(broker.initialize());
        // topics, and the retry topic the admin finds the consumer's broker by, exist before the clients start
        for (String topic : new String[]{"mqtest_t1", "mqtest_t2", "%RETRY%" + CG}) {
            // TopicConfig(topic, 1, 1, 6) means one read queue, one write queue and permission 6,
            // which is read (4) plus write (2).
            broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(topic, 1, 1, 6));
        }
        // The broker starts after the topics are added, so its registration with the name server
        // already includes them.
        broker.start();

        // Set before the context is created, because the clients built there need the name
        // server's address.
        System.setProperty("mq.namesrv", addr);
        ctx = new ClassPathXmlApplicationContext("mq-context.xml");
        producer = ctx.getBean("mqtestProducer", DefaultMQProducer.class);
        consumer = ctx.getBean("mqtestConsumer", DefaultMQPushConsumer.class);
        site = ctx.getBean("mqtestSiteConsumer", DefaultMQPushConsumer.class);
        // The tools start as admin, producer, consumer; stop destroys them in the reverse order.
        AdminMQTool.initAdmin();
        ProducerMQTool.initProducer();
        ConsumerMQTool.initConsumer();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The finally block shuts down the broker and name server and deletes the store even if an
        // assertion fails or the context never loaded.
        try {
            if (ctx != null) {
                // After unsubscribing, neither consumer may keep a subscription on its topic.
                ConsumerMQTool.consumerUnsubscribe();
                assertNull(subscription(consumer, "mqtest_t1"));
                assertNull(subscription(site, "mqtest_t2"));
                ConsumerMQTool.destroyConsumer();
                ProducerMQTool.destroyProducer();
                AdminMQTool.destroyAdminExt();
                // Checked before ctx.close, so the tools' own destroy calls must have shut the
                // clients down.
                assertEquals(ServiceState.SHUTDOWN_ALREADY, consumer.getDefaultMQPushConsumerImpl().getServiceState());
                assertEquals(ServiceState.SHUTDOWN_ALREADY, producer.getDefaultMQProducerImpl().getServiceState());
                ctx.close();
            }
        } finally {
            if (broker != null) broker.shutdown();
            if (namesrv != null) namesrv.shutdown();
            FileUtils.deleteQuietly(dir);
        }
    }

    @Test
    public void producerStartsVersionedSendsAndFindsItems() throws Exception {
        assertEquals("mqtest_pg%1_0_0", producer.getProducerGroup());
        assertTrue(producer.getInstanceName().startsWith("mqp_" + HOST + "_"));
        // getMQItemConf looks up by interface name plus method name. It returns a Pair of producer
        // and item for Facade.remote, and null when given the implementing class App.
        assertSame(producer, ProducerMQTool.getMQItemConf(Facade.class.getName(), "remote").getKey());
        assertSame(ctx.getBean("mqItemRemote"), ProducerMQTool.getMQItemConf(Facade.class.getName(), "remote").getValue());
        assertNull(ProducerMQTool.getMQItemConf(App.class.getName(), "remote"));

        // sendMsg returns the broker's SendResult. sendOneway returns nothing, so delivery is only
        // seen through the event.
        assertEquals(SendStatus.SEND_OK, ProducerMQTool.sendMsg(message("mqItemRemote", "p1"), producer).getSendStatus());
        // If p1's event comes first, await skips it while waiting for p2.
        ProducerMQTool.sendOneway(message("mqItemRemote", "p2"), producer);
        await("remote p2 true"); // delivered to the interface's bean through DubboTool.getService

        // isNeedRedo is true only for a null result. Every SendStatus counts as sent, including
        // the flush and slave failures.
        assertTrue(ProducerMQTool.isNeedRedo(null));
        for (SendStatus status : SendStatus.values()) {
            assertFalse(ProducerMQTool.isNeedRedo(new SendResult(status, "id", null, 0, null)));
        }
    }

    @Test
    public void consumerSubscribesVersionedTagsAndReinits() throws Exception {
        assertEquals(CG, consumer.getConsumerGroup());
        assertTrue(consumer.getInstanceName().startsWith("mqc_" + HOST + "_"));
        assertEquals(TAGS, subscription(consumer, "mqtest_t1"));
        assertEquals(SITE_TAGS, subscription(site, "mqtest_t2"));

        MQItemConf extra = new MQItemConf();
        extra.setTopic("mqtest_t1");
        extra.setTags("extra");
        extra.setDubboVersion("1.0.0");
        // The test changes the returned list in place, so the next initConsumer subscribes
        // whatever that list now holds.
        Map<Object, List<MQItemConf>> items = ConsumerMQTool.getConsumerItemConfs();
        items.get(consumer).add(extra);
        ConsumerMQTool.initConsumer(); // the consumers run: only the subscriptions change
        assertEquals(CG, consumer.getConsumerGroup());
        assertEquals(TAGS + " || extra%1_0_0", subscription(consumer, "mqtest_t1"));
        // SITE_TAGS has two tags, so a size of 2 means the reinit added no second site item.
        assertEquals(2, items.get(site).size()); // the site-code item is not added twice
        assertEquals(SITE_TAGS, subscription(site, "mqtest_t2"));
    }

    @Test
    public void listenerRoutesWithContextAndRetriesFailures() throws Exception {
        // place r1 true shows that the handler saw r1's opKey in CommonContext and the resolver's
        // DS in DataContext.
        ProducerMQTool.sendMsg(message("mqItemPlace", "r1"), producer);
        await("place r1 true");
        // fail throws on its first call only. Traced: r2 is saved under its tag, comes back after
        // the 1 s delay, passes the filter with reconsume type 1, is handled, and is marked
        // successful.
        ProducerMQTool.sendMsg(message("mqItemFail", "r2"), producer);
        await("save fail%1_0_0");
        await("filter 1"); // back from the %RETRY% topic
        await("fail r2");
        await("success 1");
        // retry=false: the failure is not saved for a retry; the next message runs without the failed one's context
        ProducerMQTool.sendMsg(message("mqItemDrop", "r3"), producer);
        await("drop r3");
        ProducerMQTool.sendMsg(message("mqItemRemote", "r4"), producer);
        assertFalse(await("remote r4 true").contains("save drop%1_0_0"));
    }

    @Test
    public void adminConsumesDirectlyOnlyOnAnOnlineClient() throws Exception {
        assertEquals("mqtest_ag%1_0_0", ctx.getBean(DefaultMQAdminExt.class).getAdminExtGroup());
        String msgId = ProducerMQTool.sendMsg(message("mqItemPlace", "a1"), producer).getMsgId();
        await("place a1 true");
        // The listener exposes the client id that the admin addresses.
        String clientId = ((ConsumerConcurrently) consumer.getMessageListener()).getClientId();
        // The admin replays a1 on that client with reconsume type 2, so place runs again between
        // the filter and success events.
        assertEquals(CMResult.CR_SUCCESS, AdminMQTool.consumeMessageDirectly(msgId, CG, clientId).getConsumeResult());
        await("filter 2");
        await("place a1 true");
        await("success 2");
        // An id that matches no online client gives null rather than an exception.
        assertNull(AdminMQTool.consumeMessageDirectly(msgId, CG, "127.0.0.9@nobody"));
    }

    @Test
    public void retryBatchAcksUpToItsFirstFailureIncludingAnUnreadableBody() throws Exception {
        List<MessageExt> batch = new ArrayList<>();
        // "done" is removed by filterExceptionMsg, "ok" is handled, and "bad" carries a one-byte
        // body that is not a serialized VO.
        for (String key : new String[]{"done", "ok", "bad"}) {
            MessageExt msg = new MessageExt();
            msg.setTags("place%1_0_0");
            msg.setKeys(key);
            msg.setBody(key.equals("bad") ? new byte[]{1} : message("mqItemPlace", key).getBody());
            batch.add(msg);
        }
        // The queue's topic is the consumer group's %RETRY% topic, as for a redelivered batch.
        ConsumeConcurrentlyContext context = new ConsumeConcurrentlyContext(new MessageQueue("%RETRY%" + CG, "mqtest", 0));
        ((ConsumerConcurrently) consumer.getMessageListener()).consumeMessage(batch, context);
        // Traced: "done" at index 0 is filtered out, "ok" at index 1 succeeds, and "bad" at index
        // 2 fails, so acks stop at index 2 - 1 = 1.
        assertEquals(1, context.getAckIndex()); // "bad" (index 2 of the batch) and after are sent back
    }

    /**
     * The message uses the item bean's topic and tags. Its body is a serialized BaseVo whose opKey
     * the handlers report in their events.
     */
    static Message message(String item, String opKey) {
        MQItemConf conf = ctx.getBean(item, MQItemConf.class);
        BaseVo vo = new BaseVo();
        vo._setContextParam(new ContextParam());
        vo._getContextParam().setOpKey(opKey);
        return new Message(conf.getTopic(), conf.getTags(), SerializationTool.serialize(vo));
    }

    /** Waits for the event and gives the events seen before it. */
    static List<String> await(String event) throws InterruptedException {
        // One 30 s deadline covers all polls. Each poll waits only for the time left, and a null
        // result after the timeout ends the loop.
        long end = System.currentTimeMillis() + 30000;
        List<String> before = new ArrayList<>();
        for (String e; (e = EVENTS.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; before.add(e)) {
            if (e.equals(event)) return before;
        }
        fail("no event: " + event);
        // fail throws, so this return is never reached.
        return before;
    }

    static String subscription(DefaultMQPushConsumer consumer, String topic) {
        // getSubString is the consumer's tag expression for the topic, or null when the consumer
        // has no subscription.
        SubscriptionData data = consumer.getDefaultMQPushConsumerImpl().getSubscriptionInner().get(topic);
        return data == null ? null : data.getSubString();
    }

    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The application's part: a service behind an interface, the local bean it routes to, the message-record
     *  service (and its factory), the data-source resolver and the site codes. */
    public interface Facade {
        void remote(BaseVo vo);
    }

    public static class App implements Facade, IMqMsgServiceFactoryBean<App>, IMqMsgService<MqMsgVo>,
            IDubboDatasourceResolver, ISiteCodes {
        /**
         * Static and never reset, so only the first fail call in the class throws. That is r2's
         * first delivery.
         */
        static int fails;

        public void place(BaseVo vo) {
            // Reports the opKey taken from the thread's CommonContext and whether DataContext
            // holds the resolver's DS.
            EVENTS.add("place " + CommonContext.get().getOpKey() + " " + (DataContext.getDataSource() == DS));
        }

        public void fail(BaseVo vo) {
            // The post-increment compares the old value, so 0 throws and later calls go on to
            // record the event.
            if (fails++ == 0) throw new IllegalStateException("first try fails");
            EVENTS.add("fail " + vo._getContextParam().getOpKey());
        }

        public void drop(BaseVo vo) {
            EVENTS.add("drop " + vo._getContextParam().getOpKey());
            throw new IllegalStateException("not retried");
        }

        public void remote(BaseVo vo) {
            // The trailing true means no CommonContext was set on the handling thread.
            EVENTS.add("remote " + vo._getContextParam().getOpKey() + " " + (CommonContext.get() == null));
        }

        public App getObject() {
            return this;
        }

        public List<MessageExt> filterExceptionMsg(MqMsgVo vo) {
            // Reconsume type 1 is seen for redelivery from the retry topic and 2 for the admin's
            // direct consume.
            EVENTS.add("filter " + vo.getReconsumeType());
            List<MessageExt> left = new ArrayList<>(vo.getMsgExtList());
            left.removeIf(m -> "done".equals(m.getKeys())); // already consumed before
            return left;
        }

        public void saveOrUpdateExceptionMsg(MqMsgVo vo) {
            // Records the tag of the first message of the failed batch.
            EVENTS.add("save " + vo.getMsgExtList().get(0).getTags());
        }

        public void updateExceptionMsgSuccess(MqMsgVo vo) {
            EVENTS.add("success " + vo.getReconsumeType());
        }

        /**
         * Returns DS for every call, so place's check prints true.
         */
        public DataSource determineDatasource(String className, String method, AbstractBaseVo vo) {
            return DS;
        }

        /**
         * The single code s1 is what produces the site-S1 tag in SITE_TAGS.
         */
        public Map<String, Integer> getSiteCodes() {
            return Collections.singletonMap("s1", 1);
        }
    }
}
