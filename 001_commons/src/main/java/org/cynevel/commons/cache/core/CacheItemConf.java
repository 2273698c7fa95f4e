/*
 * Describes how one cache key or key prefix is filled and stored. Fields cover which class and
 * method supply the data and with what arguments, when loading happens, which ICacheProxy stores
 * it, and local and expiry settings.
 */
package org.cynevel.commons.cache.core;

import java.util.ArrayList;
import java.util.List;

import org.cynevel.commons.cache.core.enums.CacheLoadStrategy;
import org.cynevel.commons.cache.core.proxy.ICacheProxy;

//缓存项配置类
public class CacheItemConf {
	
	//数据加载类
    private Class dataProviderClass;
    //数据加载方法
    private String dataProviderMethod;
    //数据加载方法的参数
    private List<Object> methodArgs = new ArrayList<Object>(0);
    //缓存加载策略
    private CacheLoadStrategy cacheLoadStrategy;
    //缓存提供者
    private ICacheProxy cacheProviderType;
    //是否本地提供
    private boolean local = true;
    //缓存过期时间
    private Integer expire;
		
	public Class getDataProviderClass() {
		return dataProviderClass;
	}
	public void setDataProviderClass(Class dataProviderClass) {
		this.dataProviderClass = dataProviderClass;
	}
	public String getDataProviderMethod() {
		return dataProviderMethod;
	}
	public void setDataProviderMethod(String dataProviderMethod) {
		this.dataProviderMethod = dataProviderMethod;
	}
	/**
	 * CacheInitializer loads an item at startup only when this is CacheLoadStrategy.SYS_INIT. A
	 * null value is never loaded there.
	 */
	public CacheLoadStrategy getCacheLoadStrategy() {
		return cacheLoadStrategy;
	}
	public void setCacheLoadStrategy(CacheLoadStrategy cacheLoadStrategy) {
		this.cacheLoadStrategy = cacheLoadStrategy;
	}
	/**
	 * This proxy receives every get, load and cache call for keys that resolve to this item.
	 * CacheTool.getCacheKeyPreFix also reads its key prefix.
	 */
	public ICacheProxy getCacheProviderType() {
		return cacheProviderType;
	}
	public void setCacheProviderType(ICacheProxy cacheProviderType) {
		this.cacheProviderType = cacheProviderType;
	}
	/**
	 * Defaults to an empty list, not null, unless a setter replaces it.
	 */
	public List<Object> getMethodArgs() {
		return methodArgs;
	}
	public void setMethodArgs(List<Object> methodArgs) {
		this.methodArgs = methodArgs;
	}
	/**
	 * Defaults to true when never set.
	 */
	public boolean isLocal() {
		return local;
	}
	public void setLocal(boolean local) {
		this.local = local;
	}
	public Integer getExpire() {
		return expire;
	}
	public void setExpire(Integer expire) {
		this.expire = expire;
	}
}
