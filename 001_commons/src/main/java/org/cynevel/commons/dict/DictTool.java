/*
 * Reads and refreshes dictionary maps held by CacheTool. Each key is built by CacheKey from
 * CACHE_KEY_DICTS, a module code and a dictionary type. The IDictEnum overloads take module and
 * type from the enum, and the String overloads take them directly. A blank module or type logs an
 * error; the get methods then return null and refresh does nothing.
 */
package org.cynevel.commons.dict;

import java.io.Serializable;
import java.util.Map;

import org.cynevel.commons.cache.CacheKey;
import org.cynevel.commons.cache.CacheTool;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

/**
 * 字典工具类
 */
public class DictTool {
    private static final Log LOG = LogFactory.getLog(DictTool.class);

    /**
     * 获取字典缓存
     *
     * @param dictEnum 必须同时填入Module和Type
     */
    public static <T extends Serializable> Map<String, T> get(IDictEnum dictEnum) {
        // Calls getModule() before any check, so the enum must return a non-null module.
        if (StringTool.isNotBlank(dictEnum.getModule().getCode()) && StringTool.isNotBlank(dictEnum.getType())) {
            return CacheTool.get(getKey(dictEnum));
        } else {
            LOG.error("获取字典缓存需要同时提供Module:{0},Type{1}", dictEnum.getModule().getCode(), dictEnum.getType());
        }
        return null;
    }

    /**
     * 获取字典缓存
     *
     * @param module 必须同时填入Module和Type
     * @param type   必须同时填入Module和Type
     */
    public static <T extends Serializable> Map<String, T> getDict(String module, String type) {
        if (StringTool.isNotBlank(module) && StringTool.isNotBlank(type)) {
            // Builds the same key as getKey does for an enum with this module code and type, so
            // both overloads reach the same cache entry.
            return CacheTool.get(CacheKey.getCacheKey(CacheKey.CACHE_KEY_DICTS, module, type));
        } else {
            LOG.error("获取字典缓存需要同时提供Module:{0},Type{1}", module, type);
        }
        return null;
    }

    public static void refresh(IDictEnum codeEnum) {
        if (StringTool.isNotBlank(codeEnum.getModule().getCode()) && StringTool.isNotBlank(codeEnum.getType())) {
            CacheTool.refresh(getKey(codeEnum));
        } else {
            LOG.error("刷新字典缓存需要同时提供Module:{0},Type{1}", codeEnum.getModule().getCode(), codeEnum.getType());
        }
    }

    public static void refresh(String module, String type) {
        if (StringTool.isNotBlank(module) && StringTool.isNotBlank(type)) {
            // Refreshes the same entry that getDict reads for this module and type.
            CacheTool.refresh(CacheKey.getCacheKey(CacheKey.CACHE_KEY_DICTS, module, type));
        } else {
            LOG.error("刷新字典缓存需要同时提供Module:{0},Type{1}", module, type);
        }
    }

    /**
     * The key pairs the dictionary prefix with the module code and type, in that order.
     */
    private static String getKey(IDictEnum dictEnum) {
        return CacheKey.getCacheKey(CacheKey.CACHE_KEY_DICTS, dictEnum.getModule().getCode(), dictEnum.getType());
    }
}
