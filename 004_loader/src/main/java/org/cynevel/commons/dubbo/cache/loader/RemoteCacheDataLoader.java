package org.cynevel.commons.dubbo.cache.loader;

import com.alibaba.dubbo.common.utils.ReflectUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cynevel.commons.cache.core.loader.ICacheDataLoader;
import org.cynevel.commons.dubbo.DubboTool;
import org.cynevel.commons.exception.SystemException;

public class RemoteCacheDataLoader implements ICacheDataLoader {

    public Map<String, Serializable> load(Class dataProviderClass, String dataProviderMethod, List<Object> methodArgs, Class[] types) throws Exception {
        // 方法参数类型转换
        String[] typesStr = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            Class cls = types[i];
            // A null entry stays a null name in the signature array rather than throwing here.
            typesStr[i] = cls == null ? null : cls.getName();
        }

        // 获取远程服务
        Object obj = DubboTool.getService(dataProviderClass);

        // 执行缓存数据提供方法
        Method method = ReflectUtils.findMethodByMethodSignature(dataProviderClass, dataProviderMethod, typesStr);
        Class<?> returnType = method.getReturnType();
        // The check runs on the declared return type, so Object, Map or any supertype of Map or
        // LinkedHashMap (so also HashMap) passes; another declared type such as TreeMap is rejected
        // before the call.
        if (!returnType.isAssignableFrom(Map.class) && !returnType.isAssignableFrom(LinkedHashMap.class)) {
            throw new SystemException("缓存数据提供方法【{0}】的返回值类型必须为Map，或者LinkedHashMap！", new Object[]{method.getName()});
        }

        // Arguments are passed in list order and must match the resolved parameter types.
        return (Map<String, Serializable>) method.invoke(obj, methodArgs.toArray());
    }

}
