/*
 * Extends the Redis proxy so that one loaded map whose values are themselves maps is stored as
 * several entries, one per inner key. Each new entry key gets its own item configuration, copied
 * from the configuration of its root key (the text before the first colon). It is given method
 * arguments that subclasses derive from the sub-key. These configurations are registered in the
 * shared cacheConf map, so later get, load and refresh calls on the entry key can reload it.
 */
package org.cynevel.commons.cache.jedis.proxy;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cynevel.commons.bean.BeanTool;
import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.collections.MapTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

/**
 * 需要动态构造缓存配置的Proxy
 */
public abstract class CustomJedisProxy extends JedisProxy {
    private static final Log LOG = LogFactory.getLog(CustomJedisProxy.class);
    /**
     * When true, JedisProxy.refresh appends a wildcard to the key it clears.
     */
    private boolean dynamicItemLoader = false;

    @Override
    public void cache(String key, Map<String, Serializable> value, CacheItemConf itemConf) {
        if (hasSubMap(value)) {
            for (String subkey : value.keySet()) {
                doCache(key, subkey, (Map<String, Serializable>) value.get(subkey), itemConf);
            }
        } else {
            super.cache(key, value, itemConf);
        }
    }

    private boolean hasSubMap(Map<String, Serializable> value) {
        if (MapTool.isEmpty(value)) {
            return false;
        }
        Iterator iterator = value.values().iterator();
        if (iterator.hasNext()) {
            // Only the first value in iteration order decides whether every value is then cast to
            // Map.
            if (iterator.next() instanceof Map) {
                return true;
            }
        }
        return false;
    }

    private void doCache(final String key, final String subKey, Map<String, Serializable> cutByModule, CacheItemConf itemConf) {
        String allkey = key;
        // Example: key 'dict' and subKey 'sex' become 'dict:sex'. A key already containing ':sex:'
        // or ending in ':sex' is kept as it is.
        if (key.indexOf(MessageFormat.format("{0}" + subKey + "{0}", ":")) == -1 && !key.endsWith(":" + subKey)) {
            allkey = buildAllKey(key, subKey, itemConf);
        }
        CacheItemConf rootConf = getRootKeyConf(allkey);
        if (cacheConf.getCacheItemConfs().get(allkey) == null) {
            doDynamicConfByRootConf(allkey, rootConf);
        }
        super.cache(allkey, cutByModule, itemConf);//正常的缓存方法，自己的key按不变处理
    }

    private CacheItemConf doDynamicConfByRootConf(String allkey, CacheItemConf rootConf) {
        // Text after the first colon, e.g. 'dict:a:b' gives 'a:b'.
        String subKey = allkey.substring(allkey.indexOf(":") + 1);
        CacheItemConf cacheItemConfNew = new CacheItemConf();
        BeanTool.copyProperties(rootConf, cacheItemConfNew);
        cacheItemConfNew.setMethodArgs(buildMethodArgs(subKey, cacheItemConfNew));
        cacheConf.getCacheItemConfs().put(allkey, cacheItemConfNew);
        return cacheItemConfNew;
    }

    protected String buildAllKey(String rootKey, String subKey, CacheItemConf itemConf) {
        return rootKey + ":" + subKey;
    }

    /**
     * Builds and registers a fresh configuration on every call, replacing any existing one for the
     * key.
     */
    protected CacheItemConf dynamicConf(String key) {
        CacheItemConf rootConf = getRootKeyConf(key);
        return doDynamicConfByRootConf(key, rootConf);
    }

    private CacheItemConf getRootKeyConf(String key) {
        String rootKey = key;
        // A key with no colon, or one that starts with a colon, is its own root.
        if (key.indexOf(":") > 0) {
            rootKey = key.substring(0, key.indexOf(":"));
        }
        return cacheConf.getCacheItemConfs().get(rootKey);
    }

    protected abstract List<Object> buildMethodArgs(String subKey, CacheItemConf itemConf);

    public boolean isDynamicItemLoader() {
        return dynamicItemLoader;
    }

    public void setDynamicItemLoader(boolean dynamicItemLoader) {
        this.dynamicItemLoader = dynamicItemLoader;
    }
}
