/*
 * Serves cached maps from Ehcache. Each key names its own Ehcache cache and is also the element
 * key inside that cache. Reads are read-through: on a miss the map is loaded through loadData and
 * then stored. When the cache configuration is inactive, reads always go to loadData, and writes
 * and refreshes do nothing. A full refresh empties every cache the manager knows, then reloads
 * only the configured items whose provider is an EhcacheProxy.
 */
package org.cynevel.commons.cache.ehcache.proxy;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.cache.core.proxy.AbstractCacheProxy;
import org.cynevel.commons.cache.core.proxy.ICacheProxy;
import org.cynevel.commons.spring.utils.MqBeanFactory;

/** 
 * 使用<a href="http://www.ehcache.org/">Ehcache</a>作为缓存容器.
 */
public class EhcacheProxy extends AbstractCacheProxy {

    @Override
    public void cache(String key, Map<String, Serializable> value, CacheItemConf itemConf) {
        // When the configuration is inactive this is a no-op, so load and refresh calls store
        // nothing.
        if (cacheConf.isActive()) {
            getCache(key).put(new Element(key, value));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Serializable> get(String key, CacheItemConf itemConf) {
        if (cacheConf.isActive()) {
            Element element = getCache(key).get(key);
            Map<String, Serializable> value = element == null ? null : (Map<String, Serializable>) element.getObjectValue();
            // A missing element and a stored null value both count as a miss, and either one
            // triggers a reload.
            if (value == null) {
                value = loadData(key, itemConf);
                cache(key, value, itemConf);
            }

            return value;
        } else {
            return loadData(key, itemConf);
        }
    }

    @Override
    public void load(String key, CacheItemConf itemConf) {
        cache(key, loadData(key, itemConf), itemConf);
    }

    @Override
    public void refresh() {
        if (!cacheConf.isActive()) {
            return;
        }

        String[] cacheNames = MqBeanFactory.getEhCacheCacheManager().getCacheManager().getCacheNames();
        for (String cacheName : cacheNames) {
            Cache cache = getCache(cacheName);
            List keys = cache.getKeys(); // 如果没有读取过这个Cache的数据,这里自然就是空列表
            if (!keys.isEmpty()) {
                cache.removeAll();
            }
        }

        Map<String, CacheItemConf> cacheItemConfs = cacheConf.getCacheItemConfs();
        for (Map.Entry<String, CacheItemConf> entry : cacheItemConfs.entrySet()) {
            String key = entry.getKey();
            CacheItemConf cacheItemConf = entry.getValue();
            ICacheProxy cacheProviderType = cacheItemConf.getCacheProviderType();
            // Items served by other providers are skipped, so this proxy only refills its own
            // entries.
            if (cacheProviderType instanceof EhcacheProxy) {
                cache(key, loadData(key, cacheItemConf), cacheItemConf);
            }
        }
    }

    @Override
    public void refresh(String key, CacheItemConf itemConf) {
        if (!cacheConf.isActive()) {
            return;
        }

        // The old entry is removed first, so if loadData throws, the stale entry is already gone
        // and the next get reloads it.
        getCache(key).remove(key);
        cache(key, loadData(key, itemConf), itemConf);
    }

    /**
     * Unwraps the Spring cache registered under this name into the native Ehcache instance.
     */
    protected Cache getCache(String cacheName) {
        return (Cache) MqBeanFactory.getEhCacheCacheManager().getCache(cacheName).getNativeCache();
    }

}
