/*
 * Stores each entry of a loaded map as its own Redis string under the combined key of prefixed key
 * and sub-key. It rebuilds the map on read by listing matching keys. A read that finds no keys
 * triggers load and then lists again. The map is keyed by the text after the last colon of each
 * stored key.
 */
package org.cynevel.commons.cache.jedis.proxy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cynevel.commons.cache.CacheKey;
import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

/**
 * Redis缓存<br></br>
 * 1、支持子key或者多维key
 */
public class NormalJedisProxy extends JedisProxy {

    private static final Log LOG = LogFactory.getLog(NormalJedisProxy.class);

    public void cache(String key, Map<String, Serializable> value, CacheItemConf itemConf) {
        for (String subkey : value.keySet()) {
            // Checked per entry; when inactive the loop writes nothing.
            if (cacheConf.isActive()) {
                // Cleared before writing, so a sub-key whose new value is null leaves no stale
                // entry.
                getJedisClientProxy().refresh(CacheKey.getCacheKey(getActualKey(key), subkey));
                Serializable subValue = value.get(subkey);
                if (subValue != null) {
                    CacheItemConf cacheItemConf = cacheConf.getCacheItemConfs().get(key);
                    if (cacheItemConf == null) {
                        cacheConf.getCacheItemConfs().put(key, itemConf);
                        cacheItemConf = itemConf;
                    }
                    Integer seconds = cacheItemConf.getExpire();
                    if (seconds == null || seconds <= 0) {
                        seconds = getExpire();
                    }
                    LOG.warn("cache key:[ {0}  value is {1},service args is:{2}", CacheKey.getCacheKey(key, subkey), subValue, itemConf.getMethodArgs());
                    // The value is stored as its toString text.
                    getJedisClientProxy().setex(CacheKey.getCacheKey(getActualKey(key), subkey), seconds, subValue.toString());//subValue 是字符串
                } else {
                    LOG.warn("cache key:[ {0} ] value is null, service args is:{1}", CacheKey.getCacheKey(key, subkey), itemConf.getMethodArgs());
                }
            }
        }

    }

    public Map<String, Serializable> get(String key, CacheItemConf itemConf) {
        String pattern = CacheKey.getCacheKey(getActualKey(key), "*");
        Set<String> keys = getJedisClientProxy().keys(pattern);
        // If load stores nothing, the second listing is empty and an empty map is returned.
        if (keys.isEmpty()) {
            load(key, itemConf);
            keys = getJedisClientProxy().keys(pattern);
        }
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        for (String s : keys) {
            // Example: 'p:dict:sex' gives sub-key 'sex'.
            String subKey = s.substring(s.lastIndexOf(":") + 1);
            map.put(subKey, getJedisClientProxy().get(s));
        }

        return map;
    }


}
