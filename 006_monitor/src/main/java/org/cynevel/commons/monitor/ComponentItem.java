/*
 * Aggregates monitoring data for a whole application: where and when it started, overall success
 * and error counters, response times, and the nested MonitorItems grouped by proxy key.
 * MonitorProxy keeps one instance per application name in a shared static map. It creates that
 * instance on first use and updates its totals on each call. MonitorNotifyConsumer writes the map
 * to the cache.
 */
package org.cynevel.commons.monitor;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cynevel.commons.spring.utils.SpringTool;
import org.cynevel.commons.support.CommonConf;

public class ComponentItem implements Serializable {

    private static final long serialVersionUID = -8111054064976986766L;

    private String ip;                        //ip地址
    /**
     * Filled from the CommonConf bean in the constructor.
     */
    private String dubboVersion;                //dubbo版本号 and Tag
    private Date startTime;                   //开始时间

    private Date lastActiveTime;      // 最后活跃时间
    private Date lastErrorTime;       // 最后异常时间

    /**
     * Counts successes only and serves as the divisor for getAvgResponseTime.
     */
    private Long activeCount = 0L; // 最大访问，成功次数
    private Long totalResponseTime = 0L; //总的响应时间 单位毫秒
    private Long errorCount = 0L;   // 异常次数
    private Long maxResponseTime = 0L; // 最大耗时 ，单位毫秒
    /**
     * Zero is treated as unset and is replaced by the next success.
     */
    private Long minResponseTime = 0L; // 最小耗时 ，单位毫秒

    /**
     * Outer key is the proxy key, inner key the owner class name of each MonitorItem.
     */
    private Map<String, Map<String, MonitorItem>> monitorItemMap = new HashMap<String, Map<String, MonitorItem>>();     /**组件详细对象列表 Map<String,Obj> Obj{ActionItemMap}   Map<ActionKey,	ActionItem>*/

    private String state;

    /**
     * Needs a running Spring context with a CommonConf bean, because SpringTool.getBean is called
     * for each new instance. Java deserialization skips this constructor, since the first
     * non-serializable superclass is Object, so restored copies keep their stored values.
     */
    public ComponentItem() {
        this.startTime = new Date();
        this.lastActiveTime = new Date();
        this.dubboVersion = SpringTool.getBean(CommonConf.class).getDubboVersion();
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(Date lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public Date getLastErrorTime() {
        return lastErrorTime;
    }

    public void setLastErrorTime(Date lastErrorTime) {
        this.lastErrorTime = lastErrorTime;
    }

    public Long getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(Long activeCount) {
        this.activeCount = activeCount;
    }

    public Long getTotalResponseTime() {
        return totalResponseTime;
    }

    public void setTotalResponseTime(Long totalResponseTime) {
        this.totalResponseTime = totalResponseTime;
    }

    public Long getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Long errorCount) {
        this.errorCount = errorCount;
    }

    public Long getMaxResponseTime() {
        return maxResponseTime;
    }

    public void setMaxResponseTime(Long maxResponseTime) {
        this.maxResponseTime = maxResponseTime;
    }

    public Long getMinResponseTime() {
        return minResponseTime;
    }

    public void setMinResponseTime(Long minResponseTime) {
        this.minResponseTime = minResponseTime;
    }

    public Map<String, Map<String, MonitorItem>> getMonitorItemMap() {
        return monitorItemMap;
    }

    public void setMonitorItemMap(Map<String, Map<String, MonitorItem>> monitorItemMap) {
        this.monitorItemMap = monitorItemMap;
    }

    public String getDubboVersion() {
        return dubboVersion;
    }

    public void setDubboVersion(String dubboVersion) {
        this.dubboVersion = dubboVersion;
    }

    /**
     * Same rule as ActionItem: 0 before any success, otherwise total divided by count with the
     * remainder dropped, e.g. 7 over 2 gives 3.
     */
    @JsonIgnore
    public Long getAvgResponseTime() {
        if (activeCount == 0) {
            return 0L;
        }
        return totalResponseTime / activeCount;
    }
}
