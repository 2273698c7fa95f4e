/*
 * Plain bean naming the consumer by fully qualified class name and method name; the handler test
 * fills it with CacheTool and load.
 */
package org.cynevel.watcher.zookeeper.config;

/**
 * 通知消费者配置: 处理通知的类与方法
 */
public class NotifyConfItemConf {

    private String classFullName;
    private String methodName;

    public String getClassFullName() {
        return classFullName;
    }

    public void setClassFullName(String classFullName) {
        this.classFullName = classFullName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
