/*
 * Thin static wrapper over Commons Lang ClassUtils for loading a class by its name.
 */
package org.cynevel.commons.lang;

import org.apache.commons.lang3.ClassUtils;

public class ClassTool {

    private ClassTool() {
    }

    /**
     * 按类名取类, 也接受数组名(如 [Ljava.lang.String;)与基本类型名; 找不到时抛出非受检异常
     */
    public static Class<?> getClass(String className) {
        try {
            return ClassUtils.getClass(className);
        } catch (ClassNotFoundException e) {
            // The original ClassNotFoundException stays reachable through getCause.
            throw new IllegalArgumentException(e);
        }
    }
}
