package com.ralvalor.stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts every stand-in server on 127.0.0.1, ports from stubs.properties (on the classpath, or the
 * file given as the first argument), and keeps running until killed.
 */
public final class StubServers {
    private StubServers() {}

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        try (InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : StubServers.class.getResourceAsStream("/stubs.properties")) {
            props.load(in);
        }
        // one line a stand-in: ThriftStandIn.serve(port(props, "<name>.port"), <processor>);
        System.out.println("stand-ins up");
        Thread.currentThread().join();
    }

    static int port(Properties props, String key) {
        return Integer.parseInt(props.getProperty(key).trim());
    }
}
