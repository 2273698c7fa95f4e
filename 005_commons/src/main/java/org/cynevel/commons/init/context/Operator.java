/*
 * A serializable bean that records who performed a request and how: the operator's id, name, user
 * type and site; the request URL, referer, method and form data; the client OS and browser; and an
 * IP held as a Long. It has no behaviour beyond field access. ContextParam holds one as its
 * operator, and ContextParam.getLogPrefix reads getOperator, printing "guest" when this object or
 * its name is null.
 */
package org.cynevel.commons.init.context;

import java.io.Serializable;

/**
 * 操作者信息
 */
public class Operator implements Serializable {

    /**
     * 操作者Ip
     */
    private Long operateIp;
    /**
     * 操作方式
     */
    private Integer operateTypeId;
    /**
     * 操作的Url
     */
    private String operateUrl;
    /**
     * 操作者Id
     */
    private Integer operatorId;
    /**
     * 操作者
     */
    private String operator;
    /**
     * 操作者用户类型
     */
    private String operatorUserType;
    /**
     * 请求来源地址
     */
    private String requestReferer;
    /**
     * 请求方式
     */
    private String requestType;

    /**
     * 操作表单内容
     */
    private String requestFormData;

    /**
     * 客户端的操作系统
     */
    private String clientOs;

    /**
     * 客户端的浏览器
     */
    private String clientBrowser;
    /**
     * 操作者站点Id
     */
    private Integer siteId;

    /**
     * The no-argument constructor leaves every field null, so readers must treat each value as
     * optional.
     */
    public Operator() {

    }

    /**
     * Fixed serial version, so serialized copies keep deserializing; changing fields incompatibly
     * without revisiting it can break copies written earlier.
     */
    private static final long serialVersionUID = -8063779479676431780L;

    /**
     * The IP is a Long here but ContextParam.userIp is a String, so any conversion between the two
     * forms happens outside this class.
     */
    public Long getOperateIp() {
        return operateIp;
    }

    public void setOperateIp(Long operateIp) {
        this.operateIp = operateIp;
    }

    public Integer getOperateTypeId() {
        return operateTypeId;
    }

    public void setOperateTypeId(Integer operateTypeId) {
        this.operateTypeId = operateTypeId;
    }

    public String getOperateUrl() {
        return operateUrl;
    }

    public void setOperateUrl(String operateUrl) {
        this.operateUrl = operateUrl;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * This name appears in ContextParam log prefixes; when it is null, getLogPrefix falls back to
     * "guest".
     */
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getRequestReferer() {
        return requestReferer;
    }

    public void setRequestReferer(String requestReferer) {
        this.requestReferer = requestReferer;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getRequestFormData() {
        return requestFormData;
    }

    public void setRequestFormData(String requestFormData) {
        this.requestFormData = requestFormData;
    }

    public String getClientBrowser() {
        return clientBrowser;
    }

    public void setClientBrowser(String clientBrowser) {
        this.clientBrowser = clientBrowser;
    }

    public String getClientOs() {
        return clientOs;
    }

    public void setClientOs(String clientOs) {
        this.clientOs = clientOs;
    }

    public String getOperatorUserType() {
        return operatorUserType;
    }

    public void setOperatorUserType(String operatorUserType) {
        this.operatorUserType = operatorUserType;
    }

    /**
     * The operator's own site id is kept apart from ContextParam's siteId and switchSiteId, and
     * nothing here keeps them in step.
     */
    public Integer getSiteId() {
        return siteId;
    }

    public void setSiteId(Integer siteId) {
        this.siteId = siteId;
    }
}
