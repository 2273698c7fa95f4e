/*
 * Holds the producer switch, on by default, and the map from producer objects to their item
 * configurations, which ProducerMQTool loads into its cache.
 */
package org.cynevel.commons.mq.conf;

import java.util.List;
import java.util.Map;

public class MQConf {

    /**
     * MQ 开关
     */
    private boolean active = true;
    /**
     * 配置项
     */
    private Map<Object, List<MQItemConf>> itemConfs;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the map itself, not a copy.
     */
    public Map<Object, List<MQItemConf>> getItemConfs() {
        return itemConfs;
    }

    public void setItemConfs(Map<Object, List<MQItemConf>> itemConfs) {
        this.itemConfs = itemConfs;
    }
}
