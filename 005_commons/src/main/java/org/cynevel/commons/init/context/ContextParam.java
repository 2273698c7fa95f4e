/*
 * Carries the caller context for one operation: session, login user, site and data-source ids,
 * locale and time zone, the Operator record and free-form extension properties. Most members are
 * plain accessors, but a few derive values. getSiteId and getSiteIdString let switchSiteId
 * override siteId. getLocale and getOpKey fill their fields on first read and keep the result.
 * getKey and setKey are aliases for siteUserId. getLogPrefix reads the context held by
 * CommonContext rather than this instance, so its output depends on whatever that holder currently
 * returns. The class is Serializable, so everything stored here, including map values, must also
 * serialize.
 */
package org.cynevel.commons.init.context;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.cynevel.commons.lang.DateTool;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.spring.utils.SpringTool;
import org.cynevel.commons.support.CommonConf;

/**
 * 上下文.
 * <p/>
 * 程序可以通过该类读取当前操作者信息.
 */
public class ContextParam implements Serializable {

    // ~ Static fields/initializers
    // =========================================================================

    private static final long serialVersionUID = -3788770245369263287L;

    // ~ Instance fields
    // ========================================================================

    private String sessionId;
    /**
     * 当前登录用户ID
     */
    private Integer userId;
    private String userType;
    private Locale locale;
    /**
     * 当前用户的时区
     */
    private TimeZone timeZone;
    /**
     * 操作者信息
     */
    private Operator operator;
    private Integer siteId;
    private Integer virtualSiteId;
    /**
     * When non-null, switchSiteId overrides siteId in getSiteId and getSiteIdString; virtualSiteId
     * is never consulted by either.
     */
    private Integer switchSiteId;
    /**
     * 数据源ID
     */
    private Integer dataSourceId;
    /**
     * 站点代码
     */
    private String siteCode;
    private String userIp;
    /**
     * 当前登录用户在相关主人下的ID
     */
    private Integer siteUserId;
    /**
     * 当前登录用户的所属用户
     */
    private Integer siteParentId;

    /**
     * 站点语言
     */
    private Locale siteLocale;
    /**
     * 站点时区
     */
    private TimeZone siteTimeZone;

    /**
     * Starts as an empty map, so the getter returns non-null unless a caller sets null; the getter
     * hands out this live map, and changes made through it affect every holder of this context.
     */
    private Map<String, Object> extendProperties = new HashMap<String, Object>();
    /**
     * 当前登录用户的原属段ID
     */
    private Integer userOwnerId;
    /**
     * 当前登录用户在操作的段ID
     */
    private Integer sessionSiteId;
    private String dubboVersion;
    private Integer entrance;
    /**
     * 用户权限下所有操作站点的ID
     */
    private List<Integer> siteIds = null;
    /**
     * 自定义操作的key值(日志标示)，为空时按当前时间生成
     */
    private String opKey;
    /**
     * 操作的子系统code
     */
    private String subsysCode;

    /**
     * 是否加载缓存
     */
    private boolean isLoadCache = false;

    /**
     * Its accessors are named getIsIgnoreAudit and setIsIgnoreAudit, so bean tools see a property
     * called isIgnoreAudit, whereas isLoadCache and setLoadCache expose one called loadCache.
     */
    private boolean isIgnoreAudit;

    public boolean getIsIgnoreAudit() {
        return isIgnoreAudit;
    }

    public void setIsIgnoreAudit(boolean ignoreAudit) {
        isIgnoreAudit = ignoreAudit;
    }

    public ContextParam() {}

    @Override
    public String toString() {
        // Yields parentId:userId:siteId, where null prints as "null" and numbers are formatted by
        // the default-locale NumberFormat that MessageFormat applies, so 12345 becomes "12,345"
        // under an English locale.
        return MessageFormat.format("{0}:{1}:{2}", siteParentId, siteUserId, siteId);
    }

    /**
     * @return masterId.
     * @see #getSiteUserId()
     */
    @Deprecated
    public Integer getKey() {
        // Deprecated alias that reads the same field as getSiteUserId; setKey writes it.
        return getSiteUserId();
    }

    /**
     * @param masterId masterId.
     * @see #getSiteUserId()
     */
    @Deprecated
    public void setKey(Integer masterId) {
        setSiteUserId(masterId);
    }

    public Integer getSiteUserId() {
        return siteUserId;
    }

