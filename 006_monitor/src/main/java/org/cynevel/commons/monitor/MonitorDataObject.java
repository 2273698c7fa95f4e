/*
 * Serializable snapshot of monitor data: the host's IP and a map from application name to its
 * ComponentItem. The monitor tests read it back from Redis after saveData stores it.
 */
package org.cynevel.commons.monitor;

import java.io.Serializable;
import java.util.Map;

/**
 * 监控数据对象: 本机IP与主机名, 及各应用的组件监控数据
 */
public class MonitorDataObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hostIp;
    private Map<String, ComponentItem> componentItemMap;

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public void setComponentItemMap(Map<String, ComponentItem> componentItemMap) {
        this.componentItemMap = componentItemMap;
    }
}
