package org.cynevel.commons.spring;

/**
 * Spring XML 动态加载服务; MqBeanFactory 按类型查找此 bean
 */
public class SpringXmlDynamicLoadService {
}
