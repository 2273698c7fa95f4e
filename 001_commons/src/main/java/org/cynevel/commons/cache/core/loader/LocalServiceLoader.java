/*
 * Loads cache data by calling a provider method in the local process. The provider is taken from
 * the Spring context, or constructed when that lookup fails. When a bean named
 * dubboDatasourceResolver exists and yields a data source, that source is set on DataContext for
 * the call and the previous one is restored afterwards. Only methods whose declared return type
 * accepts a Map or LinkedHashMap are invoked; otherwise, and on any invocation error, the result
 * is null.
 */
package org.cynevel.commons.cache.core.loader;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.cynevel.commons.datasource.IDubboDatasourceResolver;
import org.cynevel.commons.init.context.AbstractBaseVo;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.SpringTool;

/**
 * 缓存本地服务接口获取数据加载器
 */
public class LocalServiceLoader implements ICacheDataLoader {
    private static final Log LOG = LogFactory.getLog(LocalServiceLoader.class);

    public Map<String, Serializable> load(Class dataProviderClass, String dataProviderMethod, List<Object> methodArgs, Class[] types) throws Exception {
        Object obj;
        try {
            obj = SpringTool.getBean(dataProviderClass);
        } catch (Exception e) {
            // The fallback needs a public no-arg constructor; an exception here propagates to the
            // caller.
            obj = dataProviderClass.newInstance();
        }
        // getMethod matches only public methods with exactly these parameter types.
        Method method = dataProviderClass.getMethod(dataProviderMethod, types);
        Class<?> returnType = method.getReturnType();
        Object resolverBean = null;
        DataSource oldDataSource = null;
        Method setMethod = null;
        try {
            resolverBean = SpringTool.getBean("dubboDatasourceResolver");
        } catch (Exception ex) {
            LOG.warn("dubboDatasourceResolver，不调用设置数据源的方法");
        }
        if (resolverBean != null) {
            IDubboDatasourceResolver dubboDatasourceResolver = (IDubboDatasourceResolver) resolverBean;
            DataSource dataSource = dubboDatasourceResolver
                    .determineDatasource(dataProviderClass.getName(), dataProviderMethod,
                            (AbstractBaseVo) Class.forName("org.cynevel.model.common.BaseVo")
                                    .newInstance());
            if (dataSource == null) {
                LOG.warn("dubboDatasourceResolver，数据源的为空");
            } else {
                Class<?> aClass = Class.forName("org.cynevel.data.support.DataContext");

                setMethod = aClass.getMethod("setDataSource", DataSource.class);
                Method getMethod = aClass.getMethod("getDataSource");
                // These are static accessors, so the target is null. The current source is saved
                // first so the finally block can put it back.
                oldDataSource = (DataSource) getMethod.invoke(null);
                setMethod.invoke(null, dataSource);
            }
        }
        try {
            // Passes for the declared types Map and LinkedHashMap and for their supertypes, e.g.
            // HashMap or Object.
            if (returnType.isAssignableFrom(Map.class) || returnType.isAssignableFrom(LinkedHashMap.class)) {
                try {
                    // An empty argument list is passed as null, which invoke accepts for a no-arg
                    // method.
                    Map<String, Serializable> value = (Map<String, Serializable>) method.invoke(obj, methodArgs.size() == 0 ? null : methodArgs.toArray());
                    return value;
                } catch (Exception e) {
                    LOG.error(e, "调用缓存Service出错:{0}", e.getMessage());
                    return null;
                }
            }
            LOG.error("缓存数据提供方法【{0}】的返回值类型必须为Map，或者LinkedHashMap！", method.getName());
        } finally {
            // setMethod is non-null only when a data source was switched above; this runs even
            // after the early returns.
            if (setMethod != null) {
                setMethod.invoke(null, oldDataSource);
            }
        }
        return null;
    }
}