    public void setSiteUserId(Integer masterId) {
        this.siteUserId = masterId;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    // 切换站点ID优先于站点ID
    public Integer getSiteId() {
        // The switched site wins when present: siteId 5 with switchSiteId 7 gives 7, and
        // switchSiteId null gives 5.
        if (null != switchSiteId) {
            return switchSiteId;
        }
        return siteId;
    }

    public String getSiteIdString() {
        if (null != switchSiteId) {
            return String.valueOf(switchSiteId);
        }
        // If both ids are null, String.valueOf receives a null Integer and returns the text
        // "null", not a null reference.
        return String.valueOf(siteId);
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public Integer getEntrance() {
        return entrance;
    }

    public void setEntrance(Integer entrance) {
        this.entrance = entrance;
    }

    public Integer getSiteParentId() {
        return siteParentId;
    }

    public void setSiteParentId(Integer siteParentId) {
        this.siteParentId = siteParentId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * @return 语言类型
     */
    public Locale getLocale() {
        // 默认地区
        if (locale == null) {
            // Runs only while locale is null and stores the result, so the Spring bean
            // "commonConf" must be available on the first call and is not consulted again.
            locale = ((CommonConf) SpringTool.getBean("commonConf"))
                    .getDefaultLocal();
        }

        return this.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * @return 站点Locale
     */
    public Locale getSiteLocale() {

        return siteLocale;
    }

    public void setSiteLocale(Locale siteLocale) {
        this.siteLocale = siteLocale;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer loginId) {
        this.userId = loginId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String loginType) {
        this.userType = loginType;
    }

    public List<Integer> getSiteIds() {
        return siteIds;
    }

    public void setSiteIds(List<Integer> siteIds) {
        this.siteIds = siteIds;
    }

    public TimeZone getSiteTimeZone() {
        return siteTimeZone;
    }

    public void setSiteTimeZone(TimeZone siteTimeZone) {
        this.siteTimeZone = siteTimeZone;
    }

    public String getDubboVersion() {
        return dubboVersion;
    }

    public void setDubboVersion(String dubboVersion) {
        this.dubboVersion = dubboVersion;
    }

    public Integer getSessionSiteId() {
        return sessionSiteId;
    }

    public void setSessionSiteId(Integer sessionSiteId) {
        this.sessionSiteId = sessionSiteId;
    }

    public Integer getSwitchSiteId() {
        return switchSiteId;
    }

    public void setSwitchSiteId(Integer switchSiteId) {
        this.switchSiteId = switchSiteId;
    }

    public String getUserIp() {
        return userIp;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    public Integer getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(Integer dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public Integer getUserOwnerId() {
        return userOwnerId;
    }

    public void setUserOwnerId(Integer userOwnerId) {
        this.userOwnerId = userOwnerId;
    }

    public String getSubsysCode() {
        return subsysCode;
    }

    public void setSubsysCode(String subsysCode) {
        this.subsysCode = subsysCode;
    }

    public String getOpKey() {
        // A blank key is replaced once by the current time as HHmmssSSS, e.g. 14:05:09.123 gives
        // "140509123", and then kept, so every later log line for this context shares it.
        if (StringTool.isBlank(opKey)) {
            opKey = DateTool.formatDate(new Date(), "HHmmssSSS");
        }
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public Map<String, Object> getExtendProperties() {
        return extendProperties;
    }

    public void setExtendProperties(Map<String, Object> extendProperties) {
        this.extendProperties = extendProperties;
    }

    public Integer getVirtualSiteId() {
        return virtualSiteId;
    }

    public void setVirtualSiteId(Integer virtualSiteId) {
        this.virtualSiteId = virtualSiteId;
    }

    public boolean isLoadCache() {
        return isLoadCache;
    }

    public void setLoadCache(boolean loadCache) {
        isLoadCache = loadCache;
    }

    public String getLogPrefix(String format, Object... vars) {
        // The caller's placeholders are filled first, so the prefix values below are not parsed
        // as a pattern, e.g. vars ["x"] turn "load {0}" into "load x". With no arguments there is
        // no MessageFormat pass, so placeholders such as {0} stay literal.
        if (null != vars && 0 != vars.length) {
            format = MessageFormat.format(format, vars);
        }
        // Reads the context held by CommonContext, not this object; without one, or when its
        // getSiteId() is null, the prefix is skipped and only the caller's format is used.
        ContextParam context = CommonContext.get();
        if ((context != null) && (context.getSiteId() != null)) {
            Operator operator = context.getOperator();
            format = MessageFormat.format("{0}_{1}:{2}:{3}|{4} {5}", context.toString(),
                    context.getDataSourceId() == null ? context.getSiteId() : context.getDataSourceId(),
                    context.getUserIp() == null ? "127.0.0.1" : context.getUserIp(),
                    (operator == null || operator.getOperator() == null) ? "guest" : operator.getOperator(),
                    context.getOpKey(), format);
        }
        return format;
    }
}
