package com.ralvalor.atp.uic.start;

import com.ralvalor.atp.uis.UisApplication;
import com.ralvalor.stubs.StubServers;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.springframework.boot.SpringApplication;

/**
 * Starts the stand-ins and UIS once in the test JVM, UIS on a free port, against the services that
 * scripts/services.sh starts; the tests call it through UserInformationClient.
 */
final class UisTestServer {
    static final String HOST = "127.0.0.1";
    private static int port;

    private UisTestServer() {}

    static synchronized int port() {
        if (port == 0) {
            try {
                port = start();
            } catch (Exception e) {
                throw new IllegalStateException("UIS did not start", e);
            }
        }
        return port;
    }

    private static int start() throws Exception {
        StubServers.start(new String[0]);
        int free;
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        System.setProperty("thrift.listen.port", String.valueOf(free));
        // Starter serves in Spring's runner, so the application never returns from run
        Thread uis = new Thread(() -> SpringApplication.run(UisApplication.class), "uis");
        uis.setDaemon(true);
        uis.start();
        long deadline = System.currentTimeMillis() + 120000;
        while (!accepts(free)) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("UIS did not start on port " + free);
            }
            Thread.sleep(200);
        }
        return free;
    }

    static UserInformationClient client() {
        UserInformationClient client = new UserInformationClient(HOST, port(), 10000);
        if (!client.init(-1)) {
            throw new IllegalStateException("client init failed");
        }
        return client;
    }

    private static boolean accepts(int port) {
        try (Socket socket = new Socket(HOST, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
