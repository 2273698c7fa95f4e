/*
 * A plain bean with one mutable string property. protocol stays null until setProtocol is called.
 */
package org.cynevel.commons.dubbo;

/**
 * Dubbo配置(bean: dubboConfig), 提供引用服务时使用的协议
 */
public class DubboConfig {

    private String protocol;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
