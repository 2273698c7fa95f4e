/*
 * Holds the cache switch, the map from key or prefix to item configuration, and the two data
 * loaders. CacheInitializer and CacheToolProxy read it.
 */
package org.cynevel.commons.cache.core;

import java.util.HashMap;
import java.util.Map;

import org.cynevel.commons.cache.core.loader.ICacheDataLoader;

//缓存管理配置类
public class CacheConf {

    //是否开启数据缓存标识位
    private boolean active = true;
    //缓存配置参数
    private Map<String, CacheItemConf> cacheItemConfs = new HashMap();

    //远程缓存数据加载器
    private ICacheDataLoader remoteCacheDataLoader;
    //本地缓存数据加载器
    private ICacheDataLoader localCacheDataLoader;


    /**
     * Defaults to true. CacheInitializer.init skips all startup loading when this is false.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the live map without copying it. Changes through it are seen at once by
     * CacheToolProxy lookups and by CacheInitializer.
     */
    public Map<String, CacheItemConf> getCacheItemConfs() {
        return cacheItemConfs;
    }

    /**
     * Replaces the whole map. Lookups made after this call use the new map.
     */
    public void setCacheItemConfs(Map<String, CacheItemConf> cacheItemConfs) {
        this.cacheItemConfs = cacheItemConfs;
    }

    public ICacheDataLoader getRemoteCacheDataLoader() {
        return remoteCacheDataLoader;
    }

    public void setRemoteCacheDataLoader(ICacheDataLoader remoteCacheDataLoader) {
        this.remoteCacheDataLoader = remoteCacheDataLoader;
    }

    public ICacheDataLoader getLocalCacheDataLoader() {
        return localCacheDataLoader;
    }

    public void setLocalCacheDataLoader(ICacheDataLoader localCacheDataLoader) {
        this.localCacheDataLoader = localCacheDataLoader;
    }
}
