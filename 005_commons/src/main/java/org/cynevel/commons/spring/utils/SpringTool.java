/*
 * Gives static code access to the Spring ApplicationContext. Once Spring creates this class as a
 * bean, it calls setApplicationContext, and the static getters then look up beans in that context.
 */
package org.cynevel.commons.spring.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有 Spring 上下文(声明为 bean 时由 Spring 注入), 供静态方式取 bean
 */
public class SpringTool implements ApplicationContextAware {

    /**
     * Static and shared by all instances, so the last context set wins; the monitor tests swap it
     * by calling setApplicationContext directly.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringTool.applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public static Object getBean(String name) {
        // Before any context has been set, this throws NullPointerException.
        return applicationContext.getBean(name);
    }

    public static <T> T getBean(Class<T> requiredType) {
        return applicationContext.getBean(requiredType);
    }
}
