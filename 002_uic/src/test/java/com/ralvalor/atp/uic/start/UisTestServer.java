package com.ralvalor.atp.uic.start;

import com.ralvalor.atp.uis.UisApplication;
import com.ralvalor.stubs.StubServers;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;

import org.springframework.boot.SpringApplication;

/**
 * Starts the stand-ins and UIS once in the test JVM, each on a free port, against the services that
 * scripts/services.sh starts; the tests call it through UserInformationClient.
 */
final class UisTestServer {
    static final String HOST = "127.0.0.1";
    /**
     * Stays 0 until start succeeds, so port() starts things at most once; a failed start is tried
     * again on the next call.
     */
    private static int port;
    private static int httpPort;
    private static Map<String, Integer> standIns;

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

    /** Port of the HTTP stand-in, for the tests that read what UIS sent it or give it data. */
    static int httpPort() {
        port();
        return httpPort;
    }

    /** Port a stand-in took, by its key in stubs.properties ("report.port", ...). */
    static int standInPort(String key) {
        port();
        // An unknown key gives null, and unboxing it throws NullPointerException.
        return standIns.get(key);
    }

    /**
     * Every stand-in takes a free port; each setting of UIS that names a stand-in's configured port
     * is pointed at the port it took, through a system property (which Config reads first).
     */
    private static int start() throws Exception {
        Properties configured = load("/stubs.properties");
        Properties free = new Properties();
        configured.stringPropertyNames().forEach(key -> free.setProperty(key, "0"));
        Map<String, Integer> ports = StubServers.start(free);
        standIns = ports;
        httpPort = ports.get("http.port");
        Properties settings = load("/uis.properties");
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            for (Map.Entry<String, Integer> port : ports.entrySet()) {
                String old = configured.getProperty(port.getKey());
                if (value.equals(old) || value.contains("127.0.0.1:" + old)) {
                    System.setProperty(key, value.replace(old, String.valueOf(port.getValue())));
                }
            }
        }
        int uisPort;
        // The socket only learns a free port; it is closed again so UIS can bind to that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            uisPort = socket.getLocalPort();
        }
        System.setProperty("thrift.listen.port", String.valueOf(uisPort));
        // a sync queue of this JVM's own, so that no other test JVM's UIS takes the messages its tests publish
        System.setProperty("mq.queue.name", settings.getProperty("mq.queue.name") + "." + uisPort);
        // Starter serves in Spring's runner, so the application never returns from run
        Thread uis = new Thread(() -> SpringApplication.run(UisApplication.class), "uis");
        // A daemon thread, so the run that never returns does not keep the JVM alive after the
        // tests.
        uis.setDaemon(true);
        uis.start();
        // Polls every 200 ms, for up to 2 minutes, until the Thrift port accepts connections.
        long deadline = System.currentTimeMillis() + 120000;
        while (!accepts(uisPort)) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("UIS did not start on port " + uisPort);
            }
            Thread.sleep(200);
        }
        return uisPort;
    }

    static UserInformationClient client() {
        // A new client on each call, and init must succeed before it is returned.
        UserInformationClient client = new UserInformationClient(HOST, port(), 10000);
        if (!client.init(-1)) {
            throw new IllegalStateException("client init failed");
        }
        return client;
    }

    private static Properties load(String resource) throws IOException {
        Properties props = new Properties();
        // A missing resource gives a null stream, and load then throws NullPointerException.
        try (InputStream in = UisTestServer.class.getResourceAsStream(resource)) {
            props.load(in);
        }
        return props;
    }

    private static boolean accepts(int port) {
        // The connection only checks that the port accepts, and is closed at once.
        try (Socket socket = new Socket(HOST, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
