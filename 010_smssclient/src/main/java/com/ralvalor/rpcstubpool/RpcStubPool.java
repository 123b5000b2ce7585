/*
 * Wraps a commons-pool GenericObjectPool of RPC clients. Callers borrow with getResource, then
 * hand the client back with returnResource after a good call or with returnBrokenResource after a
 * failed one. Every method checks isInit first and, if it is not set, logs and does nothing. Pool
 * exceptions are logged and swallowed, and a failed borrow returns null.
 */
package com.ralvalor.rpcstubpool;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool of RPC clients of one service, shared by the genaccount, report, SMSS and idgen clients.
 */
public class RpcStubPool<T> {

	protected GenericObjectPool<T> internalPool;

	private static Logger logger = LoggerFactory.getLogger(RpcStubPool.class);

	/**
	 * This flag is set as init starts, and the other methods check it before touching
	 * internalPool.
	 */
	private AtomicBoolean isInit = new AtomicBoolean(false);

	private boolean isInit(){
		return isInit.get();
	}

	private String getClassName(){
		return "RpcStubPool";
	}

	public boolean init(long logIndex, RpcStubPoolConfig config, PoolableObjectFactory<T> factory){
		isInit.set(true);
		//先清空
		if(internalPool != null){
			destroy(logIndex);
		}

		internalPool = new GenericObjectPool<T>(factory, config);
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
			logger.warn("[lid:{}][{}] destory failed! Exception detail:{}",logIndex,logFlag,e);
		}
	}

	/**
	 * Returns null when not initialised or when borrowing fails.
	 */
	public T getResource(long logIndex){
		String logFlag = getClassName()+".getResource";
		if(!isInit()){
			logger.warn("[lid:{}][{}] rpcpool is not init",logIndex,logFlag);
			return null;
		}

		try{
			// Borrowing may call the factory's makeObject to open a new connection, and
			// validateObject when testOnBorrow is set. Either failure is logged and returned as
			// null.
			return internalPool.borrowObject();
		}catch(Exception e){
			logger.warn("[lid:{}][{}] Could not get a resource from the pool! Exception detail:{}",logIndex,logFlag,e);
			return null;
		}
	}

	public void returnBrokenResource(long logIndex,T resource) {
		String logFlag = getClassName()+".returnBrokenResource";
		if(!isInit()){
			logger.warn("[lid:{}][{}] rpcpool is not init",logIndex,logFlag);
			return;
		}

		if (resource == null){
			logger.warn("[lid:{}][{}] resource is null!",logIndex,logFlag);
			return;
		}

		try {
			// invalidateObject destroys the client through the factory, which closes its
			// transport, so a broken connection is never lent out again.
			internalPool.invalidateObject(resource);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] invalidateObject failed! Exception detail:{}",logIndex,logFlag,e);
		}
	}

	public void returnResource(long logIndex,T resource) {
		String logFlag = getClassName()+".returnResource";
		if(!isInit()){
			logger.warn("[lid:{}][{}] rpcpool is not init",logIndex,logFlag);
			return;
		}

		if (resource == null){
			logger.warn("[lid:{}][{}] resource is null!",logIndex,logFlag);
			return;
		}

		try {
			// The client goes back to the idle set; it is validated first when testOnReturn is
			// set.
			internalPool.returnObject(resource);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] returnObject failed! Exception detail:{}",logIndex,logFlag,e);
		}
	}
}
