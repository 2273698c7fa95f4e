/*
 * Redis-backed cache proxy that stores each loaded map, serialized as one value, under the
 * prefixed key with an expiry. Reads go to Redis first. On a miss they call loadData, store the
 * result under the key's root segment, then re-read the full key. While cacheConf is inactive,
 * Redis is bypassed and every get or load calls the provider directly. A null item configuration
 * is replaced by the root key's one via dynamicConf, which CustomJedisProxy overrides.
 */
package org.cynevel.commons.cache.jedis.proxy;

import java.io.Serializable;
import java.util.Map;

import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.cache.core.proxy.AbstractCacheProxy;
import org.cynevel.commons.cache.core.proxy.ICacheProxy;
import org.cynevel.commons.lang.ArrayTool;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

import redis.clients.util.SafeEncoder;

/**
 * Redis缓存<br></br>
 * 1、该实现不支持子key或者多维key，即key须固定项<br></br>
 */
public class JedisProxy extends AbstractCacheProxy {
    private static final Log LOG = LogFactory.getLog(JedisProxy.class);
    /**
     * Fallback expiry in seconds for items whose own expire is null or not positive.
     */
    private Integer expire;
    private JedisClientProxy jedisClientProxy;

    public JedisClientProxy getJedisClientProxy() {
        return jedisClientProxy;
    }

    /**
     * 加载data到 redis 缓存中
     *
     * @param key
     * @param value
     * @param itemConf
     */
    public void cache(String key, Map<String, Serializable> value, CacheItemConf itemConf) {
        if (cacheConf.isActive()) {
            final byte[] kBytes = SafeEncoder.encode(getActualKey(key));
            if (value != null) {
                // The first cache of a key registers the passed configuration; later calls keep
                // the registered one and its expire.
                CacheItemConf cacheItemConf = cacheConf.getCacheItemConfs().get(key);
                if (cacheItemConf == null) {
                    cacheConf.getCacheItemConfs().put(key, itemConf);
                    cacheItemConf = itemConf;
                }
                // Example: item expire 0 and proxy expire 3600 give 3600 seconds.
                Integer seconds = cacheItemConf.getExpire();
                if (seconds == null || seconds <= 0) {
                    seconds = getExpire();
                }
                getJedisClientProxy().setex(kBytes, seconds, SerializationTool.serialize((Serializable) value));
            }
        }
    }

    protected String getActualKey(String key) {
        // A null prefix yields the literal 'null' in front of the key.
        return getKeyPrefix() + key;
    }

    /**
     * 根据key获取缓存数据
     *
     * @param key
     * @return
     */
    public Map<String, Serializable> get(String key, CacheItemConf itemConf) {
        if (itemConf == null) {
            //没有配置项时按key构造
            itemConf = dynamicConf(key);
        }
        if (cacheConf.isActive()) {
            Map<String, Serializable> bMap = getByKey(key);
            // A null from getByKey marks a miss; cacheData may still return null when the provider
            // returns nothing.
            if (bMap == null) {
                bMap = cacheData(key, itemConf);
            }
            return bMap;
        } else {
            LOG.debug("Cache {0} isActive is {1}", key, cacheConf.isActive());
            return loadData(key, itemConf);
        }
    }

    public void load(String key, CacheItemConf itemConf) {
        if (itemConf == null) {
            itemConf = dynamicConf(key);
        }
        if (cacheConf.isActive()) {
            cacheData(key, itemConf);
        } else {
            loadData(key, itemConf);
        }
    }

    private Map<String, Serializable> cacheData(String key, CacheItemConf itemConf) {
        String[] keys = key.split(":");
        Map<String, Serializable> bMap = loadData(key, itemConf);
        if (bMap != null) {
            // An empty provider result clears the key in Redis rather than caching an empty map.
            if (bMap.size() == 0) {
                LOG.warn("cache key:[ {0} ] map is 0, service args is:{1},清空Redis缓存", getActualKey(key), itemConf.getMethodArgs());
                refresh(key, itemConf);//提供方缓存为空
            } else {
                // Stored under the text before the first colon, e.g. 'dict' for key 'dict:sex';
                // subclasses that override cache may split it further.
                cache(keys[0], bMap, itemConf);
            }
            // For multi-part keys the loaded map belongs to the root, so the entry for the full
            // key is read back from Redis.
            if (keys.length > 1) {
                bMap = getByKey(key);
            }
        } else {
            LOG.warn("cache key:[ {0} ] map is null, service args is:{1}", getActualKey(key), itemConf.getMethodArgs());
        }
        return bMap;
    }

    private Map<String, Serializable> getByKey(String key) {
        Map<String, Serializable> bMap = null;
        byte[] arr = getJedisClientProxy().get(SafeEncoder.encode(getActualKey(key)));
        // Null or empty bytes mean a miss and leave the result null.
        if (ArrayTool.isNotEmpty(arr)) {
            bMap = (Map<String, Serializable>) SerializationTool.deserialize(arr);
        }
        return bMap;
    }

    /**
     * 清空缓存
     */
    public void refresh() {
        try {
            // Errors are logged and not rethrown.
            getJedisClientProxy().flushDB();
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * 根据key值清除缓存
     *
     * @param key key值
     */
    public void refresh(String key, CacheItemConf itemConf) {
        if (itemConf == null) {
            itemConf = dynamicConf(key);
        }
        if (!cacheConf.isActive()) {
            return;
        }
        ICacheProxy cacheProviderType = itemConf.getCacheProviderType();
        // Acts only when the item's provider is a JedisProxy, and uses that proxy's client, which
        // may differ from this one.
        if (cacheProviderType instanceof JedisProxy) {
            JedisClientProxy jedisProxy = ((JedisProxy) cacheProviderType).getJedisClientProxy();
            String keyPattern = getActualKey(key);
            if (cacheProviderType instanceof CustomJedisProxy && ((CustomJedisProxy) cacheProviderType).isDynamicItemLoader()) {
                // Example: the actual key 'pdict' becomes 'pdict*' for a dynamic loader.
                keyPattern = keyPattern + "*";
            }
            jedisProxy.refresh(keyPattern);
        }
    }

    protected CacheItemConf dynamicConf(String key) {
        // Returns the root key's registered configuration without creating one; this is null when
        // no root is configured.
        return getRootKeyConf(key);
    }

    private CacheItemConf getRootKeyConf(String key) {
        String rootKey = key;
        if (key.indexOf(":") > 0) {
            rootKey = key.substring(0, key.indexOf(":"));
        }
        return cacheConf.getCacheItemConfs().get(rootKey);
    }


    public Integer getExpire() {
        return expire;
    }

    public void setExpire(Integer expire) {
        this.expire = expire;
    }

    public void setJedisClientProxy(JedisClientProxy jedisClientProxy) {
        this.jedisClientProxy = jedisClientProxy;
    }
}
