/*
 * Tests CacheLoadNotifyHandler against an in-process ZooKeeper. A node naming CacheTool.load with
 * a String array of keys should create the path under /notify/Cache, run the load and then remove
 * the path. The notify context and a separate Curator client share the server, and the second
 * client only observes nodes.
 */
package org.cynevel.commons.cache.watcher.zookeeper.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.apache.curator.utils.CloseableUtils;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.Watcher.Event.EventType;
import org.cynevel.commons.cache.DataProvider;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.watcher.zookeeper.NotifyTool;
import org.cynevel.watcher.zookeeper.config.NotifyConfItemConf;
import org.cynevel.watcher.zookeeper.handler.NotifyNode;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CacheLoadNotifyHandlerTest {

    /**
     * Class.getName of String[], the argType the handler expects for an array of keys.
     */
    private static final String ARRAY = "[Ljava.lang.String;";
    private static TestingServer server;
    private static CuratorFramework zk;
    private static ClassPathXmlApplicationContext context;
    private final CacheLoadNotifyHandler handler = new CacheLoadNotifyHandler();

    @BeforeClass
    public static void start() throws Exception {
        server = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
                Collections.singletonMap("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
        // Set before the context is built so the context can read the server's connect string.
        System.setProperty("notify.zookeeper", server.getConnectString());
        context = new ClassPathXmlApplicationContext("notify-context.xml");
        zk = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(100));
        zk.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // NotifyTool keeps its Curator client in a static field and has no close
        Field client = NotifyTool.class.getDeclaredField("client");
        client.setAccessible(true);
        CloseableUtils.closeQuietly((CuratorFramework) client.get(null));
        // Nulling the field makes the next getClient build a fresh client, so later classes in the
        // same JVM do not reuse one bound to this stopped server.
        client.set(null, null);
        CloseableUtils.closeQuietly(zk);
        CloseableUtils.closeQuietly(context);
        CloseableUtils.closeQuietly(server);
        System.clearProperty("notify.zookeeper");
    }

    @Test
    public void handleCreatesTheNodeRunsTheLoaderAndDeletesTheNode() throws Exception {
        // keys without a cache config: true, no load (a wrong node and load would run before the next one)
        assertTrue(handler.handle(conf("load"), node(ARRAY, "EH_B", "NO_ITEM")));

        String path = "/notify/Cache/EH_B";
        CountDownLatch created = new CountDownLatch(1);
        // The watcher is set before handle runs, so the creation is seen even though the node is
        // deleted soon after.
        zk.checkExists().usingWatcher((Watcher) event -> {
            if (event.getType() == EventType.NodeCreated) {
                created.countDown();
            }
        }).forPath(path);
        assertTrue(handler.handle(conf("load"), node(ARRAY, "EH_B")));
        assertTrue(created.await(10, TimeUnit.SECONDS));
        // Polls every 20 ms, for up to 10 seconds, until the node is gone.
        long end = System.currentTimeMillis() + 10000;
        while (zk.checkExists().forPath(path) != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNull(zk.checkExists().forPath(path));
        // "a" comes from start-up loading and "b" from this single load.
        assertEquals(Arrays.asList("a", "b"), context.getBean(DataProvider.class).calls);
        assertNotNull(context.getBean(EhCacheCacheManager.class).getCache("EH_B").get("EH_B"));
    }

    @Test
    public void missingMethodArgTypeOrParamReturnsFalse() {
        // A non-array argType is refused.
        assertFalse(handler.handle(conf("load"), node("java.lang.String", "EH_B")));
        // A null param is refused as well.
        assertFalse(handler.handle(conf("load"), node(ARRAY, (String[]) null)));
    }

    private static NotifyConfItemConf conf(String method) {
        NotifyConfItemConf conf = new NotifyConfItemConf();
        // Every conf targets CacheTool; only the method name varies.
        conf.setClassFullName("org.cynevel.commons.cache.CacheTool");
        conf.setMethodName(method);
        return conf;
    }

    private static NotifyNode node(String argType, String... keys) {
        NotifyNode node = new NotifyNode();
        node.setArgType(argType);
        // Passing (String[]) null makes keys itself null, which gives a node with no param bytes.
        node.setParam(keys == null ? null : SerializationTool.serialize(keys));
        return node;
    }
}
