package com.ralvalor.lock.connection;

import redis.clients.jedis.JedisPool;

/**
 * Stands in for the maker's lock library (com.ralvalor.lock, not served by any registry): the
 * process-wide holder of the Jedis pool the Redis locks use. UIS's RedisClient hands it its pool.
 */
public final class RedisConnectionPool {
    private static final RedisConnectionPool INSTANCE = new RedisConnectionPool();

    private volatile JedisPool jedisPool;

    private RedisConnectionPool() {
    }

    public static RedisConnectionPool newInstance() {
        return INSTANCE;
    }

    public void setJedisPool(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public JedisPool getJedisPool() {
        return jedisPool;
    }
}
