/*
 * Integration tests for the monitor, with an embedded Redis server and the monitor-context.xml
 * Spring context started once per class. Before each test, this application's entry is cleared
 * from the proxy's component map. The tests cover counting and error recording for CacheTool
 * calls, timing and keying for methods marked with IMonitorPoint, and manual MonitorObject use
 * with and without the monitor bean. They also check how saveData stores the snapshot in Redis
 * with an expiry.
 */
package org.cynevel.commons.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cynevel.commons.cache.CacheTool;
import org.cynevel.commons.cache.CacheToolProxy;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.spring.utils.SpringTool;
import org.cynevel.commons.test.RedisServer;
import org.cynevel.watcher.zookeeper.NotifyTool;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

import redis.clients.jedis.Jedis;

public class MonitorTest {

    private static final String APP = "monitorApp";
    private static RedisServer redis;
    private static ClassPathXmlApplicationContext context;

    /** The application's service: its sub-key paths are configured in the "Order" proxy. */
    public static class OrderService {
        /**
         * The test below shows the action key is the method name followed by the configured
         * argument values, here the site and the user's name.
         */
        @IMonitorPoint(proxyType = "Order")
        public void place(long sleep, OrderVo vo) throws InterruptedException {
            Thread.sleep(sleep);
        }
    }

    /**
     * Test argument: as an order it supplies the site, and its user field is another OrderVo whose
     * name is its site string.
     */
    public static class OrderVo {
        private final String site;
        private final OrderVo user;

        public OrderVo(String site, OrderVo user) {
            this.site = site;
            this.user = user;
        }

        public String getSite() { return site; }
        public String getName() { return site; } // as user: the user's name
        public OrderVo getUser() { return user; }
    }

    @BeforeClass
    public static void start() throws Exception {
        redis = new RedisServer();
        // The Redis port is chosen at runtime, so it is published as a system property before the
        // context is created.
        System.setProperty("monitor.redis.port", String.valueOf(redis.port));
        context = new ClassPathXmlApplicationContext("monitor-context.xml");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closes the context before stopping Redis, so beans that use Redis shut down while the
        // server still runs.
        context.close();
        redis.close();
    }

    @Before
    public void clearThisApplication() {
        // The component map lives in a singleton proxy bean shared by every test, so without this,
        // counts from earlier tests would add up.
        components().remove(APP);
    }

    private static Map<String, ComponentItem> components() {
        return ((MonitorProxy) context.getBean("monitorProxy")).getComponentItemMap();
    }

    private static MonitorItem item(String key, String owner) {
        // Navigates application, then monitor key, then owner class name; a missing level throws
        // NullPointerException.
        return components().get(APP).getMonitorItemMap().get(key).get(owner);
    }

    @Test
    public void cacheToolCallsAreCountedAndFailuresRecordedPerMessage() {
        // Five calls in all: the three that succeed count as active calls, and the two that throw
        // count only as errors, so get shows 2 active calls and 2 errors.
        CacheTool.get("EH_B");
        CacheTool.get("EH_B");
        CacheTool.refresh("EH_B");
        String message = "";
        for (int i = 0; i < 2; i++) {
            try {
                // Both failures carry the same message, so they land in one ErrorInfo whose count
                // reaches 2.
                CacheTool.get(null);
                fail();
            } catch (NullPointerException e) {
                message = e.getMessage();
            }
        }
        ComponentItem component = components().get(APP);
        assertEquals(3L, (long) component.getActiveCount());
        assertEquals(2L, (long) component.getErrorCount());
        MonitorItem item = item("Cache", CacheToolProxy.class.getName());
        assertEquals(3L, (long) item.getActiveCount());
        assertEquals(2L, (long) item.getErrorCount());
        ActionItem get = item.getActionItemMap().get(":get");
        assertEquals(2L, (long) get.getActiveCount());
        assertEquals(2L, (long) get.getErrorCount());
        assertEquals(1L, (long) item.getActionItemMap().get(":refresh").getActiveCount());
        // Errors are grouped by action key and then by exception message.
        assertEquals(2L, get.getErrorInfoMap().get(":get").get(message).getCount());
    }

