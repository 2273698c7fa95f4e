package org.cynevel.commons.cache.core.proxy;

import java.io.Serializable;
import java.util.Map;

import org.cynevel.commons.cache.core.CacheItemConf;

/**
 * 缓存接口
 */
public interface ICacheProxy {
    /**
     * 加载数据
     *
     * @param key      key
     * @param itemConf 缓存配置
     * @return Map<String, Serializable>
     */
    Map<String, Serializable> loadData(String key, CacheItemConf itemConf);

    /**
     * 缓存数据
     *
     * @param key      key
     * @param value    value
     * @param itemConf 缓存配置项
     */
    void cache(String key, Map<String, Serializable> value, CacheItemConf itemConf);

    /**
     * 根据key获取缓存数据
     *
     * @param key      key值
     * @param itemConf 缓存配置项
     * @return Map<String, Serializable>
     */
    Map<String, Serializable> get(String key, CacheItemConf itemConf);

    /**
     * 根据key加载缓存数据
     *
     * @param key      key值
     * @param itemConf 缓存配置项
     */
    void load(String key, CacheItemConf itemConf);

    /**
     * 刷新全部缓存
     */
    void refresh();

    /**
     * 根据key值刷新缓存
     *
     * @param key      key值
     * @param itemConf 缓存配置项
     */
    void refresh(String key, CacheItemConf itemConf);

    String getKeyPrefix();
}
