package com.ralvalor.lock;

import com.ralvalor.lock.connection.RedisConnectionPool;

import java.util.Collections;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * Stands in for the maker's lock library (com.ralvalor.lock, not served by any registry): a lock in
 * Redis (SET key token NX EX) on the pool given to RedisConnectionPool. Each instance has its own
 * owner token; only the owner's unLock deletes the key, and a holder may take it again (hold count).
 */
public class RedisDistributeLock implements DistributeLock {
    private static final Logger logger = LoggerFactory.getLogger(RedisDistributeLock.class);
    private static final String UNLOCK_SCRIPT =
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
    private static final long RETRY_MILLIS = 50L;

    private final String lockKey;
    private final String token = UUID.randomUUID().toString();
    private int holdCount;

    public RedisDistributeLock(String lockKey) {
        this.lockKey = lockKey;
    }

    @Override
    public synchronized boolean tryLock(int expireTime, int waitTime) {
        if (holdCount > 0) {
            holdCount++;
            return true;
        }
        long deadline = System.currentTimeMillis() + waitTime * 1000L;
        try (Jedis jedis = RedisConnectionPool.newInstance().getJedisPool().getResource()) {
            while (true) {
                if ("OK".equals(jedis.set(lockKey, token, "NX", "EX", expireTime))) {
                    holdCount = 1;
                    return true;
                }
                if (System.currentTimeMillis() >= deadline) {
                    return false;
                }
                Thread.sleep(RETRY_MILLIS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            logger.error("[{}] tryLock fail, key:{}", "RedisDistributeLock.tryLock", lockKey, e);
            return false;
        }
    }

    @Override
    public synchronized int getHoldCount() {
        return holdCount;
    }

    @Override
    public synchronized void unLock() {
        if (holdCount == 0 || --holdCount > 0) {
            return;
        }
        try (Jedis jedis = RedisConnectionPool.newInstance().getJedisPool().getResource()) {
            jedis.eval(UNLOCK_SCRIPT, Collections.singletonList(lockKey), Collections.singletonList(token));
        } catch (Exception e) {
            logger.error("[{}] unLock fail, key:{}", "RedisDistributeLock.unLock", lockKey, e);
        }
    }
}
