package com.ralvalor.lock;

/**
 * Stands in for the maker's lock library (com.ralvalor.lock, not served by any registry): a lock
 * shared by every process that uses the same key.
 */
public interface DistributeLock {

    /** Takes the lock for expireTime seconds, waiting up to waitTime seconds; false if not taken. */
    boolean tryLock(int expireTime, int waitTime);

    /** How many times this holder has taken the lock and not yet released it. */
    int getHoldCount();

    void unLock();
}
