/*
 * Client of the id generator service. The constructor sets the pool limits, init builds an
 * RpcStubPool over RpcStubIdGenFactory, getId borrows a stub, asks for the next id of a key and
 * returns the stub, and shutDown destroys the pool. A static counter shared by every instance
 * numbers the log lines, starting at 0 and counting down.
 */
package com.ralvalor.idgenclient.start;

import com.ralvalor.idgenclient.common.DefaultValues;
import com.ralvalor.idgenclient.common.ReturnValues;
import com.ralvalor.idgenclient.rpcstubpool.RpcStubIdGenFactory;
import com.ralvalor.rpcstubpool.RpcClientInfo;
import com.ralvalor.rpcstubpool.RpcStubPool;
import com.ralvalor.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.thrift.datatype.ResLong;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IDG客户端----对外的主要接口类
 */
public class IDGClient {
	private static Logger logger = LoggerFactory.getLogger(IDGClient.class);
	private RpcStubIdGenFactory rpcfactory = null;
	private RpcStubPool<RpcClientInfo<IdGenService.Client>> rpcstubpool = null;
	private RpcStubPoolConfig config = new RpcStubPoolConfig();

	private int timeout = 2000;
	// 3-半同步半异步
	private int serverMode = 3;
	private String sHost = "";
	private int sPort = -1;

	// 日志索引
	public static AtomicLong logIndex = new AtomicLong(0);

	/**
	 * 使用默认连接池配置
	 * @param serverHost IDG服务器地址
	 * @param serverPort IDG服务端口
	 */
	public IDGClient(String serverHost, int serverPort) {
		sHost = serverHost;
		sPort = serverPort;

		// Up to 100 stubs at once and 100 idle; a borrow waits up to 3000, and each stub is tested
		// when borrowed rather than when idle or returned.
		config.setMaxActive(100);
		config.setMaxIdle(100);
		config.setMaxWait(3000);
		config.setTestWhileIdle(false);
		// 60 * 60 * 1000 = 3,600,000 ms, so a stub must sit idle for an hour before it may be
		// evicted.
		config.setMinEvictableIdleTimeMillis(60 * 60 * 1000L);
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
	}

	/**
	 * 连接池等资源初始化
	 *
	 * @return true 成功
	 */
	public boolean init() {
		final String logFlag = "IDGClient.init";
		// getAndDecrement returns the value before decrementing, so the first call logs 0, then
		// -1, -2 and so on.
		long lid = logIndex.getAndDecrement();
		logger.info("[lid:{}][{}] serverHost:{} serverPort:{} serverMode:{}", lid, logFlag, sHost, sPort,
				serverMode);

		// thrift连接池初始化
		rpcfactory = new RpcStubIdGenFactory(sHost, sPort, serverMode, timeout);
		rpcstubpool = new RpcStubPool<>();
		// A failed pool init is logged with the same lid and reported to the caller as false.
		if (!rpcstubpool.init(lid, config, rpcfactory)) {
			logger.warn("[lid:{}][{}] rpcpool init failed!", lid, logFlag);
			return false;
		}

		return true;
	}

	/**
	 * 从连接池中获取连接
	 * @param logIndex
	 */
	public RpcClientInfo<IdGenService.Client> getServiceClient(long logIndex) {
		final String logFlag = "IDGClient.getServiceClient";

		RpcClientInfo<IdGenService.Client> rpcconnect = null;
		try {
			// Any exception here, a NullPointerException before init has run included, is logged
			// and turned into null, which getId maps to ID_ERROR.
			rpcconnect = rpcstubpool.getResource(logIndex);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
			return null;
		}

		return rpcconnect;
	}

	/**
	 * 获取key对应的下一个全局自增ID
	 *
	 * @param key ID序列名
	 * @param serviceName 调用方服务名
	 * @return ID，失败返回DefaultValues.ID_ERROR
	 */
	public long getId(String key, String serviceName) {
		final String logFlag = "IDGClient.getId";
		long lid = logIndex.getAndDecrement();
		logger.debug("[lid:{}][{}] key:{}, serviceName:{}", lid, logFlag, key, serviceName);

		RpcClientInfo<IdGenService.Client> ci = null;
		try {
			ci = getServiceClient(lid);
			if (ci == null) {
				logger.warn("[lid:{}][{}] cann't get IDG Client", lid, logFlag);
				return DefaultValues.ID_ERROR;
			}

			// Starts at ID_ERROR, so a reply that is not a success returns the error value while
			// the stub still goes back to the pool.
			long id = DefaultValues.ID_ERROR;
			// The service takes the caller name before the key, the reverse of this method's
			// parameter order.
			ResLong res = ci.getClient().getId(lid, serviceName, key, null);
			if (res.res == ReturnValues.SUCCESS) {
				id = res.value;
			} else {
				logger.warn("[lid:{}][{}] get id fail! key:{}, errcode:{}, detail:{}", lid, logFlag, key, res.res,
						res.ext);
			}
			// Reached only after a reply; a TException skips it and hands the stub back as broken
			// instead.
			rpcstubpool.returnResource(lid, ci);
			return id;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", lid, logFlag, e);
			// ci is not null here, since only the getId call above throws TException and it runs
			// after the null check.
			rpcstubpool.returnBrokenResource(lid, ci);
			return DefaultValues.ID_ERROR;
		}
	}

	/**
	 * 释放连接池资源
	 */
	public void shutDown() {
		final String logFlag = "IDGClient.shutDown";
		// Before init, or after a successful shutDown, the field is null and nothing happens.
		if (rpcstubpool == null)
			return;
		long lid = logIndex.getAndDecrement();
		try {
			rpcstubpool.destroy(lid);
			// Cleared only once destroy succeeds; if destroy throws, the field keeps the pool and
			// a later shutDown tries again.
			rpcstubpool = null;
		} catch (Exception ex) {
			logger.error("[lid:{}][{}] exception happened while shutting down rpcstubpool...", lid, logFlag);
		}
	}
}
