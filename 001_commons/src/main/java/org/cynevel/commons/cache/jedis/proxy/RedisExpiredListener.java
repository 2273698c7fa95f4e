/*
 * Subscribes to Redis key-expiry events for the database of a JedisClientProxy and passes each
 * expired key to an ICustomExpiredListener bean looked up through SpringTool. Calling the setter
 * is what starts the subscription. Each call starts another daemon thread that borrows a
 * connection from the proxy's pool and blocks inside psubscribe, which delivers events to this
 * object's callbacks.
 */
package org.cynevel.commons.cache.jedis.proxy;

import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.SpringTool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class RedisExpiredListener extends JedisPubSub {

    private static final Log log = LogFactory.getLog(RedisExpiredListener.class);
    private JedisClientProxy jedisClientProxy;

    public JedisClientProxy getJedisClientProxy() {
        return jedisClientProxy;
    }

    public void setJedisClientProxy(JedisClientProxy jedisClientProxy) {
        this.jedisClientProxy = jedisClientProxy;
        // 在独立线程中订阅该库的过期事件(需 Redis 配置 notify-keyspace-events 含 Ex)
        final RedisExpiredListener listener = this;
        Thread subscribeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Jedis jedis = jedisClientProxy.getPool().getResource()) {
                    // psubscribe blocks until the subscription ends, so the pooled connection
                    // stays borrowed for the life of the thread; for database 0 the pattern is
                    // "__keyevent@0__:expired".
                    jedis.psubscribe(listener, "__keyevent@" + jedisClientProxy.getDatabase() + "__:expired");
                }
            }
        }, "RedisExpiredListener");
        subscribeThread.setDaemon(true);
        subscribeThread.start();
    }

    @Override
    public void onPSubscribe(String pattern, int subscribedChannels) {
        log.debug("Redis Session subscribe pattern:{0},channels is: {1}", pattern, subscribedChannels);
    }

    @Override
    public void onPMessage(String pattern, String channel, String key) {
         try {
            // The bean is looked up again for every event; when the lookup gives null, the event
            // is dropped.
            ICustomExpiredListener customExpiredListener= SpringTool.getBean(ICustomExpiredListener.class);
            if(customExpiredListener!=null){
                customExpiredListener.onPMessage(pattern,channel,key);
            }
        }catch(Exception ex){
            log.error(ex);
        }
    }

}
