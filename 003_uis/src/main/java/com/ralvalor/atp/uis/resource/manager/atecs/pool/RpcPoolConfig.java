/*
 * Pool defaults: idle connections are validated every thirty seconds, and those idle over five
 * seconds become evictable.
 */
package com.ralvalor.atp.uis.resource.manager.atecs.pool;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class RpcPoolConfig<T> extends GenericObjectPoolConfig<T> {
    public RpcPoolConfig() {
        setTestWhileIdle(true);
        //定时对线程池中空闲的链接进行校验。
        setMinEvictableIdleTimeMillis(5000L);//可执有的最小空闲时间
        setTimeBetweenEvictionRunsMillis(30000L);//失效线程的检查周期
        // A value of -1 makes each eviction run examine every idle object.
        setNumTestsPerEvictionRun(-1);
    }
}
