/*
 * Publishes this host's monitoring snapshot to a cache and lets the scheduled version in
 * CommonConf be changed. saveData wraps the shared component map and the host address string in a
 * MonitorDataObject. It writes that object with a 120-second expiry, so the entry disappears
 * unless saveData runs again within that time.
 */
package org.cynevel.commons.monitor;

import java.util.Map;

import org.cynevel.commons.cache.CacheKey;
import org.cynevel.commons.cache.jedis.proxy.JedisClientProxy;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.commons.spring.utils.MqBeanFactory;
import org.cynevel.commons.spring.utils.SpringTool;
import org.cynevel.watcher.zookeeper.NotifyTool;

/**
 * 监控数据缓存
 */
public class MonitorNotifyConsumer {

    private static final Log LOG = LogFactory.getLog(MonitorNotifyConsumer.class);

    public static boolean saveData() {
        MonitorDataObject monitorDataObject = new MonitorDataObject();
        MonitorProxy monitorProxy = (MonitorProxy) SpringTool.getBean("monitorProxy");
        Map<String, ComponentItem> componentItemMap = monitorProxy.getComponentItemMap();
        monitorDataObject.setComponentItemMap(componentItemMap);
        monitorDataObject.setHostIp(MonitorProxy.getIpHost());

        JedisClientProxy jedisTemplateData = (JedisClientProxy) SpringTool.getBean("jedisTemplateData");
        // Combines the Dubbo version plus "_Monitor" with host and application name, so each
        // application instance on each host writes its own entry.
        String cacheKey = CacheKey.getCacheKey(MqBeanFactory.getCommonConf().getDubboVersion() + "_Monitor", CacheKey.getCacheKey(NotifyTool.getHostInfo(), NotifyTool.getApplicationName()));
        jedisTemplateData.setex(cacheKey.getBytes(), 120, SerializationTool.serialize(monitorDataObject));
        LOG.debug("刷新监控数据:" + cacheKey);
        return true;
    }

    public static boolean changeScheduleVersion(String appVersion) {
        MqBeanFactory.getCommonConf().setDubboVersionSchedule(appVersion);
        return true;
    }
}
