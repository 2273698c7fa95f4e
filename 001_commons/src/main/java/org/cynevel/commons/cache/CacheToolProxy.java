/*
 * Sends cache reads, reloads and refreshes to the ICacheProxy named in each key's configuration.
 * Configuration is found from the key's first ":"-separated part, so "DICTS:common" uses the
 * "DICTS" item. An item stored under the full key, if present, is also passed along. A full
 * refresh goes to the Ehcache and Redis proxies. A keyed refresh reloads locally only when the
 * Spring context has no "notifyServerConfig" bean.
 */
package org.cynevel.commons.cache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.cynevel.commons.cache.core.CacheConf;
import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.cache.core.proxy.ICacheProxy;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.SpringTool;
import org.cynevel.watcher.zookeeper.annos.NotifyAopPoint;

/**
 * 缓存管理器
 */
public class CacheToolProxy {

    private static final Log LOG = LogFactory.getLog(CacheToolProxy.class);

    //ehcache缓存代理类
    private ICacheProxy ehcacheProxy;
    //jedis缓存代理类
    private ICacheProxy jedisProxy;
    //缓存配置
    private CacheConf cacheConf;


    /**
     * 取得指定名称的缓存数据。如果指定名称缓存不存在，则返回空Map
     *
     * @param <T>
     * @param key 缓存key
     * @return 缓存value的Map
     */
    @ICacheMonitorPoint
    public <T extends Serializable> Map<String, T> get(String key) {
        // With "DICTS:common", only "DICTS" is used to choose the provider. A key with no ":" uses
        // itself.
        CacheItemConf itemConf = cacheConf.getCacheItemConfs().get(key.split(CacheKey.CACHE_KEY_SEPERATOR)[0]);
        if (itemConf == null) {
            return new HashMap<String, T>(0);
        }
        // This may be null when no item is stored under the exact full key. The provider then gets
        // null as the item configuration.
        final CacheItemConf subItemConf = cacheConf.getCacheItemConfs().get(key);
        Map<String, T> result = (Map<String, T>) itemConf.getCacheProviderType().get(key, subItemConf);
        return result == null ? new HashMap<String, T>(0) : result;
    }

    /**
     * 刷新全部缓存
     */
    @ICacheMonitorPoint
    public void refresh() {
        // Each proxy has its own try block, so an Ehcache failure is logged and the Redis refresh
        // still runs. A proxy that was never set is skipped.
        try {
            if (ehcacheProxy != null) {
                ehcacheProxy.refresh();
                LOG.debug("Ehcache数据缓存刷新成功!");
            }
        } catch (Exception e) {
            LOG.error(e, "Ehcache数据缓存刷新失败!");
        }
        try {
            if (jedisProxy != null) {
                jedisProxy.refresh();
                LOG.debug("Redis数据缓存刷新成功!");
            }
        } catch (Exception e) {
            LOG.error(e, "Redis数据缓存刷新失败!");
        }
    }

    /**
     * 刷新指定名称的缓存
     *
     * @param keys 缓存key
     */
    @ICacheMonitorPoint
    @NotifyAopPoint(NotiyType = "Cache", isRetry = true)
    public void refresh(String... keys) {
        // When the notify bean exists, this method only logs. The reload is left to the
        // notification that the NotifyAopPoint annotation is tied to.
        if (!SpringTool.getApplicationContext().containsBean("notifyServerConfig")) {
            for (String key : keys) {
                load(key);
            }
        } else {//有Notify中心，本地不刷新缓存，交由Notify刷新
            LOG.info("Notify,触发缓存刷新通知,Key:{0}", keys);
        }
    }

    public void load(String key) {
        // Uses the same prefix-then-exact-key lookup as get. An unknown prefix returns silently.
        CacheItemConf itemConf = cacheConf.getCacheItemConfs().get(key.split(CacheKey.CACHE_KEY_SEPERATOR)[0]);
        if (itemConf == null) {
            return;
        }
        final CacheItemConf subItemConf = cacheConf.getCacheItemConfs().get(key);
        itemConf.getCacheProviderType().load(key, subItemConf);
    }


    /**
     * 检查指定的key缓存配置是否存在。
     *
     * @param key 指定的key
     * @return 如果存在，则返回true，否则返回false
     */
    public boolean checkCacheConfig(String key) {
        return getCacheConfig(key) != null;
    }


    /**
     * 检查指定缓存配置，并返回对应的缓存Item配置
     *
     * @param key
     * @return 对应的缓存Item配置，不存在则返回null
     */
    public CacheItemConf getCacheConfig(String key) {
        // The exact key is tried first, then its first ":" part. For "DICTS:common" the result is
        // the "DICTS" item, unless "DICTS:common" has its own entry.
        CacheItemConf itemConf = cacheConf.getCacheItemConfs().get(key);
        if (itemConf == null) {
            itemConf = cacheConf.getCacheItemConfs().get(key.split(CacheKey.CACHE_KEY_SEPERATOR)[0]);
            if (itemConf == null) {
                // When both lookups fail, itemConf is null here, so callers get null.
                LOG.debug("缺少Cache Key:" + key.split(CacheKey.CACHE_KEY_SEPERATOR)[0] + "缓存配置");
                return itemConf;
            }
        }
        return itemConf;
    }

    public void setEhcacheProxy(ICacheProxy ehcacheProxy) {
        this.ehcacheProxy = ehcacheProxy;
    }

    public void setJedisProxy(ICacheProxy jedisProxy) {
        this.jedisProxy = jedisProxy;
    }

    public void setCacheConf(CacheConf cacheConf) {
        this.cacheConf = cacheConf;
    }

    public CacheConf getCacheConf() {
        return cacheConf;
    }
}
