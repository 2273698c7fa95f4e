/*
 * Holds the statistics of one monitored action: success count, summed and extreme response times
 * in milliseconds, error count and error details grouped by message. MonitorProxy keeps one
 * instance per map key inside a MonitorItem and updates its counters on each success or error.
 * getMapKey and getSubKey build the strings used for those lookups.
 */
package org.cynevel.commons.monitor;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ActionItem implements Serializable {

    private static final long serialVersionUID = -8322075554268257726L;

    private String owner;      //调用者 or className or serviceName
    private String action;     //被调用者 or classMethod or methodName
    /**
     * Set after construction: MonitorPoint stores either the method name or a colon-joined list of
     * argument values here.
     */
    private String actionKey;  //精确到一个方法

    private Date lastActiveTime;      // 最后活跃时间
    private Date lastErrorTime;       // 最后异常时间
    /**
     * Counts successes only, since errors go to errorCount, so it is also the divisor for the
     * average.
     */
    private Long activeCount = 0L; // 最大访问，成功次数
    private Long totalResponseTime = 0L; //总的响应时间 单位毫秒
    private Long errorCount = 0L;   // 异常次数
    private Long maxResponseTime = 0L; // 最大耗时 ，单位毫秒
    /**
     * Zero means no value yet: MonitorProxy.success overwrites it whenever it is zero.
     */
    private Long minResponseTime = 0L; // 最小耗时 ，单位毫秒

    /**
     * Outer key is this item's map key and inner key is the error message; MonitorProxy.error
     * fills it.
     */
    private Map<String, Map<String, ErrorInfo>> errorInfoMap = new HashMap<String, Map<String, ErrorInfo>>();  //记录报错明细   Map<ErrorKey, Map<簇:错误Key,错误对象>>

    public ActionItem() {
    }

    public ActionItem(String owner, String action) {
        this.owner = owner;
        this.action = action;
    }

    /**
     * Key under which a MonitorItem stores this item, for example action "" with actionKey "save"
     * gives ":save"; left out of JSON because it is derived.
     */
    @JsonIgnore
    public String getMapKey() {
        return action + ":" + actionKey;
    }

    /**
     * Owner and action joined by a colon, e.g. "com.x.UserService:save"; MonitorProxy looks up the
     * argument-key configuration by this string.
     */
    @JsonIgnore
    public String getSubKey() {
        return owner + ":" + action;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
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

    /**
     * Integer division of summed successful time by success count, so 10 ms over 3 calls gives 3;
     * returns 0 before the first success instead of dividing by zero.
     */
    @JsonIgnore
    public Long getAvgResponseTime() {
        if (activeCount == 0) {
            return 0L;
        }
        return totalResponseTime / activeCount;
    }

    public Long getTotalResponseTime() {
        return totalResponseTime;
    }

    public void setTotalResponseTime(Long totalResponseTime) {
        this.totalResponseTime = totalResponseTime;
    }

    public Map<String, Map<String, ErrorInfo>> getErrorInfoMap() {
        return errorInfoMap;
    }

    public void setErrorInfoMap(Map<String, Map<String, ErrorInfo>> errorInfoMap) {
        this.errorInfoMap = errorInfoMap;
    }

    public String getActionKey() {
        return actionKey;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }
}
