/*
 * Configuration holder for Dubbo service versions, the default locale and whether services run
 * locally, filled through its setters, e.g. by a Spring bean definition. The tests show that
 * ContextParam takes its default locale from here, and that
 * MonitorNotifyConsumer.changeScheduleVersion updates dubboVersionSchedule; CommonContext reads
 * localService.
 */
package org.cynevel.commons.support;

import java.util.Locale;

/**
 * 公共配置(bean: commonConf)
 */
public class CommonConf {

    /**
     * dubbo版本号
     */
    private String dubboVersion;
    /**
     * 定时任务的版本号
     */
    private String dubboVersionSchedule;
    /**
     * 默认地区
     */
    private Locale defaultLocal;
    /**
     * 是否直接使用本地 Spring 容器中的服务, 而不是 Dubbo 远程服务
     */
    private boolean localService;

    public String getDubboVersion() {
        return dubboVersion;
    }

    public void setDubboVersion(String dubboVersion) {
        this.dubboVersion = dubboVersion;
    }

    public void setDubboVersionSchedule(String dubboVersionSchedule) {
        this.dubboVersionSchedule = dubboVersionSchedule;
    }

    public Locale getDefaultLocal() {
        return defaultLocal;
    }

    public void setDefaultLocal(Locale defaultLocal) {
        this.defaultLocal = defaultLocal;
    }

    public boolean isLocalService() {
        return localService;
    }

    public void setLocalService(boolean localService) {
        this.localService = localService;
    }
}
