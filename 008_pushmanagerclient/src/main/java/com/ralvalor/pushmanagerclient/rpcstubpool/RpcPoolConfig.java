/*
 * Pool settings: every 30 s the evictor examines all idle connections, evicting those idle over 5
 * s and validating the rest.
 */
package com.ralvalor.pushmanagerclient.rpcstubpool;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * RPC pool configuration.
 */
public class RpcPoolConfig extends GenericObjectPoolConfig {
    public RpcPoolConfig() {
        setTestWhileIdle(true);
        setMinEvictableIdleTimeMillis(5000);
        setTimeBetweenEvictionRunsMillis(30000);
        setNumTestsPerEvictionRun(-1);
    }
}
