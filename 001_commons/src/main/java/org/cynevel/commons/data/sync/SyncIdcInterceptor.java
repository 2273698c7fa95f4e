/*
 * Runs as after-advice and records cache keys to be synced across data centres. It finds the
 * target class's method by name and parameter types and reads its SyncIdc annotation. For the
 * CACHE type it takes the first argument as the key. Keys the filter accepts are added to a Redis
 * set named by the sync prefix plus the type's code.
 */
package org.cynevel.commons.data.sync;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.cynevel.commons.cache.CacheKey;
import org.cynevel.commons.cache.jedis.proxy.JedisClientProxy;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.springframework.util.ReflectionUtils;

/** 
 * 同步到多数据中心,拦截器 
 */
public class SyncIdcInterceptor {

    private Log log = LogFactory.getLog(SyncIdcInterceptor.class);

    private ISyncIdcFilter syncIdcFilter = ISyncIdcFilter.NONE;
    private JedisClientProxy jedisClientProxy;

    public void after(JoinPoint jp) throws Throwable {
        // The method is looked up on the target's class, so an annotation on the implementing
        // method is found.
        Method method = getMethod(jp);
        SyncIdc ann = method.getAnnotation(SyncIdc.class);
        Object[] args = jp.getArgs();

        switch (ann.type()) {
        case CACHE:
            syncCache(ann.type(), args);
            break;
        default:
            break;
        }
    }

    private void syncCache(SyncIdcType type, Object[] args) {
        // Assumes the first argument is the String key; any other type fails this cast.
        String key = (String) args[0];
        if (syncIdcFilter.filer(type, key)) {
            log.debug("SyncIdc,同步类型:{0},新增key:[{1}]", type.getTrans(), key);
            // A set keeps each key only once, however often the method runs.
            jedisClientProxy.sadd(CacheKey.CACHE_KEY_SYNC_PREFIX + type.getCode(), key);
        }
    }

    private Method getMethod(JoinPoint jp) {
        String methodName = jp.getSignature().getName();
        Class[] argsType = getArgsTypes(jp);
        return ReflectionUtils.findMethod(jp.getTarget().getClass(), methodName, argsType);
    }

    private static Class[] getArgsTypes(JoinPoint jp) {
        // The cast holds for method join points, whose signature is a MethodSignature.
        return ((MethodSignature) jp.getSignature()).getParameterTypes();
    }

    //////////////////////////////////////////////////////////// IoC /////////////////////////////////////////////////////////

    public void setJedisClientProxy(JedisClientProxy jedisClientProxy) {
        this.jedisClientProxy = jedisClientProxy;
    }

}
