package org.cynevel.commons.cache.core.enums;

/**
 * 缓存提供者类型
 */
public enum CacheProviderType {
    /**
     * ehcache
     */
    EHCACHE,
    /**
     * memcached
     */
    MEMCACHED,
    /**
     * redis
     */
    REDIS,
    /******************* begin jedis client *******************/
    REDIS_DICTS,
    REDIS_DICTS_VO,
    REDIS_PARAMS,
    REDIS_RULES,
    REDIS_LISTOP
}
