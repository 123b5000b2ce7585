package com.ralvalor.platform.rpc.consumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the maker's RPC consumer library (com.ralvalor.platform.rpc, not served by any
 * registry): the services registered by name ("acs", "pms").
 */
public final class ServicePool {
    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();

    private ServicePool() {
    }

    public static void addService(String name, Service service) {
        SERVICES.put(name, service);
    }

    public static Service getService(String name) {
        return SERVICES.get(name);
    }
}
