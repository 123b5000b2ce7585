package com.ralvalor.platform.rpc.consumer;

/**
 * Stands in for the maker's RPC consumer library (com.ralvalor.platform.rpc, not served by any
 * registry): the address of one remote service.
 */
public class Service {
    private String addr;
    private int port;
    private int timeoutMillis;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
