/*
 * Given the configured class and method and the received node, a handler returns a boolean
 * outcome.
 */
package org.cynevel.watcher.zookeeper.handlers;

import org.cynevel.watcher.zookeeper.config.NotifyConfItemConf;
import org.cynevel.watcher.zookeeper.handler.NotifyNode;

/**
 * 通知处理器: 通知中心收到通知时调用
 */
public interface INotifyHandler {

    boolean handle(NotifyConfItemConf conf, NotifyNode node);
}
