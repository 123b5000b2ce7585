package com.ralvalor.atp.uis.resource.manager.atecs.pool;

import java.net.Socket;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * One pooled Thrift client with the transport and socket under it; RpcClientFactory opens it,
 * validates it through the socket and closes it.
 */
public class RpcClient<T> {
    private final T client;
    private final TTransport transport;
    private final Socket socket;

    public RpcClient(T client, TTransport transport, Socket socket) {
        this.client = client;
        this.transport = transport;
        this.socket = socket;
    }

    public T getClient() {
        return client;
    }

    public Socket getSocket() {
        return socket;
    }

    public void open() throws TTransportException {
        if (!transport.isOpen()) {
            transport.open();
        }
    }

    public void close() {
        transport.close();
    }
}
