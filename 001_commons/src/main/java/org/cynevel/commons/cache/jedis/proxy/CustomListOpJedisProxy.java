/*
 * Turns a sub-key of at least four colon-separated segments into provider arguments, parsing the
 * second and third segments as integers.
 */
package org.cynevel.commons.cache.jedis.proxy;

import java.util.List;

import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.collections.ListTool;
import org.cynevel.commons.lang.string.StringTool;

/**
 * 缓存子Key由四段组成，作为数据提供方法的参数.
 * 第二、三段按整数解析，为空时取-1.
 */
public class CustomListOpJedisProxy extends CustomJedisProxy {

    protected List<Object> buildMethodArgs(String subKey, CacheItemConf itemConf) {
        final int keyLen = 4;
        String[] array = subKey.split(":");
        if (array.length < keyLen) {
            return null;
        }
        List<Object> args = ListTool.newArrayList();
        Integer defaultVal = -1;
        // Example: 'a::5:null' gives ['a', -1, 5, null]. 'a:1:2:' gives null because split drops
        // the trailing empty segment. Non-numeric middle segments throw NumberFormatException.
        for (int i = 0; i < keyLen;i++) {
            String value = array[i];
            if(StringTool.isBlank(value) || "null".equals(value)){
                value = null;
            }
            if (i == 1 || i == 2) {
                args.add(value == null ? defaultVal : Integer.valueOf(value));
            } else {
                args.add(value);
            }
        }
        return args;
    }
}
