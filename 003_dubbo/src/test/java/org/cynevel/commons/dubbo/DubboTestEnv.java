package org.cynevel.commons.dubbo;

import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.common.extension.ExtensionLoader;
import com.alibaba.dubbo.registry.RegistryService;
import com.alibaba.dubbo.registry.support.AbstractRegistryFactory;
import com.alibaba.dubbo.rpc.Exporter;
import com.alibaba.dubbo.rpc.Protocol;
import com.alibaba.dubbo.rpc.ProxyFactory;
import com.alibaba.dubbo.rpc.protocol.dubbo.DubboProtocol;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * ZooKeeper on 127.0.0.1, one Dubbo service exported on 127.0.0.1 and on 127.0.0.2, then the application's context.
 * DubboTool keeps the first context's dubboConsumer for the JVM's life, so every start reuses one ZooKeeper port.
 */
public final class DubboTestEnv {

    /**
     * Static final, so the port is chosen once when the class loads and every later start binds
     * the same one.
     */
    private static final int ZK_PORT = freePort("127.0.0.1");
    private static TestingServer zk;
    private static final List<Exporter<?>> EXPORTERS = new ArrayList<Exporter<?>>();
    private static ClassPathXmlApplicationContext context;

    public static <T> ClassPathXmlApplicationContext start(String xml, Class<T> type, T impl) throws Exception {
        // The InstanceSpec arguments are: no data directory, the fixed port, -1 for the election
        // and quorum ports and the other tunables, deletion of data on close, and
        // clientPortAddress so ZooKeeper listens only on 127.0.0.1. The final true starts the
        // server at once.
        zk = new TestingServer(new InstanceSpec(null, ZK_PORT, -1, -1, true, -1, -1, -1,
                Collections.<String, Object>singletonMap("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
        System.setProperty("dubbo.test.zk", "127.0.0.1:" + ZK_PORT);
        Protocol protocol = ExtensionLoader.getExtensionLoader(Protocol.class).getAdaptiveExtension();
        ProxyFactory proxyFactory = ExtensionLoader.getExtensionLoader(ProxyFactory.class).getAdaptiveExtension();
        for (String host : new String[]{"127.0.0.1", "127.0.0.2"}) {
            // ServiceConfig swaps any 127.x host for a non-loopback address, so the URL is exported as it would
            URL url = new URL("dubbo", host, freePort(host), type.getName(), "interface", type.getName(),
                    "version", "1.0.0", "side", "provider", "application", "dubbo-test-provider");
            // The provider URL is carried encoded in the export parameter, and qos.enable=false
            // keeps the QoS server from starting.
            URL registry = URL.valueOf("registry://" + System.getProperty("dubbo.test.zk") + "/" + RegistryService.class.getName()
                    + "?registry=zookeeper&qos.enable=false&file=target/dubbo-registry.cache").addParameterAndEncoded("export", url.toFullString());
            // The exporters are kept so that stop can unexport both providers.
            EXPORTERS.add(protocol.export(proxyFactory.getInvoker(impl, type, registry)));
        }
        // Created last, after both providers are registered.
        return context = new ClassPathXmlApplicationContext(xml);
    }

    public static void stop() throws Exception {
        // Unexport runs before destroyAll and the protocol's destroy.
        for (Exporter<?> exporter : EXPORTERS) {
            exporter.unexport();
        }
        EXPORTERS.clear();
        AbstractRegistryFactory.destroyAll();
        System.setProperty("dubbo.service.shutdown.wait", "0"); // else a server waits 10 s for this JVM's clients to go
        DubboProtocol.getDubboProtocol().destroy();
        if (context != null) {
            context.close();
        }
        if (zk != null) {
            zk.close();
        }
    }

    private static int freePort(String host) {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(host))) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
