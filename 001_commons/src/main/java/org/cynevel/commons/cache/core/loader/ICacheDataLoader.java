/*
 * Contract for fetching cache data by reflectively calling a named provider method with given
 * arguments and parameter types.
 */
package org.cynevel.commons.cache.core.loader;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 加载缓存数据接口
 */
public interface ICacheDataLoader {
    Map<String,Serializable> load(Class dataProviderClass,String dataProviderMethod,List<Object> methodArgs,Class[] classTypes) throws Exception;
}
