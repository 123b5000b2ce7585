package com.ralvalor.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalor.lock.connection.RedisConnectionPool;

import org.junit.Test;

import redis.clients.jedis.JedisPool;

public class RedisDistributeLockTest {

    @Test
    public void lockExcludesASecondHolderUntilTheOwnerReleasesIt() {
        RedisConnectionPool.newInstance().setJedisPool(new JedisPool("127.0.0.1", 6379));
        String key = "stubs.test.lock." + System.nanoTime();
        DistributeLock owner = new RedisDistributeLock(key);
        DistributeLock other = new RedisDistributeLock(key);

        assertTrue(owner.tryLock(10, 0));
        assertTrue(owner.tryLock(10, 0));
        assertEquals(2, owner.getHoldCount());
        assertFalse(other.tryLock(10, 1));
        other.unLock();
        owner.unLock();
        assertFalse(other.tryLock(10, 0));
        owner.unLock();
        assertEquals(0, owner.getHoldCount());
        assertTrue(other.tryLock(10, 0));
        other.unLock();
    }
}
