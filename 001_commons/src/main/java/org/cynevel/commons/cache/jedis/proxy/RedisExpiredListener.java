package org.cynevel.commons.cache.jedis.proxy;

import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.SpringTool;

import redis.clients.jedis.JedisPubSub;

public class RedisExpiredListener extends JedisPubSub {

    private static final Log log = LogFactory.getLog(RedisExpiredListener.class);
    private JedisClientProxy jedisClientProxy;

    public JedisClientProxy getJedisClientProxy() {
        return jedisClientProxy;
    }

    public void setJedisClientProxy(JedisClientProxy jedisClientProxy) {
        this.jedisClientProxy = jedisClientProxy;
    }

    @Override
    public void onPSubscribe(String pattern, int subscribedChannels) {
        log.debug("Redis Session subscribe pattern:{0},channels is: {1}", pattern, subscribedChannels);
    }

    @Override
    public void onPMessage(String pattern, String channel, String key) {
         try {
            ICustomExpiredListener customExpiredListener= SpringTool.getBean(ICustomExpiredListener.class);
            if(customExpiredListener!=null){
                customExpiredListener.onPMessage(pattern,channel,key);
            }
        }catch(Exception ex){
            log.error(ex);
        }
    }

}
