package org.cynevel.commons.lang.string;

/**
 * @desc I18N类型
 */
public enum I18NType {
    /**
     * 数据字典展现类型
     */
    DICTS,
    /**
     * 消息展现类型
     */
    MESSAGES,
    /**
     * 视图展现类型
     */
    VIEWS;

    /**
     * 资源包类型代码: dicts, messages, views
     */
    public String getCode() {
        return name().toLowerCase();
    }
}
