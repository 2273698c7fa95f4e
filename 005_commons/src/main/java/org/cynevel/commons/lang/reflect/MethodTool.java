/*
 * Reflection helpers: method lookup and invocation go through Commons Lang MethodUtils, while
 * property reads and writes go through Spring's BeanWrapperImpl. BeanWrapperImpl resolves nested
 * paths such as "user.name" and converts the value to the property type on write.
 */
package org.cynevel.commons.lang.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.lang3.reflect.MethodUtils;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 反射调用方法与属性读写; 失败时抛出非受检异常
 */
public class MethodTool {

    private MethodTool() {
    }

    public static Method getMatchingAccessibleMethod(Class<?> cls, String methodName, Class<?>[] parameterTypes) {
        // Returns null rather than throwing when no accessible method matches the name and
        // parameter types.
        return MethodUtils.getMatchingAccessibleMethod(cls, methodName, parameterTypes);
    }

    public static Object invokeGetter(Object bean, String propertyName) {
        // A new wrapper is built on each call, so nothing is kept between reads.
        return new BeanWrapperImpl(bean).getPropertyValue(propertyName);
    }

    public static void invokeSetter(Object bean, String propertyName, Object value) {
        new BeanWrapperImpl(bean).setPropertyValue(propertyName, value);
    }

    public static Object invokeMethod(Object object, String methodName, Object... args) {
        try {
            return MethodUtils.invokeMethod(object, methodName, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Checked reflection failures, including an exception thrown by the invoked method
            // itself (wrapped in InvocationTargetException), all surface as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
