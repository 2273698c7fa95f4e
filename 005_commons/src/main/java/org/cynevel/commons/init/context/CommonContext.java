/*
 * Holds the current thread's ContextParam in a ThreadLocal, and reads the localService flag from
 * the Spring bean named commonConf.
 */
package org.cynevel.commons.init.context;

import org.cynevel.commons.spring.utils.SpringTool;
import org.cynevel.commons.support.CommonConf;

/**
 * 当前线程的上下文参数
 */
public class CommonContext {

    /**
     * Each thread sees only its own value; setting null clears it, as the tests do after each
     * case.
     */
    private static final ThreadLocal<ContextParam> CONTEXT = new ThreadLocal<ContextParam>();

    private CommonContext() {
    }

    public static ContextParam get() {
        return CONTEXT.get();
    }

    public static void set(ContextParam contextParam) {
        CONTEXT.set(contextParam);
    }

    /**
     * 是否使用本地服务(commonConf 的 localService 配置)
     */
    public static boolean isLocalService() {
        // SpringTool must already hold a context that defines a CommonConf bean named commonConf,
        // or the lookup fails.
        return ((CommonConf) SpringTool.getBean("commonConf")).isLocalService();
    }
}
