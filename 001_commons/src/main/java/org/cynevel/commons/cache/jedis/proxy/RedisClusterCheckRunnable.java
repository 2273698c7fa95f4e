/*
 * A daemon thread, started when this class is first initialized, wakes every 60 seconds and probes
 * each JedisPool in the shared static map with a KEYS call. It removes a pool from the map once
 * its probe succeeds. Pools stay in the map until they answer.
 */
package org.cynevel.commons.cache.jedis.proxy;

import java.util.concurrent.ConcurrentHashMap;

import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisClusterCheckRunnable implements Runnable {

    private static final Log LOG = LogFactory.getLog(RedisClusterCheckRunnable.class);


    /**
     * Keyed by any string; a ConcurrentHashMap lets the check thread remove entries while other
     * threads add them.
     */
    public static ConcurrentHashMap<String, JedisPool> RedisClusterNodes = new ConcurrentHashMap<>();

    static {
        // 首次使用待检查节点列表时启动一次检查线程
        Thread checkThread = new Thread(new RedisClusterCheckRunnable(), "RedisClusterCheck");
        checkThread.setDaemon(true);
        checkThread.start();
    }
    /**
     * 每60秒检查一次待检查的redis集群节点
     * 节点可访问则从待检查列表移除
     */
    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(60000);
                for (String key : RedisClusterNodes.keySet()) {
                    // A failed connection or command throws out of the loop before the remove, so
                    // that node and every node after it wait for the next cycle.
                    try (Jedis jedis = RedisClusterNodes.get(key).getResource()) {
                        jedis.keys("nodeCheck:*");
                    }
                    RedisClusterNodes.remove(key);
                }
            } catch (InterruptedException ex) {
                LOG.debug("延迟初始化线程:等待60秒开启失败!");
                // An interrupt ends the check thread for good.
                return;
            } catch (Exception ex) {
                LOG.error(ex);
            }
        }
    }
}