    @Test
    public void monitorPointKeysActionsByArgumentPropertiesAndTimesThem() throws Exception {
        OrderService service = context.getBean(OrderService.class);
        // Calls of 150 ms and 10 ms give known bounds: the minimum falls between 10 and 150, the
        // maximum is at least 150, and with exactly two calls the total equals min plus max.
        service.place(150, new OrderVo("S1", new OrderVo("bob", null)));
        service.place(10, new OrderVo("S1", new OrderVo("bob", null)));
        // Key "place:S1:bob" is the method name plus the configured argument properties: site "S1"
        // and the user's name "bob".
        ActionItem action = item("Order", OrderService.class.getName()).getActionItemMap().get("place:S1:bob");
        // The same figures are checked on the action item and on the application's component,
        // through reflective getters, so one loop covers both types.
        for (Object figures : new Object[]{action, components().get(APP)}) {
            long min = (Long) ReflectionTestUtils.invokeGetterMethod(figures, "minResponseTime");
            long max = (Long) ReflectionTestUtils.invokeGetterMethod(figures, "maxResponseTime");
            assertEquals(2L, ReflectionTestUtils.invokeGetterMethod(figures, "activeCount"));
            assertTrue(min >= 10 && min < 150 && max >= 150);
            assertEquals(min + max, ReflectionTestUtils.invokeGetterMethod(figures, "totalResponseTime"));
        }
    }

    @Test
    public void monitorObjectCountsForItsKeyAndOnlyWarnsWithoutMonitorPoint() {
        // The MonitorObject arguments reappear below as the monitor key, the owner and the action
        // key "Consume:topicA".
        new MonitorObject("MQConsumer", "MQConsumer", "Consume", "topicA").success();
        // success adds one active call, and error adds one error, keyed by its message in
        // ErrorInfo.
        new MonitorObject("MQConsumer", "MQConsumer", "Consume", "topicA").error("bad message");
        ActionItem action = item("MQConsumer", "MQConsumer").getActionItemMap().get("Consume:topicA");
        assertEquals(1L, (long) action.getActiveCount());
        assertEquals(1L, (long) action.getErrorCount());
        assertEquals(1L, action.getErrorInfoMap().get("Consume:topicA").get("bad message").getCount());

        // An empty context has no monitor bean; with it swapped into SpringTool, MonitorObject
        // records nothing, so the count below stays 1.
        GenericApplicationContext bare = new GenericApplicationContext();
        bare.refresh();
        new SpringTool().setApplicationContext(bare);
        try {
            MonitorObject none = new MonitorObject("MQConsumer", "MQConsumer", "Consume", "topicA");
            none.success();
            none.error(new IllegalStateException("x"));
        } finally {
            // Restores the shared context in finally, so later tests still find their beans even
            // if the calls above throw.
            new SpringTool().setApplicationContext(context);
            bare.close();
        }
        assertEquals(1L, (long) action.getActiveCount());
    }

    @Test
    public void saveDataStoresMonitorDataInRedisFor120Seconds() {
        CacheTool.get("EH_B");
        // Key built from a fixed prefix, the host info and the application name.
        String key = "1.0.0_Monitor:" + NotifyTool.getHostInfo() + ":" + APP;
        // Both save paths are checked against the same key, which is deleted first so each run
        // proves its own write.
        for (BooleanSupplier save : new BooleanSupplier[]{MonitorDataCollector::saveData, MonitorNotifyConsumer::saveData}) {
            try (Jedis jedis = new Jedis("127.0.0.1", redis.port)) {
                jedis.del(key);
                save.getAsBoolean();
                long ttl = jedis.ttl(key);
                // The entry must carry an expiry of more than 0 and at most 120 seconds.
                assertTrue(ttl > 0 && ttl <= 120);
                // The stored value is the Java-serialized snapshot, whose private fields are read
                // reflectively.
                Object data = SerializationTool.deserialize(jedis.get(key.getBytes()));
                Map<String, ComponentItem> map = (Map<String, ComponentItem>) ReflectionTestUtils.getField(data, "componentItemMap");
                // Only the single CacheTool.get above is counted, because @Before cleared the
                // application's entry.
                assertEquals(1L, (long) map.get(APP).getActiveCount());
                assertEquals(MonitorProxy.getIpHost(), ReflectionTestUtils.getField(data, "hostIp"));
            }
        }
        // Changing the schedule version updates dubboVersionSchedule on the commonConf bean.
        MonitorNotifyConsumer.changeScheduleVersion("2.0.1");
        assertEquals("2.0.1", ReflectionTestUtils.getField(context.getBean("commonConf"), "dubboVersionSchedule"));
    }
}
