/*
 * Statistics for one caller under one monitor key: first and last activity times, call count,
 * total, maximum and minimum response time, error count, and ActionItem entries per action. The
 * counters are changed only through the setters, by code that records calls. In the tests, calls
 * of 150 ms and 10 ms leave the matching action with count 2, a minimum between 10 and 150, a
 * maximum of at least 150, and a total equal to min plus max.
 */
package org.cynevel.commons.monitor;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 监控项: 一个监控key下某个调用者的统计, 及其各动作项
 */
public class MonitorItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private Date startTime;
    private Date lastActiveTime;
    /**
     * The counters start at 0L, so a fresh item returns 0 rather than null from these getters.
     */
    private Long activeCount = 0L;
    private Long totalResponseTime = 0L;
    private Long errorCount = 0L;
    private Long maxResponseTime = 0L;
    private Long minResponseTime = 0L;

    /**
     * Keyed by action name plus sub-key, e.g. "place:S1:bob" in the tests; getActionItemMap
     * returns this map itself, not a copy, so changes made through it change the item.
     */
    private Map<String, ActionItem> actionItemMap = new HashMap<String, ActionItem>();

    public void setKey(String key) {
        this.key = key;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setLastActiveTime(Date lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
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

    public Map<String, ActionItem> getActionItemMap() {
        return actionItemMap;
    }
}
