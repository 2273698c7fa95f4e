/*
 * Keeps one shared Curator client for the notify centre and uses it to create ephemeral ZooKeeper
 * nodes, with the result delivered to a callback. The Spring bean's instance setters write static
 * fields, so the static methods see what the bean was given. The client is built lazily from the
 * address held at the first call that needs it, so setting the address afterwards does not change
 * the existing client.
 */
package org.cynevel.watcher.zookeeper;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.BackgroundCallback;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.cynevel.commons.io.FileSystemTool;

/**
 * 通知中心的ZooKeeper客户端(Curator).
 * 在 Spring 中声明为 bean "notifyServerConfig", 由其设置 ZooKeeper 地址、根节点与应用名称;
 * 与 CacheTool 相同, 实例的 setter 写入静态字段.
 */
public class NotifyTool {

    private static String zookeeperAddress;
    private static String zookeeperNode;
    private static String applicationName;
    /**
     * Created at most once, under the class lock in getClient, and never closed here; null until
     * the first node is created.
     */
    private static CuratorFramework client;

    /**
     * 以回调方式异步创建临时节点(父节点不存在时一并创建), ZooKeeper 受理后调用回调
     */
    public static String createNodeWithCallback(String path, BackgroundCallback callback) throws Exception {
        // EPHEMERAL means ZooKeeper removes the node when this client's session ends.
        return getClient().create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL)
                .inBackground(callback).forPath(path);
    }

    private static synchronized CuratorFramework getClient() {
        if (client == null) {
            // Retries a failed operation up to 3 times, starting from a 1000 ms base sleep that
            // grows between attempts.
            client = CuratorFrameworkFactory.newClient(zookeeperAddress, new ExponentialBackoffRetry(1000, 3));
            client.start();
        }
        return client;
    }

    public static String getZookeeperNode() {
        return zookeeperNode;
    }

    public static String getApplicationName() {
        return applicationName;
    }

    public static String getHostInfo() {
        return FileSystemTool.getHostName();
    }

    public void setZookeeperAddress(String zookeeperAddress) {
        NotifyTool.zookeeperAddress = zookeeperAddress;
    }

    public void setZookeeperNode(String zookeeperNode) {
        NotifyTool.zookeeperNode = zookeeperNode;
    }

    public void setApplicationName(String applicationName) {
        NotifyTool.applicationName = applicationName;
    }
}
