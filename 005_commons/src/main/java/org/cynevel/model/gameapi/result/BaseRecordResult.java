/*
 * Serializable base class for record results, holding only a site code with its getter and setter.
 */
package org.cynevel.model.gameapi.result;

import java.io.Serializable;

/**
 * 记录结果基类, 带站点编码
 */
public class BaseRecordResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String siteCode;

    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }
}
