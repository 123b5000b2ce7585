/*
 * Wraps a keyed Commons Pool of RPC client objects so callers borrow, return or discard them by
 * service key. init must run first: it builds the pool from a config and the factory, closing any
 * earlier pool first. Each other method checks the init flag and, when it is unset, logs and
 * returns without touching the pool. Pool exceptions are caught and logged with the caller's log
 * index instead of being thrown, so callers see a null result or nothing.
 */
package com.ralvalor.atp.uic.rpcstubpool;

import com.ralvalor.atp.uic.common.Utils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcStubPool {

	/**
	 * Built by init; null before the first init and replaced by each later one.
	 */
	protected GenericKeyedObjectPool<String,Object> internalPool;
	
	public AtomicInteger logId = new AtomicInteger(-1);
    /**
     * Shared across all pools; the factory lowers it once for each non-null object it destroys.
     */
    public static AtomicInteger iNum = new AtomicInteger(0);
	
    private static Logger logger = LoggerFactory.getLogger(RpcStubPool.class);
	
    /**
     * Set by init and never cleared by destroy.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);
    
    private boolean isInit(){
    	return isInit.get();
    }
    
    private String getClassName(){
    	return "RpcStubPool";
    }
    
    
	public boolean init(long logIndex, GenericKeyedObjectPool.Config config,RpcStubPoolFactory factory){	
		isInit.set(true);
		String logFlag = getClassName()+".init";
		//先清空
		if(internalPool != null){
			try {
				destroy(logIndex);
			} catch (Exception e) {
				logger.warn("[lid:{}][{}] resource is null! Exception detail:{}",logIndex,logFlag,Utils.getStackTrace(e));
				return false;
			}
		}

		internalPool = new GenericKeyedObjectPool<String,Object>(factory, config);
		
		// A constructor result is never null, so an init that gets this far returns true.
		return internalPool != null;
	}
	
	
	public void destroy(long logIndex) {
		String logFlag = getClassName()+".destroy";
		if(!isInit()){
			logger.warn("[lid:{}][{}] rpcpool is not init",logIndex,logFlag);
			return;
		}
		
        try {
            internalPool.close();
        } catch (Exception e) {
        	logger.warn("[lid:{}][{}] destory failed! Exception detail:{}",logIndex,logFlag,Utils.getStackTrace(e));
        }
    }
	
    /**
     * Borrows an object for the key, which the factory builds on demand when none is idle. Returns
     * null when the pool is uninitialized or borrowing throws.
     */
    public Object getResource(long logIndex,String key){
		String logFlag = getClassName()+".getResource";
		if(!isInit()){
			logger.warn("[lid:{}[[{}]rpcpool is not init",logIndex,logFlag);
			return null;
		}

        Object res = null;
        try{ 
            res = internalPool.borrowObject(key);
            return res;
        }catch(Exception e){
       	    logger.warn("[lid:{}[[{}]Could not get a resource from the pool! Exception detail:{}",logIndex,logFlag,e);
       	    returnBrokenResource(logIndex,key, res);
       	    return null;
        }
    }
    
    /**
     * Invalidates a borrowed object, so the pool destroys it through the factory's destroyObject
     * instead of handing it out again.
     */
    public void returnBrokenResource(long logIndex,String key,Object resource) {
		String logFlag = getClassName()+".returnBrokenResource";
		if(!isInit()){
			logger.warn("[lid:{}[[{}]rpcpool is not init",logIndex,logFlag);
			return;
		}
		
    	if (resource == null){
            logger.warn("[lid:{}[[{}]resource is null!",logIndex,logFlag);
    		return;
    	}
    	
        try {
            internalPool.invalidateObject(key, resource);
        } catch (Exception e) {
            logger.warn("[lid:{}[[{}]invalidateObject failed!  Exception detail:{}",logIndex,logFlag,e);
        } 
    }
    
    /**
     * Gives an object back for reuse under the key it was borrowed with. A null object is logged
     * and ignored.
     */
    public void returnResource(long logIndex,String key,Object resource) {
		String logFlag = getClassName()+".returnResource";
		if(!isInit()){
			logger.warn("[lid:{}[[{}]rpcpool is not init",logIndex,logFlag);
			return;
		}
    	
    	if (resource == null){
            logger.warn("[lid:{}[[{}]resource is null!",logIndex,logFlag);
    		return;
    	}
    	
        try {
            internalPool.returnObject(key, resource);
        } catch (Exception e) {
        	logger.warn("[lid:{}[[{}]returnObject failed!  Exception detail:{}",logIndex,logFlag,e);
        }
    }

}
