/*
 * Client-side entry point for sending SMS through a pool of Thrift stubs. A constructor only
 * stores host, port, server mode, read timeout and pool settings; init() must run before sendSms
 * or getServiceClient, because it builds the stub factory and pool they use. sendSms borrows a
 * stub, makes one sendSms RPC, maps the reply code to a boolean and gives the stub back to the
 * pool, marked broken after a Thrift exception. A static AtomicLong shared by every instance
 * supplies log ids and is decremented by init, sendSms and shutDown. shutDown destroys the pool.
 */
package com.ralvalor.smssclient.start;

import com.ralvalor.rpcstubpool.RpcClientInfo;
import com.ralvalor.rpcstubpool.RpcStubPool;
import com.ralvalor.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.rpcstubpool.RpcStubSMSSFactory;
import com.ralvalor.smssclient.common.ReturnValues;
import com.ralvalor.smssclient.thrift.SmssStub;
import com.ralvalor.thrift.datatype.ResInt;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SMSS客户端----对外的主要接口类
 */
public class SMSSClient {
	private static Logger logger = LoggerFactory.getLogger(SMSSClient.class);
	private RpcStubSMSSFactory rpcfactory = null;
	/**
	 * Stays null until init() runs, so getServiceClient and sendSms depend on init having
	 * succeeded.
	 */
	private RpcStubPool<RpcClientInfo<SmssStub.Client>> rpcstubpool = null;
	private RpcStubPoolConfig config = new RpcStubPoolConfig();
	
	/**
	 * Read timeout in milliseconds, passed to the stub factory in init().
	 */
	private int timeout = 2000;
	// 3-半同步半异步
	private int serverMode = 3;
	private String sHost = "";
	private int sPort = -1;
	
	// 日志索引
	public static AtomicLong logIndex = new AtomicLong(0);

	/**
	 * 使用默认连接池配置
	 * @param serverHost SMSS服务器地址
	 * @param serverPort SMSS服务端口
	 */
	public SMSSClient(String serverHost, int serverPort) {
		
		sHost = serverHost;
		sPort = serverPort;

		// Up to 100 pooled stubs, all of which may stay idle; a borrower waits at most 3000 ms for
		// one.
		config.setMaxActive(100);
		config.setMaxIdle(100);
		config.setMaxWait(3000);
		config.setTestWhileIdle(false);
		// A stub must sit idle for 60 * 60 * 1000 = 3,600,000 ms, one hour, before it may be
		// evicted.
		config.setMinEvictableIdleTimeMillis(60 * 60 * 1000L);
		// Each stub is validated when it is borrowed, not while idle or when it is returned.
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
	}

	/**
	 * 
	 * @param serverHost SMSS服务器地址
	 * @param serverPort SMSS服务端口
	 * @param serverMode SMSS服务模式(1-简单阻塞 2-非阻塞 3-半同步半异步)
	 * @param config 连接池配置项
	 * @param timeout 读超时
	 */
	public SMSSClient(String serverHost, int serverPort, int serverMode, RpcStubPoolConfig config, int timeout) {
		this.timeout = timeout;
		// The caller's config replaces the default instance outright, so none of the defaults
		// above apply.
		this.config = config;
		this.serverMode = serverMode;
		
		sHost = serverHost;
		sPort = serverPort;
	}

	/**
	 * 连接池等资源初始化
	 * 
	 * @return true 成功
	 */
	public boolean init() {
		final String logFlag = "SMSSClient.init";

		// 接收客户端请求
		logger.info("<lid:{}>[{}] serverHost:{} serverPort:{} serverMode:{}", logIndex.getAndDecrement(), logFlag, sHost, sPort,
				serverMode);

		// thrift连接池初始化
		rpcfactory = new RpcStubSMSSFactory(sHost, sPort, serverMode, timeout);
		rpcstubpool = new RpcStubPool<>();
		// The pool is initialised with the current log id without consuming a new one.
		if (!rpcstubpool.init(logIndex.get(), config, rpcfactory)) {
			logger.warn("<lid:{}> rpcpool init failed!", logIndex);
			return false;
		}

		return true;
	}

	/**
	 * 从连接池中获取连接
	 * @param logIndex
	 */
	public RpcClientInfo<SmssStub.Client> getServiceClient(long logIndex) 
	{
		final String logFlag = "SMSSClient.getServiceClient";

		RpcClientInfo<SmssStub.Client> rpcconnect = null;
		try {
			// Any exception from the pool, such as a wait longer than maxWait, is logged, and the
			// caller gets null instead.
			rpcconnect = rpcstubpool.getResource(logIndex);
		} catch (Exception e) {
			logger.warn("<lid:{}>[{}] exception happened! detail:\n{}", logIndex, logFlag, e);

			rpcstubpool.returnBrokenResource(logIndex, rpcconnect);
			return null;
		}

		return (rpcconnect);
	}

	/**
	 * 发送短信
	 * 
	 * @param mobiles
	 * @param templetId
	 * @param datas
	 * @param ext
	 * @return
	 */
	public boolean sendSms(String mobiles, String templetId, List<String> datas, String ext)
	{
		final String logFlag = "SMSSClient.sendSms";

		// 接收客户端请求
		logger.info("<lid:{}>[{}]>> mobiles:{}, templetId:{}, datas:{}, ext:{} ",logIndex, logFlag, mobiles,
		        templetId, datas, ext);

		RpcClientInfo<SmssStub.Client> ci = null;
		try
		{
			// Consumes a fresh log id; the id logged on the following lines is read again from the
			// shared counter, so concurrent calls may log different ids.
			ci = getServiceClient(logIndex.getAndDecrement());
			if (ci == null) {
				// 获取SMSS连接失败
				logger.warn("<lid:{}>[{}] id:{} cann't get SMSS Client", logIndex, logFlag);
				return false;
			}
			boolean sendRes = false;
			
			// RPC接口 统一添加对外接口第一个参数为logIndex
			ResInt res = ci.getClient().sendSms(logIndex.get(), logFlag, mobiles, templetId, datas, ext);
			// Only an exact 200 counts as sent; any other code, including 201, is logged with
			// res.ext and yields false.
			if (res.res == ReturnValues.SUCCESS ) {
				// 接收客户端请求-结束
				logger.info("<lid:{}>[{}] send sms success!", logIndex,logFlag );
				sendRes = true;
			} else {
				// 发送短信失败
				logger.warn("<lid:{}>[{}] send sms fail! detail:{}", logIndex,logFlag,res.ext);
				sendRes = false;
			}
			// The stub goes back to the pool on either reply code, so a server-side refusal does
			// not discard the connection.
			rpcstubpool.returnResource(logIndex.get(), ci);
			return sendRes;
		} catch (TException e) {
			logger.warn("<lid:{}>[{}] exception happened! detail:\n{}",logIndex, logFlag, e);

			// After a Thrift failure the stub is handed back as broken so that the pool does not
			// lend it out again.
			rpcstubpool.returnBrokenResource(logIndex.get(), ci);
			return false;
		}
	}

	/**
	 * 释放连接池资源
	 */
	public void shutDown() 
	{
		final String logFlag = "SMSSClient.shutDown";
		// Returns early when init() never ran or shutDown already finished.
		if (rpcstubpool == null)
			return;
		try {
			rpcstubpool.destroy(logIndex.getAndDecrement());
			// Clearing the field makes a second shutDown call a no-op.
			rpcstubpool = null;
		} catch (Exception ex) {
			logger.error("<lid:{}>[{}]exception happened while shutting down rpcstubpool...", logIndex.get(), logFlag);
		}
	}

}
