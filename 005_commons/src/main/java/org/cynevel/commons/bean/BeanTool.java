package org.cynevel.commons.bean;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;

public class BeanTool {

    private BeanTool() {
    }

    /**
     * 按属性名把 source 的可读属性复制到 target 的可写属性
     */
    public static void copyProperties(Object source, Object target) {
        BeanUtils.copyProperties(source, target);
    }

    /**
     * 以无参构造创建 targetClass 的新对象, 并复制 source 的属性
     */
    public static <T> T copyProperties(Object source, Class<T> targetClass) {
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }

    /**
     * 读取属性值, bean 为 null 时返回 null
     */
    public static Object getProperty(Object bean, String name) {
        return bean == null ? null : new BeanWrapperImpl(bean).getPropertyValue(name);
    }
}
