package com.ralvalor.stubs;

import org.apache.thrift.TProcessor;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TTransportException;

/**
 * Stand-in server plumbing: serves one Thrift processor (framed transport, binary protocol) on
 * 127.0.0.1 in a background thread.
 */
public final class ThriftStandIn {
    private final TServer server;
    private final int port;

    private ThriftStandIn(TServer server, int port) {
        this.server = server;
        this.port = port;
    }

    /** Serves processor on the port (0 takes a free one) and returns once it accepts calls. */
    public static ThriftStandIn serve(int port, TProcessor processor) throws TTransportException {
        TNonblockingServerSocket socket = new TNonblockingServerSocket(
                new java.net.InetSocketAddress("127.0.0.1", port));
        TServer server = new TThreadedSelectorServer(new TThreadedSelectorServer.Args(socket).processor(processor));
        Thread thread = new Thread(server::serve, "stand-in-" + socket.getPort());
        thread.setDaemon(true);
        thread.start();
        while (!server.isServing()) {
            Thread.onSpinWait();
        }
        return new ThriftStandIn(server, socket.getPort());
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        server.stop();
    }
}
