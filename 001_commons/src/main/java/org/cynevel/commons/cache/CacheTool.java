/*
 * Gives static access to caching by passing every call to one CacheToolProxy held in a static
 * field. A container has to create an instance and call setCacheToolProxy before any static method
 * runs. Until then, every call throws NullPointerException.
 */
package org.cynevel.commons.cache;

import java.io.Serializable;
import java.util.Map;

import org.cynevel.commons.cache.core.CacheItemConf;

/**
 * 缓存管理器
 *
 */
public class CacheTool {


    /**
     * 构造函数
     */
    private CacheTool() { }

    //数据缓存管理代理类
    private static CacheToolProxy cacheToolProxy;

    /**
     * 取得指定名称的缓存数据。如果指定名称缓存不存在，则返回空Map
     *
     * @param <T>
     * @param key 缓存key
     * @return 缓存value的Map
     */
    public static <T extends Serializable> Map<String, T> get(String key) {
        return cacheToolProxy.get(key);
    }

    /**
     * 刷新全部缓存
     */
    public static void refresh() {
        cacheToolProxy.refresh();
    }

    /**
     * 刷新指定名称的缓存
     *
     * @param keys 缓存key
     */
    public static void refresh(String... keys) {
        cacheToolProxy.refresh(keys);
    }

    /**
     * 获得前缀
     *
     * @param key
     * @return
     */
    public static String getCacheKeyPreFix(String key) {
        // The key must have a configuration, checked first with checkCacheConfig. When none is
        // found, getCacheConfig returns null and the next line throws.
        CacheItemConf cacheItemConf = cacheToolProxy.getCacheConfig(key);
        return cacheItemConf.getCacheProviderType().getKeyPrefix();
    }

    /**
     * 根据缓存key列表，加载缓存
     *
     * @param keys 缓存key列表
     */
    public static void load(String[] keys) {
        // Keys are loaded one at a time in array order, each through CacheToolProxy.load. That
        // method ignores keys whose prefix has no configuration.
        for (String key : keys) {
            cacheToolProxy.load(key);
        }
    }

    /**
     * 检查指定的key缓存配置是否存在。
     *
     * @param keys 指定的key集合
     * @return 全部存在配置，才返回true。其他情况返回false。
     */
    public static boolean checkCacheConfig(String... keys) {
        // Stops at the first key with no configuration. An empty argument list returns true.
        for (String key : keys) {
            if (!cacheToolProxy.checkCacheConfig(key)) {
                return false;
            }
        }
        return true;
    }

    public CacheToolProxy getCacheToolProxy() {
        return cacheToolProxy;
    }

    /**
     * This instance setter writes the static field, so the last proxy set is shared by every
     * caller.
     */
    public void setCacheToolProxy(CacheToolProxy cacheToolProxy) {
        CacheTool.cacheToolProxy = cacheToolProxy;
    }
}
