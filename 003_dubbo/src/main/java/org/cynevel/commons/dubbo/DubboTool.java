/*
 * Hands out Dubbo service proxies, or local Spring beans when the context marks services as local.
 * Remote references are built from the global consumer bean plus the protocol from the DubboConfig
 * bean. They are cached per interface and version, so repeated calls reuse one proxy, and destory
 * waits and then tears all of them down.
 */
package org.cynevel.commons.dubbo;

import com.alibaba.dubbo.config.ConsumerConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.utils.ReferenceConfigCache;

import java.util.concurrent.ConcurrentHashMap;

import org.cynevel.commons.bean.BeanTool;
import org.cynevel.commons.init.context.CommonContext;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.SpringTool;

public class DubboTool {

    private static final Log LOG = LogFactory.getLog(DubboTool.class);
    private static ConcurrentHashMap<String, ReferenceConfig> referenceConfigs = new ConcurrentHashMap<String, ReferenceConfig>();
    public static final String DUBBO_CONSUMER_BEAN_ID = "dubboConsumer";
    public static final String DUBBO_CONFIG_BENA_ID = "dubboConfig";

    /**
     * Both beans are fetched from Spring once, when the class is initialized, and are not
     * refreshed afterwards.
     */
    private static ConsumerConfig consumerConfig = (ConsumerConfig) SpringTool.getBean(DUBBO_CONSUMER_BEAN_ID);//dubbo消费者全局缺省配置
    private static DubboConfig dubboConfig = (DubboConfig) SpringTool.getBean(DUBBO_CONFIG_BENA_ID);//用于获取协议定义

    public static <T> T getService(Class<T> interfaceClazz) {
        return getService(interfaceClazz, consumerConfig.getVersion());
    }

    public static <T> T getService(Class<T> interfaceClazz, String version) {

        if (CommonContext.isLocalService()) {
            return (T) SpringTool.getBean(interfaceClazz);
        } else {
            // A blank version falls back to the consumer default before the cache key is built, so
            // a blank request and a default request share one entry.
            if (StringTool.isBlank(version)) {
                version = consumerConfig.getVersion();
            }

            String key = buildKey(interfaceClazz, version);
            ReferenceConfig referenceConfig = referenceConfigs.get(key);
            if (referenceConfig != null) {
                return (T) referenceConfig.get();
            }

            try {
                ReferenceConfig<T> reference = new ReferenceConfig<T>();
                reference.setProtocol(dubboConfig.getProtocol());
                reference.setInterface(interfaceClazz);
                // Consumer defaults are copied onto the reference; the explicit version set below
                // is applied afterwards and so overrides any copied version.
                BeanTool.copyProperties(consumerConfig, reference);

                if (StringTool.isNotBlank(version)) {
                    reference.setVersion(version);
                } else {
                    // If the version is still blank, the copied default version is used for the
                    // cache key.
                    version = reference.getVersion();
                }

                T proxy = reference.get();
                if (proxy != null) {
                    // If another thread cached a reference for this key first, this one is
                    // destroyed and the shared proxy is returned; a null proxy is returned without
                    // being cached.
                    ReferenceConfig held = referenceConfigs.putIfAbsent(buildKey(interfaceClazz, version), reference);
                    if (held != null) { // 另一线程已创建该引用
                        reference.destroy();
                        return (T) held.get();
                    }
                }

                return proxy;
            } catch (RuntimeException e) {
                LOG.error(e, "获取Dubbo服务异常!");
            }
        }

        return null;
    }

    private static String buildKey(Class interfaceClazz, String version) {
        return interfaceClazz.toString() + "," + version;
    }

    public static void destory() {
        // Blocks the calling thread for about 15 seconds, logging a countdown, before any
        // reference is destroyed.
        for (int i = 15; i > 0; i--) {//等待消费者结束
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LOG.info("等待消费者结束倒计时" + i + "秒！");
        }
        // Clears both Dubbo's shared reference cache and this class's own map.
        ReferenceConfigCache.getCache().destroyAll();
        for (ReferenceConfig reference : referenceConfigs.values()) {
            reference.destroy();
        }
        referenceConfigs.clear();
        LOG.info("反注册Dubbo消费者结束成功！");
    }
}
