/*
 * Handles a notification node by calling a configured method by reflection, passing the node's
 * deserialized String[] as its only argument. It finds the method through the node's argument
 * type. When CacheTool accepts the parameters, it creates a ZooKeeper node under the notify root's
 * "/Cache" path, named by the joined parameters. The callback on that creation invokes the method
 * and then deletes the node. The return value is true when the node was handled or needs no retry,
 * and false for a missing method, incomplete config, or a failed retry.
 */
package org.cynevel.commons.cache.watcher.zookeeper.handler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.BackgroundCallback;
import org.apache.curator.framework.api.CuratorEvent;
import org.cynevel.commons.cache.CacheTool;
import org.cynevel.commons.lang.ClassTool;
import org.cynevel.commons.lang.SerializationTool;
import org.cynevel.commons.lang.reflect.MethodTool;
import org.cynevel.commons.lang.string.StringTool;
import org.cynevel.commons.log.Log;
import org.cynevel.commons.log.LogFactory;
import org.cynevel.watcher.zookeeper.NotifyTool;
import org.cynevel.watcher.zookeeper.config.NotifyConfItemConf;
import org.cynevel.watcher.zookeeper.handler.NotifyNode;
import org.cynevel.watcher.zookeeper.handlers.INotifyHandler;

public class CacheLoadNotifyHandler implements INotifyHandler {


    /**
     * The logger is obtained for NotifyTool, so these entries are logged under that class's name.
     */
    private static final Log LOG = LogFactory.getLog(NotifyTool.class);

    /**
     * 按消费者配置反射调用缓存加载方法(参数为String[]),
     * 调用结束后删除对应的zookeeper节点
     *
     * @param notifyConfItemConf 消费者配置
     * @param value      通知节点
     */
    public boolean handle(NotifyConfItemConf notifyConfItemConf, NotifyNode value) {
        // With no consumer config the handler only logs and returns true.
        if (notifyConfItemConf != null) {
            Object para = null;
            String argType = value.getArgType();
            final String classFullName = notifyConfItemConf.getClassFullName();
            final String methodName = notifyConfItemConf.getMethodName();
            final Class<?> serviceClass = ClassTool.getClass(classFullName);
            try {
                if (value.getParam() != null) {
                    para = SerializationTool.deserialize(value.getParam());
                }
                // A parameter that is not a String[] throws ClassCastException here, which the
                // outer catch handles.
                final String[] params = (String[]) para;
                // Both an argument type and a parameter are required; otherwise an error is logged
                // and false returned.
                if (StringTool.isNotBlank(argType) && value.getParam() != null) {
                    // Looks for an accessible method named methodName that takes one argument of
                    // the class named by argType.
                    Method method=MethodTool.getMatchingAccessibleMethod(serviceClass, methodName, new Class[]{ClassTool.getClass(argType)});
                    if (method== null) {
                        LOG.error("Notify,From:{0}.{1}, To:{2}.{3}, 找不到对应的方法, 参数：{4}",
                                value.getSourceClass(),
                                value.getSourceMethod(),
                                classFullName,
                                methodName,
                                params) ;
                        return false;
                    }
                    // When the parameters fail this check, no node is created and no method is
                    // called, yet the handler still returns true.
                    if(CacheTool.checkCacheConfig(params)){
                        BackgroundCallback backgroundCallback = new BackgroundCallback() {
                            @Override
                            public void processResult(CuratorFramework curatorFramework, CuratorEvent curatorEvent) throws Exception {
                                // The method runs only when the asynchronous create reports code
                                // 0. Any other result code leaves both the method and the node
                                // untouched.
                                if (0 == curatorEvent.getResultCode()) {
                                    try {
                                        Object result;
                                        // Static methods are called without a target; otherwise a
                                        // fresh instance is built through the no-argument
                                        // constructor on each call.
                                        if(Modifier.isStatic(method.getModifiers())){
                                            // Wrapping params in an Object[] passes the whole
                                            // array as the single argument instead of spreading it
                                            // over varargs.
                                            result = method.invoke(null, new Object[]{params});
                                        }else{
                                            result = method.invoke(serviceClass.newInstance(), new Object[]{params});
                                        }
                                        LOG.debug("Notify,From:{0}.{1}, To:{2}.{3}, 返回值：{4}, 参数：{5}",
                                                value.getSourceClass(),
                                                value.getSourceMethod(),
                                                classFullName,
                                                methodName,
                                                result,
                                                String.join("_", params));
                                    } catch (Exception ex) {
                                        LOG.error("Notify,From:{0}.{1}, To:{2}.{3}, 消费失败, 参数：{4}",
                                                value.getSourceClass(),
                                                value.getSourceMethod(),
                                                classFullName,
                                                methodName,
                                                String.join("_", params));
                                    } finally {
                                        // Deletes the node even when the invocation fails, so a
                                        // later notification with the same parameters can create
                                        // it again.
                                        curatorFramework.delete().forPath(curatorEvent.getPath());
                                    }
                                }
                            }
                        };
                        // Parameters {"dict","sys"} give the path root + "/Cache/dict_sys".
                        String returnValue = NotifyTool.createNodeWithCallback(NotifyTool.getZookeeperNode()+"/Cache/" + String.join("_", params), backgroundCallback);
                        LOG.debug("Notify,消费返回值:{0}", returnValue);
                    }
                    return true;
                } else {
                    LOG.error("错误的消费者配置,缺少参数:{0}.{1},参数:{2}", classFullName, methodName, params);
                }
                return false;
            } catch (Exception ex) {
                LOG.error(ex, "Notify,From:{0}.{1}, To:{2}.{3}, 重试：{4}, 参数：{5}",
                        value.getSourceClass(),
                        value.getSourceMethod(),
                        classFullName,
                        methodName,
                        value.isRetry(), para);
                // If the node is not marked for retry, the failure counts as handled and true is
                // returned; a retry node returns false.
                if (!value.isRetry()) {
                    return true;
                }
                return false;
            }
        }
        LOG.debug("Notify,未发现消费者配置：{0}.{1}", value.getSourceClass(), value.getSourceMethod());
        return true;
    }
}
