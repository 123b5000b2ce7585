package com.ralvalor.pushmanagerclient.rpcstubpool;

import com.ralvalor.pushmanagerclient.common.XpushUtils;

import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin wrapper over GenericObjectPool. init only builds the pool, so it connects nowhere; a
 * client is made, and checked with echo, when it is first borrowed.
 */
public class RpcPool<T> {
    private static final Logger logger = LoggerFactory.getLogger(RpcPool.class);
    private GenericObjectPool<T> internalPool;

    private String getClassName() {
        return "RpcPool";
    }

    /**
     * Calling init again closes the previous pool before replacing it.
     */
    @SuppressWarnings("unchecked")
    public boolean init(long reqId, RpcPoolConfig poolConfig, PooledObjectFactory<T> factory) {
        if (internalPool != null) {
            destroy(reqId);
        }
        internalPool = new GenericObjectPool<T>(factory, poolConfig);
        return true;
    }

    /**
     * Must follow init, since internalPool is null until then.
     */
    public void destroy(long reqId) {
        internalPool.close();
    }

    /**
     * Throws when no valid client can be had, for example when the server cannot be reached.
     */
    public T getResource(long reqId) throws Exception {
        return internalPool.borrowObject();
    }

    /**
     * Destroys the client instead of reusing it; use it after a failed call.
     */
    public void returnBrokenResource(long reqId, T resource) {
        String logFlag = getClassName() + ".returnBrokenResource";
        // A null resource, as after a failed borrow, is only logged.
        if (resource == null) {
            logger.warn("[lid:{}][{}] resource is null!", reqId, logFlag);
            return;
        }
        // Errors from invalidation are only logged, so this can be called from a catch block
        // without a second throw.
        try {
            internalPool.invalidateObject(resource);
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
        }
    }

    public void returnResource(long reqId, T resource) {
        String logFlag = getClassName() + ".returnResource";
        if (resource == null) {
            logger.warn("[lid:{}][{}] resource is null!", reqId, logFlag);
            return;
        }
        // returnObject refuses an object not borrowed from this pool; that is logged, not thrown.
        try {
            internalPool.returnObject(resource);
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened, detail:\n{}", reqId, logFlag, XpushUtils.getStackTrace(e));
        }
    }
}
