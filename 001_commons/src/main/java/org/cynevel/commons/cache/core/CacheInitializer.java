/*
 * Fills caches at startup once CacheConf has been set. Only items whose load strategy is SYS_INIT
 * are handled, and only when their provider has no value yet. Each of those items has its data
 * loaded and stored through its own ICacheProxy.
 */
package org.cynevel.commons.cache.core;

import java.util.Map;
import java.util.Set;

import org.cynevel.commons.cache.core.enums.CacheLoadStrategy;
import org.cynevel.commons.cache.core.proxy.ICacheProxy;
import org.cynevel.commons.collections.SetTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

/**
 * 初始化缓存
 *
 */
public class CacheInitializer {

    /** 日志器 */
    private static final Log LOG = LogFactory.getLog(CacheInitializer.class);
    
    private CacheConf cacheConf;
	
	public void init() {
		// When caching is off, nothing is loaded and the method only logs.
		boolean active = cacheConf.isActive();
		LOG.debug("缓存开启："+active);
    	if (active) {
    		Map<String, CacheItemConf> cacheItemConfs = cacheConf.getCacheItemConfs();
    		// Loops over a copy of the keys, so the loop does not walk the live map's key view
    		// while providers run.
    		Set<String> set = SetTool.newHashSet();
    		set.addAll(cacheItemConfs.keySet());
			for (String key : set) {
				CacheItemConf itemConf = cacheItemConfs.get(key);
				CacheLoadStrategy cacheLoadStrategy = itemConf.getCacheLoadStrategy();
				if (cacheLoadStrategy == CacheLoadStrategy.SYS_INIT) {
					ICacheProxy proxy = itemConf.getCacheProviderType();
					// Here the key's own item is passed as the configuration, not a prefix-based
					// lookup. A non-null value is kept as is, which avoids a reload when the
					// provider already holds data.
					Object cacheValue = proxy.get(key, itemConf);
	                if(cacheValue == null) {
				    	// Data is fetched through loadData and then stored with cache, both using
				    	// the same key and item.
				    	proxy.cache(key, proxy.loadData(key, itemConf), itemConf);
	                }
				}
			}
    	}
    }

	public void setCacheConf(CacheConf cacheConf) {
		this.cacheConf = cacheConf;
	}
}
