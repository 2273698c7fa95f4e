/*
 * Turns a cache sub-key into provider arguments taken from its first two colon-separated segments.
 */
package org.cynevel.commons.cache.jedis.proxy;

import java.util.List;

import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.collections.ListTool;

/**
 * Redis字典缓存模型<br></br>
 * 1、缓存子Key的前两段作为数据提供方法的参数<br></br>
 * 2、自动生成缓存项<br></br>
 */
public class CustomDictJedisPorxy extends CustomJedisProxy {

    protected List<Object> buildMethodArgs(String subKey, CacheItemConf itemConf) {
        final int keyLen = 2;
        String[] array = subKey.split(":");
        if (array.length < keyLen) {
            return null;
        }
        List<Object> args = ListTool.newArrayList();
        for (String arg : array) {
            args.add(arg);
        }
        // Example: 'a:b:c' gives ['a','b'], and 'a' alone gives null. The result is a subList view
        // of the full list.
        return args.subList(0, keyLen);
    }
}
