/*
 * Serializable base for value objects that carry request context alongside their own data: context
 * parameters, site id and code, data source id and operator. Because every accessor starts with an
 * underscore, JavaBean introspection does not see these fields as properties. Subclasses such as
 * BaseVo inherit them unchanged, and callers fill them through the underscore setters.
 */
package org.cynevel.commons.init.context;

import java.io.Serializable;

/**
 * VO基类: 随参数传递的上下文、站点、数据源与操作者
 */
public abstract class AbstractBaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContextParam _contextParam;
    private Integer _siteId;
    private String _siteCode;
    private Integer _dataSourceId;
    private Operator _operator;

    public ContextParam _getContextParam() {
        return _contextParam;
    }

    public void _setContextParam(ContextParam contextParam) {
        this._contextParam = contextParam;
    }

    public Integer _getSiteId() {
        return _siteId;
    }

    public void _setSiteId(Integer siteId) {
        this._siteId = siteId;
    }

    public void _setSiteCode(String siteCode) {
        this._siteCode = siteCode;
    }

    public Integer _getDataSourceId() {
        return _dataSourceId;
    }

    public void _setDataSourceId(Integer dataSourceId) {
        this._dataSourceId = dataSourceId;
    }

    public void _setOperator(Operator operator) {
        this._operator = operator;
    }
}
