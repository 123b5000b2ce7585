/*
 * Wraps a commons-pool2 GenericObjectPool, guards each operation with an init flag, and turns pool
 * exceptions into log warnings with null or no-op results. init must run before anything is
 * borrowed. Callers take objects with getResource and give them back with returnResource when
 * healthy, or with returnBrokenResource after a failure so the pool destroys them instead of
 * lending them again.
 */
package com.ralvalor.atp.uis.resource.manager.atecs.pool;

import com.ralvalor.genaccount.client.common.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcPool<T> {
    private static final Logger logger = LoggerFactory.getLogger(RpcPool.class);
    private GenericObjectPool<T> internalPool;
    /** Flag: Is inited or not. */
    private final AtomicBoolean isInit = new AtomicBoolean(false);

    private boolean isInit() {
        return isInit.get();
    }

    /**
     * A second call closes the current pool before replacing it with one built from the new config
     * and factory.
     */
    public boolean init(final RpcPoolConfig<T> poolConfig, PooledObjectFactory<T> factory) {
        isInit.set(true);
        if (this.internalPool != null) {
            try {
                destroy();
            } catch (Exception e) {
                logger.warn("resource is null! Exception detail:{}", e);
                return false;
            }
        }
        this.internalPool = new GenericObjectPool<>(factory, poolConfig);
        return true;
    }

    public void destroy() {
        if (!isInit()) {
            logger.warn("rpcpool is not init");
            return;
        }
        try {
            internalPool.close();
        } catch (Exception e) {
            logger.warn("exception happened, detail:\n{}", Utils.getStackTrace(e));
        }
    }

    /**
     * Returns null both before init and when borrowing fails, for example when the factory cannot
     * open a connection, so callers must check for null.
     */
    public T getResource() {
        if (!isInit()) {
            logger.warn("rpcpool is not init");
            return null;
        }
        try {
            return internalPool.borrowObject();
        } catch (Exception e) {
            logger.warn("exception happened, detail:\n{}", Utils.getStackTrace(e));
            returnBrokenResource(null);
            return null;
        }
    }

    /**
     * invalidateObject has the pool destroy the object through the factory and free its slot; a
     * null resource is only logged.
     */
    public void returnBrokenResource(final T resource) {
        if (!isInit()) {
            logger.warn("rpcpool is not init");
            return;
        }
        if (resource == null) {
            logger.warn("resource is null!");
            return;
        }
        try {
            internalPool.invalidateObject(resource);
        } catch (Exception e) {
            logger.warn("exception happened, detail:\n{}", Utils.getStackTrace(e));
        }
    }

    /**
     * The pool rejects an object it did not lend, and that exception is only logged here.
     */
    public void returnResource(final T resource) {
        if (!isInit()) {
            logger.warn("rpcpool is not init");
            return;
        }
        if (resource == null) {
            logger.warn("resource is null!");
            return;
        }
        try {
            internalPool.returnObject(resource);
        } catch (Exception e) {
            logger.warn("exception happened, detail:\n{}", Utils.getStackTrace(e));
        }
    }
}
