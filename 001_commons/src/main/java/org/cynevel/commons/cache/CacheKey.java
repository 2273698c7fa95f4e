/*
 * Builds the text keys and prefixes for cache entries and copies lists of objects into cache view
 * types. Key parts are joined with ":" and prefix lists with ",". CacheToolProxy splits a key on
 * ":" and uses the first part to find its cache configuration, so the first part of a key built
 * here should be one of the prefix constants.
 */
package org.cynevel.commons.cache;

import java.util.ArrayList;
import java.util.List;

import org.cynevel.commons.bean.BeanTool;
import org.cynevel.commons.collections.CollectionTool;

/**
 * 缓存数据键类
 */
public class CacheKey {

    //缓存key分隔符
    public static final String CACHE_KEY_SEPERATOR = ":";

    public static final String CACHE_KEY_SYNC_PREFIX = "sync:";

    //缓存key前缀分隔符
    public static final String CACHE_KEY_PREFIX_SEPERATOR = ",";

    /* ####以上分隔符使用规范，统一放在此处，分隔符或者‘:’或者‘,’,内部方法自己注明 #### */

    /**
     * 缓存key前缀
     */
    public static final String CACHE_KEY_DICTS = "DICTS";
    public static final String CACHE_KEY_PARAMS = "PARAMS";
    public static final String CACHE_KEY_LISTOP = "LISTOP";
    public static final String CACHE_KEY_RULES = "RULES";
    public static final String CACHE_KEY_PAYPROVIDER = "PAY_PROVIDER";
    public static final String CACHE_KEY_MONITORCONFIG = "MONITORCONFIG";


    /**
     * 缓存key生成(只能单个)
     *
     * @param keys
     */
    public static String getCacheKey(String... keys) {
        // The first part is always appended as is. A later part gets a ":" in front only when it
        // is non-null and non-empty, so an empty or null part adds nothing: ("DICTS", "", "a")
        // gives "DICTS:a".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0 && keys[i] != null && keys[i].length() > 0) {
                sb.append(CACHE_KEY_SEPERATOR);
            } else {
                if (i == 0) {
                    sb.append(keys[i]);
                }
                continue;
            }

            sb.append(keys[i]);
        }
        return sb.toString();
    }


    /**
     * 缓存key前缀生成(一个或多个)
     *
     * @param keys
     */
    public static String getCacheKeyPrefix(String... keys) {
        // Joins every part with ",", with no separator after the last one: ("DICTS", "PARAMS")
        // gives "DICTS,PARAMS". An empty argument list gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            sb.append(keys[i]);
            if (i + 1 < keys.length) {
                sb.append(CACHE_KEY_PREFIX_SEPERATOR);
            }
        }
        return sb.toString();
    }

    /**
     * CacheKeyListOp
     *
     * @param subsysCode 子系统Code
     * @param siteId     站点ID
     * @param opType     操作ID
     * @param classFullName   方法全限定名
     * @return key
     */
    public static String getCacheKeyListOp(String subsysCode, Integer siteId, Integer opType, String classFullName) {
        StringBuffer sb = new StringBuffer();
        // Always joins four parts with ":", for example ("sub", 1, 2, "com.x.Y") gives
        // "sub:1:2:com.x.Y". Empty parts are not skipped here, unlike in getCacheKey.
        sb.append(subsysCode).append(CACHE_KEY_SEPERATOR).append(siteId).append(CACHE_KEY_SEPERATOR).append(opType).append(CACHE_KEY_SEPERATOR).append(classFullName);
        return sb.toString();
    }

    /**
     * po集合 ---> cacheVo集合
     *
     * @param list 原集合
     * @param to   目标类型Class
     * @return
     */
    public static <T> List<T> toCacheVo(List list, Class<T> to) {
        // The result list is always returned and never null. It stays empty when CollectionTool
        // reports the input as empty.
        List<T> cacheVos = new ArrayList<T>();
        try {
            if (CollectionTool.isNotEmpty(list)) {
                for (Object obj : list) {
                    // Each element needs a fresh target built with the no-argument constructor.
                    // Properties are copied onto it by name through BeanTool.
                    T cacheVo = to.newInstance();
                    BeanTool.copyProperties(obj, cacheVo);
                    cacheVos.add(cacheVo);
                }

            }
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return cacheVos;
    }
}
