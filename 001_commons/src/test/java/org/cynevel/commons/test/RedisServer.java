/*
 * Starts a redis-server child process for tests on a port found by binding an ephemeral socket.
 * The server listens on loopback, has snapshots and the append-only file turned off, and writes
 * its output to a log in a new temp directory. The constructor returns only after a PING succeeds,
 * and close stops the process and waits for it to exit.
 */
package org.cynevel.commons.test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * A Debian redis-server process on a free loopback port, without persistence, for tests.
 */
public class RedisServer implements AutoCloseable {

    public final int port;
    private final Process process;

    public RedisServer(String... extraArgs) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The probe socket only finds a free number and is closed at once, so redis-server can
            // bind the port itself.
            port = socket.getLocalPort();
        }
        File dir = Files.createTempDirectory("redis").toFile();
        List<String> command = new ArrayList<>(Arrays.asList("redis-server", "--port", String.valueOf(port),
                "--bind", "127.0.0.1", "--save", "", "--appendonly", "no", "--dir", dir.getPath()));
        // Caller arguments follow the defaults on the command line.
        command.addAll(Arrays.asList(extraArgs));
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(dir, "log")).start();
        // Tries up to 100 times, 100 ms apart, which is about 10 s in all, before giving up.
        for (int i = 0; i < 100; i++) {
            try (Jedis jedis = new Jedis("127.0.0.1", port)) {
                jedis.ping();
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("redis-server did not start on " + port);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
