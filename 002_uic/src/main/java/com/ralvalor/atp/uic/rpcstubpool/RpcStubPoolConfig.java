/*
 * Adds setters for seven fields of the commons-pool keyed-pool Config, so the pool settings can be
 * filled property by property. Each setter only writes the inherited public field and checks no
 * range.
 */
package com.ralvalor.atp.uic.rpcstubpool;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Pool settings of the UIS clients; the setters write the commons-pool config fields.
 */
public class RpcStubPoolConfig extends GenericKeyedObjectPool.Config {

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	/**
	 * commons-pool reads maxWait in milliseconds, as the time a borrow may block when the pool is
	 * exhausted.
	 */
	public void setMaxWait(long maxWait) {
		this.maxWait = maxWait;
	}

	public void setTestWhileIdle(boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	public void setTestOnBorrow(boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public void setTestOnReturn(boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}
}
