/*
 * Runs the Redis client proxy against a three-node local Redis cluster and checks commands whose
 * keys spread over the nodes. It then freezes one node with SIGSTOP and checks that the proxy
 * parks that node and skips it until it answers again. The cluster is built once and shared by the
 * single test.
 */
package org.cynevel.commons.cache.jedis.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cynevel.commons.test.RedisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import redis.clients.jedis.Jedis;

public class JedisClusterTest {

    private static final List<RedisServer> NODES = new ArrayList<>();
    private static ClassPathXmlApplicationContext context;

    @BeforeClass
    public static void start() throws Exception {
        List<String> create = new ArrayList<>();
        Collections.addAll(create, "redis-cli", "--cluster", "create");
        for (int i = 0; i < 3; i++) {
            // With full coverage not required, the remaining nodes keep serving their own slots
            // while one is stopped.
            RedisServer node = new RedisServer("--cluster-enabled", "yes", "--cluster-node-timeout", "2000",
                    "--cluster-require-full-coverage", "no");
            NODES.add(node);
            create.add("127.0.0.1:" + node.port);
        }
        // --cluster-yes accepts the proposed slot layout without a prompt; with no replicas
        // requested, each of the three nodes is a master.
        create.add("--cluster-yes");
        assertEquals(0, new ProcessBuilder(create).inheritIO().start().waitFor());
        // Waits for up to 100 polls of 100 ms, about 10 s, for every node to report
        // cluster_state:ok, and carries on even if that never happens.
        for (int i = 0; i < 100 && !clusterOk(); i++) {
            Thread.sleep(100);
        }
        // The context reads the first node's port from this property.
        System.setProperty("redis.cluster.port", String.valueOf(NODES.get(0).port));
        context = new ClassPathXmlApplicationContext("redis-cluster-context.xml");
    }

    private static boolean clusterOk() {
        for (RedisServer node : NODES) {
            try (Jedis jedis = new Jedis("127.0.0.1", node.port)) {
                if (!jedis.clusterInfo().contains("cluster_state:ok")) {
                    return false;
                }
            }
        }
        return true;
    }

    @AfterClass
    public static void stop() throws Exception {
        context.close();
        for (RedisServer node : NODES) {
            node.close();
        }
    }

    @Test
    public void commandsRunOnTheClusterAndAFailingNodeIsParkedUntilItAnswers() throws Exception {
        JedisClientProxy proxy = context.getBean(JedisClientProxy.class);
        assertTrue(proxy.isCluster());
        proxy.setex("c:str", 100, "v");
        assertEquals("v", proxy.get("c:str"));
        assertTrue(proxy.exists("c:str".getBytes()));
        assertEquals(Long.valueOf(1), proxy.setnx("c:lock", 100, "me"));
        assertEquals(Long.valueOf(0), proxy.setnx("c:lock", 100, "you"));
        proxy.sadd("c:set", "a", "b");
        assertEquals(2, proxy.smembers("c:set").size());
        proxy.hset("c:hash", "f", "1");
        assertEquals(Long.valueOf(2), proxy.hincrBy("c:hash", "f", 1));
        assertEquals(Long.valueOf(1), proxy.del("c:hash"));

        for (int i = 0; i < 30; i++) {
            proxy.setex("k" + i, 100, "v");
        }
        assertEquals(30, proxy.scan("k*").size());
        assertEquals(Long.valueOf(33), proxy.dbSize()); // with c:str, c:lock and c:set
        // "k1*" matches k1 and k10 to k19, which is 11 keys, so 30 - 11 = 19 k-keys remain.
        assertEquals(Long.valueOf(1), proxy.refresh("k1*"));
        assertEquals(19, proxy.keys("k*").size());
        proxy.flushDB();
        assertTrue(proxy.scan("*").isEmpty());

        for (int i = 0; i < 30; i++) {
            proxy.setex("k" + i, 100, "v");
        }
        RedisServer third = NODES.get(2);
        String nodeKey = "127.0.0.1:" + third.port;
        String pid;
        try (Jedis jedis = new Jedis("127.0.0.1", third.port)) {
            // INFO server includes process_id, and the regex keeps only that number so it can be
            // passed to kill.
            pid = jedis.info("server").replaceAll("(?s).*process_id:(\\d+).*", "$1");
        }
        signal("-STOP", pid);
        try {
            int reachable = proxy.scan("k*").size();
            // Keys on the frozen node cannot be read, so fewer than 30 come back, and the node
            // must now be listed as parked.
            assertTrue(reachable < 30);
            assertTrue(RedisClusterCheckRunnable.RedisClusterNodes.containsKey(nodeKey));
            // A second scan returns the same count, which shows the parked node is skipped rather
            // than retried.
            assertEquals(reachable, proxy.scan("k*").size());
        } finally {
            signal("-CONT", pid);
        }
        // Waits for up to 150 checks of 500 ms, 75 s, for the node to leave the parked set once it
        // answers again.
        for (int i = 0; i < 150 && RedisClusterCheckRunnable.RedisClusterNodes.containsKey(nodeKey); i++) {
            Thread.sleep(500);
        }
        assertFalse(RedisClusterCheckRunnable.RedisClusterNodes.containsKey(nodeKey));
        assertEquals(30, proxy.scan("k*").size());
    }

    private static void signal(String signal, String pid) throws Exception {
        assertEquals(0, new ProcessBuilder("kill", signal, pid).start().waitFor());
    }
}
