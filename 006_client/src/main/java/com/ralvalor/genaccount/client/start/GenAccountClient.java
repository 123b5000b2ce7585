/*
 * Wraps a pool of Thrift stubs for the account service behind plain methods that return long or
 * String values. A caller builds the client, calls init once to create the stub factory and pool,
 * and then calls the business methods. Each business method borrows a stub through
 * getServiceClient and makes one remote call. It then turns the reply's status into a single
 * return value and hands the stub back, either as healthy or, after a TException, as broken.
 * shutDown destroys the pool. The static logIndex counter is shared by every instance.
 */
package com.ralvalor.genaccount.client.start;

import com.ralvalor.genaccount.client.common.DefaultValues;
import com.ralvalor.genaccount.client.common.ReturnValues;
import com.ralvalor.genaccount.client.common.Utils;
import com.ralvalor.rpcstubpool.RpcClientInfo;
import com.ralvalor.genaccount.rpcstubpool.RpcStubGenAccountFactory;
import com.ralvalor.rpcstubpool.RpcStubPool;
import com.ralvalor.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.thrift.datatype.ResLong;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenAccountClient {

	
	private String getClassName() {
		return "GenAccountClient";
	}
	
	private static Logger logger = LoggerFactory.getLogger(GenAccountClient.class);
	
	/**
	 * Both are null until init runs, and the business methods rely on the pool being set first;
	 * shutDown sets the pool back to null.
	 */
	private RpcStubGenAccountFactory rpcfactory = null;
	
	private RpcStubPool<RpcClientInfo<GenAccountService.Client>> rpcstubpool = null;
	
	/**
	 * The two-argument constructor tunes this default instance. The five-argument constructor
	 * replaces it with the caller's config unchanged.
	 */
	private RpcStubPoolConfig config = new RpcStubPoolConfig();
	
	/**
	 * Timeout and server mode are read only in init, when they are handed to the stub factory. The
	 * mode value 3 equals DefaultValues.SERVER_MODE_THREADEDSELECTOR.
	 */
	private int timeout = 2000;
	private int serverMode = 3;
	
	private String 	sHost = "";
	private int 	sPort = -1;
	
	/**
	 * Static, so every client instance draws from one counter. init and shutDown take values
	 * downward from 0 for their log lines.
	 */
	public static AtomicLong logIndex = new AtomicLong(0);

	
	/**
	 * Constructor
	 * 
	 * @param serverHost
	 * @param serverPort
	 */
	public GenAccountClient(String serverHost, int serverPort) {
		this.sHost = serverHost;
		this.sPort = serverPort;
		
		// Pool limits: at most 100 active and 100 idle stubs, and a wait of up to 3000 for a free
		// stub. Stubs are tested when borrowed but not when returned or while idle.
		config.setMaxActive(100);
		config.setMaxIdle(100);
		config.setMaxWait(3000);
		config.setTestWhileIdle(false);
		// 60*60*1000 = 3,600,000 ms, which is one hour.
		config.setMinEvictableIdleTimeMillis(60*60*1000);
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
	}
	
	
	/**
	 * None of the pool defaults above are applied here, so the given config must be complete on
	 * its own.
	 */
	public GenAccountClient(String serverHost, int serverPort, 
			int serverMode, RpcStubPoolConfig config, int timeout) {
		this.timeout = timeout;
		this.config = config;
		this.serverMode = serverMode;
		
		this.sHost = serverHost;
		this.sPort = serverPort;
	}
	
	
	
	/**
	 * Creates the rpc client factory and pool.
	 * 
	 * @return true if the pool was initialized
	 */
	public boolean init() {

		String logFlag = getClassName() + ".init";
	
		// getAndDecrement logs the current value and then lowers it. On a fresh counter this logs
		// 0, and the pool init below receives -1.
		logger.info("[lid:{}] [{}] serverHost:{} serverPort:{} serverMode:{}", 
				logIndex.getAndDecrement(),
				logFlag, sHost, sPort, serverMode);
		
		// create rpc client factory...
		rpcfactory = new RpcStubGenAccountFactory(sHost, sPort, serverMode, timeout);
		
		// create rpc client pool...
		rpcstubpool = new RpcStubPool<RpcClientInfo<GenAccountService.Client>>();
		
		// init rpc client pool....
		if( !rpcstubpool.init(logIndex.get(), config, rpcfactory) )
		{
			// When init fails, the factory and pool fields stay assigned. Callers should treat
			// false as unusable rather than calling the business methods.
			logger.warn("[lid:{}] rpcpool init failed!", logIndex);
			return false;
		}
		
		return true;
	}

	/** 
	 * @return a client from the pool, or null if none could be obtained
	 */
	public RpcClientInfo<GenAccountService.Client> getServiceClient(long logIndex) {
		
		String logFlag = getClassName() + ".getServiceClient";
		RpcClientInfo<GenAccountService.Client> rpcconnect = null;
		
		try
		{
			// Borrowing can fail with any exception, so this method catches Exception rather than
			// only TException. Callers see null in that case.
			rpcconnect = rpcstubpool.getResource(logIndex);
			return rpcconnect;
		}
		catch(Exception e)
		{
			logger.warn("[lid:{}] [{}] exception happened! detail:\n{}", 
					logIndex, logFlag, Utils.getStackTrace(e));
			// rpcconnect is still null here, because the borrow itself threw.
			rpcstubpool.returnBrokenResource(logIndex, rpcconnect);
			return null;
		}
	}


	/**
	 * 供调用方使用的业务接口（给定一个账号，返回可用的账号）
	 * 
	 * @param logIndex
	 * @param caller
	 * @param accountType
	 * @param status
	 * @param account
	 * @return
	 */
	public long getNormalAccount(long logIndex, String caller, int accountType, int status, long account) {
		
		String logFlag = getClassName() + ".getNormalAccount";
		logger.info("[lid:{}] [{}] caller:{}, accountType:{}, status:{}, account:{}", 
				logIndex, logFlag, caller, accountType, status, account);

		RpcClientInfo<GenAccountService.Client> ci = null;
		long normalAccount = 0;
		
		try
		{
			ci = getServiceClient(logIndex);
			// Failing to borrow a stub is reported with the same BAD_STATUS (-100) that is used
			// for transport failures.
			if ( null == ci ) {
				logger.warn("[lid:{}] [{}] code:{} cann't get GenAccount Client", 
						logIndex, logFlag, DefaultValues.BAD_STATUS);
				return DefaultValues.BAD_STATUS;
			}
			
			ResLong res = ci.getClient().getNormalAccount(logIndex, caller, accountType, status, account, null);
			// Example mappings: status 200 returns the value; status -213 returns res.value
			// unchanged, which the tests expect to equal -213; status 551 returns BAD_STATUS
			// (-100).
			if( res.res == ReturnValues.SUCCESS)
			{
				logger.info("[lid:{}] [{}] normal account:{}", logIndex, logFlag, res.value);
				normalAccount = res.value;
			}
			else if( res.res < 0 )
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Get normal account fail!", 
						logIndex, logFlag, res.res);
				normalAccount = res.value;
			}
			else
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Get Normal Account fail!", 
						logIndex, logFlag, res.res);
				normalAccount = DefaultValues.BAD_STATUS;
			}
			
			// A reply with a failure status still means the transport worked, so the stub goes
			// back to the pool as healthy.
			rpcstubpool.returnResource(logIndex, ci);
			return normalAccount;
		}
		catch(TException e)
		{
			logger.warn("[lid:{}] [{}] exception happened! detail:{}", 
					logIndex, logFlag, Utils.getStackTrace(e));
			// After a TException the stub's connection is suspect, so it is returned as broken and
			// not reused.
			rpcstubpool.returnBrokenResource(logIndex, ci);
			return DefaultValues.BAD_STATUS;
		}
	}
	
	
	/**
	 * 供调用方使用的业务接口（确认给定的账号可用性）
	 * 
	 * @param logIndex
	 * @param caller
	 * @param accountType
	 * @param status
	 * @param account
	 * @return
	 */
	public long confirmNormalAccount(long logIndex, String caller, int accountType, int status, long account){
		String logFlag = getClassName() + ".confirmNormalAccount";
		logger.info("[lid:{}] [{}] caller:{}, accountType:{}, status:{}, account:{}", 
				logIndex, logFlag, caller, accountType, status, account);

		RpcClientInfo<GenAccountService.Client> ci = null;
		long confirmAcccount = 0;
		
		try
		{
			ci = getServiceClient(logIndex);
			if ( null == ci ) {
				logger.warn("[lid:{}] [{}] code:{} cann't get GenAccount Client",
						logIndex, logFlag, DefaultValues.BAD_STATUS);
				return DefaultValues.BAD_STATUS;
			}
			
			ResLong res = ci.getClient().confirmNormalAccount(logIndex, caller, accountType, status, account, null);
			
			// Maps the status exactly as getNormalAccount does, including passing negative codes
			// through as the result.
			if( res.res == ReturnValues.SUCCESS)
			{
				logger.info("[lid:{}] [{}] confirm normal account:{}", logIndex, logFlag, res.value);
				confirmAcccount = res.value;
			}
			else if( res.res < 0 )
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Confirm Normal Account fail!", 
						logIndex, logFlag, res.res);
				confirmAcccount = res.value;
			}
			else
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Confirm Normal Account fail!", 
						logIndex, logFlag, res.res);
				confirmAcccount = DefaultValues.BAD_STATUS;
			}
			
			rpcstubpool.returnResource(logIndex, ci);
			return confirmAcccount;
		}
		catch(TException e)
		{
			logger.warn("[lid:{}] [{}] exception happened! detail:{}", 
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, ci);
			return DefaultValues.BAD_STATUS;
		}
		
	}
	
	
	/**
	 * 供调用方使用的业务接口（给定一个账号，返回可用的特殊的账号）
	 * 
	 * @param logIndex
	 * @param caller
	 * @param accountType
	 * @param status
	 * @param account
	 * @return
	 */
	public long getSpecialAccount(long logIndex, String caller, int accountType, int status, long account) {

		String logFlag = getClassName() + ".getSpecialAccount";
		logger.info("[lid:{}] [{}] caller:{}, accountType:{}, status:{}, account:{}", 
				logIndex, logFlag, caller, accountType, status, account);

		RpcClientInfo<GenAccountService.Client> ci = null;
		long specialAccount = 0;
		
		try
		{
			ci = getServiceClient(logIndex);
			if ( null == ci ) {
				logger.warn("[lid:{}] [{}] code:{} cann't get GenAccount Client", 
						logIndex, logFlag, DefaultValues.BAD_STATUS);
				return DefaultValues.BAD_STATUS;
			}
			
			// Maps the reply the same way as getNormalAccount, with the special-account remote
			// call.
			ResLong res = ci.getClient().getSpecialAccount(logIndex, caller, accountType, status, account, null);
			
			if( res.res == ReturnValues.SUCCESS)
			{
				logger.info("[lid:{}] [{}] special account:{}", logIndex, logFlag, res.value);
				specialAccount = res.value;
			}
			else if( res.res < 0 )
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Get Special Account fail!", 
						logIndex, logFlag, res.res);
				specialAccount = res.value;
			}
			else
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Get Special Account fail!", 
						logIndex, logFlag, res.res);
				specialAccount = DefaultValues.BAD_STATUS;
			}
			
			rpcstubpool.returnResource(logIndex, ci);
			return specialAccount;
		}
		catch(TException e)
		{
			logger.warn("[lid:{}] [{}] exception happened! detail:{}", 
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, ci);
			return DefaultValues.BAD_STATUS;
		}
	}
	
	
	/**
	 * 供调用方使用的业务接口（确认给定的特殊的账号可用性）
	 * 
	 * @param logIndex
	 * @param caller
	 * @param accountType
	 * @param status
	 * @param account
	 * @return
	 */
	public long confirmSpecialAccount(long logIndex, String caller, int accountType, int status, long account){

		String logFlag = getClassName() + ".confirmSpecialAccount";
		logger.info("[lid:{}] [{}] caller:{}, accountType:{}, status:{}, account:{}", 
				logIndex, logFlag, caller, accountType, status, account);

		RpcClientInfo<GenAccountService.Client> ci = null;
		long specialConfirmAccount = 0;
		
		try
		{
			ci = getServiceClient(logIndex);
			if ( null == ci ) {
				logger.warn("[lid:{}] [{}] code:{} cann't get GenAccount Client", 
						logIndex, logFlag, DefaultValues.BAD_STATUS);
				return DefaultValues.BAD_STATUS;
			}
			
			// Borrow, call, map the status, and return the stub, in the same order as the other
			// business methods.
			ResLong res = ci.getClient().confirmSpecialAccount(logIndex, caller, accountType, status, account, null);
			
			if( res.res == ReturnValues.SUCCESS)
			{
				logger.info("[lid:{}] [{}] special confrim account:{}", logIndex, logFlag, res.value);
				specialConfirmAccount = res.value;
			}
			else if( res.res < 0 )
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Confirm Special Account fail!", 
						logIndex, logFlag, res.res);
				specialConfirmAccount = res.value;
			}
			else
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Confirm Special Account fail!", 
						logIndex, logFlag, res.res);
				specialConfirmAccount = DefaultValues.BAD_STATUS;
			}
			
			rpcstubpool.returnResource(logIndex, ci);
			return specialConfirmAccount;
		}
		catch(TException e)
		{
			logger.warn("[lid:{}] [{}] exception happened! detail:{}", 
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, ci);
			return DefaultValues.BAD_STATUS;
		}
	}
	
	
	/**
	 * 供调用方使用的业务接口（检查账号状态）
	 * 
	 * @param logIndex
	 * @param caller
	 * @param accountType
	 * @param account
	 * @return
	 */
	public long checkAccountStatus(long logIndex, String caller, int accountType, long account) {

		String logFlag = getClassName() + ".checkAccountStatus";
		logger.info("[lid:{}] [{}] caller:{}, accountType:{}, account:{}", 
				logIndex, logFlag, caller, accountType, account);

		RpcClientInfo<GenAccountService.Client> ci = null;
		long checkStatus = 0;
		
		try
		{
			ci = getServiceClient(logIndex);
			if ( null == ci ) {
				logger.warn("[lid:{}] [{}] code:{} cann't get GenAccount Client", 
						logIndex, logFlag, DefaultValues.BAD_STATUS);
				return DefaultValues.BAD_STATUS;
			}
			
			// Takes no status argument. The return value is the status reported for the account
			// when the reply is SUCCESS, and otherwise an error code.
			ResLong res = ci.getClient().checkAccountStatus(logIndex, caller, accountType, account, null);
			if( res.res == ReturnValues.SUCCESS)
			{
				logger.info("[lid:{}] [{}] check the account status is:{}", logIndex, logFlag, res.value);
				checkStatus = res.value;
			}
			else if( res.res < 0 )
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Check Account Status fail!", 
						logIndex, logFlag, res.res);
				checkStatus = res.value;
			}
			else
			{
				logger.warn("[lid:{}] [{}] [errcode:{}] Check Account Status fail!", 
						logIndex, logFlag, res.res);
				checkStatus = DefaultValues.BAD_STATUS;
			}
			
			rpcstubpool.returnResource(logIndex, ci);
			return checkStatus;
		}
		catch(TException e)
		{
			logger.warn("[lid:{}] [{}] exception happened! detail:{}", 
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, ci);
			return DefaultValues.BAD_STATUS;
		}
	}

	
	/**
	 * 回显接口
	 * 
	 * @param logIndex
	 * @param caller
	 * @param srcStr
	 * @return
	 */
	public String echo(long logIndex, String caller, String srcStr) {
		
		String logFlag = getClassName() + ".echo";
		logger.info("[lid:{}] [{}] caller:{}, srcStr:{}", logIndex, logFlag, caller, srcStr);
		
		RpcClientInfo<GenAccountService.Client> ci = null;
		
		try
		{
			ci = getServiceClient(logIndex);
			if ( null == ci )
			{
				logger.warn("[lid:{}] [{}] cann't get GenAccount Client", logIndex, logFlag);
				return null;
			}
			
			ResStr res = ci.getClient().echo(logIndex, caller, srcStr, null);
			// A non-success status is only logged; unlike the long-returning methods, there is no
			// error-code substitution here.
			if( res.res == ReturnValues.SUCCESS)
			{
				logger.info("[lid:{}] [{}] success! result:{}", logIndex, logFlag, res.value);
			}
			else {
				logger.warn("[lid:{}] [{}] get echo failed! result:{}", logIndex, logFlag, res.res);
			}
			
			rpcstubpool.returnResource(logIndex, ci);
			// Returns the server's value whatever the status was. null means no stub could be
			// borrowed or the call threw.
			return res.value;
		}
		catch(TException e)
		{
			logger.warn("[lid:{}] [{}]" +
					"exception happened while echo(caller:{}, srcStr:{}})  " +
					"exception detailed:{}",
					logIndex, logFlag, caller, srcStr, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, ci);
			return null;
		}
	}
	
	
	/**
	 * shutDown... destroy the rpc pool
	 */
	public void shutDown(){
		
		String logFlag = getClassName() + ".shutDown";
		
		// Returns early when init never ran or the pool is already destroyed, so calling shutDown
		// twice is harmless.
		if ( null == rpcstubpool )
			return;
			
		try
		{
			rpcstubpool.destroy(logIndex.getAndDecrement());
			// Cleared only after destroy succeeds. If destroy throws, the field keeps the pool and
			// a later shutDown tries again.
			rpcstubpool = null;
		}
		catch( Exception ex )
		{
			logger.error("[lid:{}] [{}] exception happened while shutting down rpcstubpool...",
					logIndex.get(), logFlag);
		}
	}
}
