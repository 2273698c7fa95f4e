package org.cynevel.commons.cache.core.enums;

/**
 * 缓存加载策略
 */
public enum CacheLoadStrategy {
    /**
     * 系统启动时缓存数据
     */
    SYS_INIT,
    /**
     * 第一次调用该方法时缓存数据
     */
    FIRST_TIME
}
