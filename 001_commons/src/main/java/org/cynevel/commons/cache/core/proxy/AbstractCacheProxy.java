/*
 * Shared loading path for cache proxies. loadData resolves the provider method's parameter types
 * from the configured arguments, then hands the call to a local loader or to the configuration's
 * remote loader. Local items use the configuration's local loader when one is set, else a built-in
 * LocalServiceLoader. For remote loads a load-cache flag on CommonContext is raised during the
 * call and cleared afterwards. Failures are logged and surface as a null result.
 */
package org.cynevel.commons.cache.core.proxy;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.cynevel.commons.cache.core.CacheConf;
import org.cynevel.commons.cache.core.CacheItemConf;
import org.cynevel.commons.cache.core.loader.ICacheDataLoader;
import org.cynevel.commons.cache.core.loader.LocalServiceLoader;
import org.cynevel.commons.init.context.CommonContext;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;

/**
 * 缓存抽象实现
 */
public abstract class AbstractCacheProxy implements ICacheProxy {
    private static final Log LOG = LogFactory.getLog(AbstractCacheProxy.class);
    protected CacheConf cacheConf;
    /**
     * Read by JedisProxy.getActualKey, which prepends it to every store key.
     */
    private String keyPrefix;
    private ICacheDataLoader localLoader = new LocalServiceLoader();

    public Map<String, Serializable> loadData(String key, CacheItemConf itemConf) {
        if (StringTool.isBlank(key)) {
            return null;
        }
        // Locks the key String object itself, so only callers passing the same String instance are
        // serialized.
        synchronized (key) {
            Class dataProviderClass = itemConf.getDataProviderClass();
            String dataProviderMethod = itemConf.getDataProviderMethod();
            try {
                List<Object> methodArgs = itemConf.getMethodArgs();
                Class[] types = getClassTypes(dataProviderClass, dataProviderMethod, methodArgs);
                if (itemConf.isLocal()) {
                    if (cacheConf.getLocalCacheDataLoader() == null) {
                        return localLoader.load(dataProviderClass, dataProviderMethod, methodArgs, types);
                    }
                    return cacheConf.getLocalCacheDataLoader().load(dataProviderClass, dataProviderMethod, methodArgs, types);
                }
                // A missing context is only logged; the remote load still runs.
                if(CommonContext.get()!=null){
                    CommonContext.get().setLoadCache(true);
                }else{
                    LOG.error("缓存加载:　远程缓存数据加载,上下文为空,key:{0}",key);
                }
                try {
                    return cacheConf.getRemoteCacheDataLoader().load(dataProviderClass, dataProviderMethod, methodArgs, types);
                } finally {
                    // Re-read in finally so the flag is cleared even when the remote loader
                    // throws.
                    if(CommonContext.get()!=null){
                        CommonContext.get().setLoadCache(false);
                    }
                }
            } catch (Exception e) {
                LOG.error(e, "加载缓存【{0}】数据失败！", key);
                return null;
            }
        }
    }

    /**
     * 数据提供方法声明的参数类型(按参数值匹配,可为接口、父类或基本类型);找不到方法时为参数值的类型
     */
    private Class[] getClassTypes(Class dataProviderClass, String dataProviderMethod, List<Object> methodArgs) {
        Class[] types = new Class[methodArgs.size()];
        for (int i = 0; i < methodArgs.size(); i++) {
            Object arg = methodArgs.get(i);
            types[i] = arg == null ? null : arg.getClass();
        }
        // Example: args [5] give types [Integer.class]. A provider declared as m(int) still
        // matches, so [int.class] is returned and later getMethod lookups find it.
        Method method = MethodUtils.getMatchingAccessibleMethod(dataProviderClass, dataProviderMethod, types);
        return method == null ? types : method.getParameterTypes();
    }

    public void setCacheConf(CacheConf cacheConf) {
        this.cacheConf = cacheConf;
    }

    public CacheConf getCacheConf() {
        return cacheConf;
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }
}
