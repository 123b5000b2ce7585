package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSON;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoRegisterStub;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubUicFactory;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Client for the user information service. Each remote call borrows a pooled
// service connection and returns it afterwards.
public class UserInformationClient {

	private String getClassName() {
        return UserInformationClient.class.getSimpleName();
    }
	private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
	
	private RpcStubUicFactory rpcfactory = null;
	public RpcStubPool rpcstubpool = null;
	private RpcStubPoolConfig config = new RpcStubPoolConfig();
		
    private int		timeout = 10000;
	private int 	serverMode = 3;
	private String 	sHost = "";
	private int 	sPort = -1;
		
	/**
	 * Builds a pool of up to 500 active and 500 idle connections. A borrow waits up to 3000 ms,
	 * and an idle connection becomes evictable after 600000 ms (10 minutes). Each connection is
	 * validated when borrowed rather than when returned or while idle. serverMode keeps its
	 * default of 3.
	 */
	public UserInformationClient(String serverHost, int serverPort, int timeout) {
		this.sHost = serverHost;
		this.sPort = serverPort;
		this.timeout = timeout;
		
		config.setMaxActive(500);		
		config.setMaxIdle(500);		
		config.setMaxWait(3000);	
		config.setTestWhileIdle(false); 		
		config.setMinEvictableIdleTimeMillis(600000);    
		config.setTestOnBorrow(true);	
		config.setTestOnReturn(false);	
	}
	
	/**
	 * Same pool settings as the three-argument constructor, with the timeout fixed at 10000.
	 */
	public UserInformationClient(String serverHost, int serverPort) {
		this(serverHost, serverPort, 10000);
	}
	
	/**
	 * The given config is used exactly as passed; none of the defaults from the other constructors
	 * are applied to it.
	 */
	public UserInformationClient(String serverHost, int serverPort, int serverMode, RpcStubPoolConfig config, int timeout) {
		this.timeout	= timeout;
		this.config 	= config;
		this.serverMode = serverMode;
		this.sHost 	= serverHost;
		this.sPort 	= serverPort;
	}
		
	/**
	 * Must run before any service call, because the factory and the pool only exist after this.
	 * Returns false when the pool cannot be initialised, and the client should not be used in that
	 * case.
	 */
	public boolean init(long logIndex) {
		String logFlag = getClassName() + ".init";
		logger.info("[lid:{}][{}] serverHost:{}, serverPort:{}, serverMode:{}", logIndex, logFlag, sHost, sPort, serverMode);
		
		rpcfactory = new RpcStubUicFactory(sHost, sPort, serverMode, timeout);
		this.rpcstubpool = new RpcStubPool();
		if (!rpcstubpool.init(logIndex, this.config, rpcfactory)) {
			logger.warn("[lid:{}][{}] rpcpool init failed!", logIndex, logFlag);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only the four listed keys borrow from the pool; any other key leaves the result null. The
	 * cast to the caller's stub type is unchecked, so the key must match the stub type the caller
	 * expects.
	 */
	private <T> RpcClientInfo<T> getServiceClient(long logIndex, String key) {
		String logFlag = ".getServiceClient";
		Object rpcconnect = null;

		try {
			switch (key) {
			case "externalService":{
				rpcconnect = (RpcClientInfo)this.rpcstubpool.getResource(logIndex, key);
				break;
			}	
			case "registerService":{
				rpcconnect = (RpcClientInfo)this.rpcstubpool.getResource(logIndex, key);
				break;
			}
			case "loginService":{
				rpcconnect = (RpcClientInfo)this.rpcstubpool.getResource(logIndex, key);
				break;
			}
			case "managerService":{
				rpcconnect = (RpcClientInfo)this.rpcstubpool.getResource(logIndex, key);
				break;
			}
			}
			// Null here means either an unknown key or a pool that returned nothing; callers treat
			// both as no client.
			return (RpcClientInfo<T>) rpcconnect;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
			// The connection may still be null at this point if the borrow itself failed.
			this.rpcstubpool.returnBrokenResource(logIndex, key, rpcconnect);
			return null;
		}
	}
	
/* 	account */
	public ResBean registerAccount(final long logIndex, final String caller, final String cardNo, final String sn, final String regInfo) {
		String logFlag = getClassName() + ".registerAccount";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, regInfo:{}", logIndex, logFlag, caller, cardNo, sn, regInfo);
		
		RpcClientInfo<UserInfoRegisterStub.Client> ci = null;
		ResBean result = new ResBean();
		
		try {
			ci = getServiceClient(logIndex, "registerService");
			// Nothing was borrowed, so nothing is handed back to the pool before returning.
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().registerAccount(logIndex, caller, cardNo, sn, regInfo, null);
			
			// Statuses 0 to 3 carry a JSON object payload, which is parsed. Any other status keeps
			// the raw string. If the payload does not parse, the exception path returns the
			// connection as broken and the method yields null.
			if ((res.res == 0) || 
				(res.res == 1) || 
				(res.res == 2) ||
				(res.res == 3)) {
				result.setResultStatus(res.res);
				result.setInfo(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] registerAccount success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			else {
				result.setResultStatus(res.getRes());
				result.setInfo(res.getValue());
				logger.info("[lid:{}][{}] registerAccount fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			
			// The connection is returned only after the reply has been fully handled. An exception
			// before this point sends it down the broken path instead.
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}
	
	/**
	 * Same borrow, return and null rules as registerAccount.
	 */
	public ResBean getNewAccount(final long logIndex, final String caller, final String cardNo, final String sn, final String oldAccount, final String innerAuthCode) {
		String logFlag = getClassName() + ".getNewAccount";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, oldAccount:{}, innerAuthCode:{}", logIndex, logFlag, caller, cardNo, sn, oldAccount, innerAuthCode);
		
		RpcClientInfo<UserInfoRegisterStub.Client> ci = null;
		ResBean result = new ResBean();
		
		try {
			ci = getServiceClient(logIndex, "registerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().getNewAccount(logIndex, caller, cardNo, sn, oldAccount, innerAuthCode, null);
			// Only statuses 0 and 1 have their payload parsed as JSON; other statuses keep the raw
			// string.
			if (res.res == 0 || res.res == 1) {
				result.setResultStatus(res.res);
				result.setInfo(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] getNewAccount success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			else {
				result.setResultStatus(res.getRes());
				result.setInfo(res.getValue());
				logger.info("[lid:{}][{}] getNewAccount fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);				
			}
			
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}	
	
	/**
	 * Same borrow, return and null rules as registerAccount, but only TException takes the
	 * broken-return path.
	 */
	public ResBean modifyAccount(long logIndex, String caller, String cardNo, String sn, String strJsonReq) {
		String logFlag = getClassName() + ".modifyAccount";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq);
		
		RpcClientInfo<UserInfoRegisterStub.Client> ci = null;
		ResBean result = new ResBean();
				
		try {
			ci = getServiceClient(logIndex, "registerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().modifyAccount(logIndex, caller, cardNo, sn, strJsonReq, null);
			// Status 0 is stored as a literal; any other status is copied from the reply.
			if (res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] modifyAccount success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] modifyAccount fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			// The payload is always stored as the raw string, whatever the status, and is never
			// parsed.
			result.setInfo(res.getValue());
			
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}

	
	/**
	 * Same flow as modifyAccount: the status is copied and the payload stays a raw string. Only
	 * TException is caught.
	 */
	public ResBean customizeAccount(long logIndex, String caller, String cardNo, String sn, String strJsonReq) {
		String logFlag = getClassName() + ".customizeAccount";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq);
		
		RpcClientInfo<UserInfoRegisterStub.Client> ci = null;
		ResBean result = new ResBean();
				
		try {
			ci = getServiceClient(logIndex, "registerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().customizeAccount(logIndex, caller, cardNo, sn, strJsonReq, null);
			if (res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] customizeAccount success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] customizeAccount fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());
			
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}
	
	
	/**
	 * Same borrow, return and null rules as registerAccount.
	 */
	public ResBean getMobileAuthCode(long logIndex, String caller, String cardNo, String sn, String account, String mobile) {
		String logFlag = getClassName() + ".getMobileAuthCode";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, account:{}, mobile:{}", logIndex, logFlag, caller, cardNo, sn, account, mobile);
		
		RpcClientInfo<UserInfoRegisterStub.Client> ci = null;
		ResBean result = new ResBean();
		
		try {
			ci = getServiceClient(logIndex, "registerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().getMobileAuthCode(logIndex, caller, cardNo, sn, account, mobile, null);
			// Only status 0 has its payload parsed as JSON.
			if (res.res == 0) {
				result.setResultStatus(0);
				result.setInfo(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] getMobileAuthCode success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			else {
				result.setResultStatus(res.getRes());
				result.setInfo(res.getValue());
				logger.info("[lid:{}][{}] getMobileAuthCode fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);				
			}
			
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}
	
	/**
	 * Same borrow, return and null rules as registerAccount.
	 */
	public ResBean bindMobile(long logIndex, String caller, String cardNo, String sn, String strJsonReq) {
		String logFlag = getClassName() + ".bindMobile";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq);
	
		RpcClientInfo<UserInfoRegisterStub.Client> ci = null;
		ResBean result = new ResBean();
		
		try {
			ci = getServiceClient(logIndex, "registerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}
			
			ResStr res = ci.getClient().bindMobile(logIndex, caller, cardNo, sn, strJsonReq, null);
			// Statuses 0 and 1 have their payload parsed as JSON; others keep the raw string.
			if ((res.res == 0) || (res.res == 1)) {
				result.setResultStatus(res.res);
				result.setInfo(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] bindMobile success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			else {
				result.setResultStatus(res.getRes());
				result.setInfo(res.getValue());
				logger.info("[lid:{}][{}] bindMobile fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}
	
	/**
	 * Same flow as modifyAccount: the payload is always kept as a raw string, and only TException
	 * is caught.
	 */
	public ResBean forceBindMobile(long logIndex, String caller, String cardNo, String sn, String strJsonReq) {
		String logFlag = getClassName() + ".forceBindMobile";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq);
		
		RpcClientInfo<UserInfoRegisterStub.Client> ci = null;
		ResBean result = new ResBean();
				
		try {
			ci = getServiceClient(logIndex, "registerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().forceBindMobile(logIndex, caller, cardNo, sn, strJsonReq, null);
			if (res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] forceBindMobile success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] forceBindMobile fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());
			
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}	
	
/*	login */
	public ResBean accountLogin(long logIndex, String caller, String cardNo, String sn, String strJsonReq) {
		String logFlag = getClassName() + ".accountLogin";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq);

		RpcClientInfo<UserInfoLoginStub.Client> ci = null;
		ResBean result = new ResBean();

		try {
			ci = getServiceClient(logIndex, "loginService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().accountLogin(logIndex, caller, cardNo, sn, strJsonReq, null);
			// Statuses 0 to 4 have their payload parsed as JSON; any other status keeps the raw
			// string.
			if ((res.res == 0) || (res.res == 1)
					|| (res.res == 2) || (res.res == 3)
					|| (res.res == 4)) {
				result.setResultStatus(res.res);
				result.setInfo(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] accountLogin success! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			} else {
				result.setResultStatus(res.getRes());
				result.setInfo(res.getValue());
				logger.info("[lid:{}][{}] accountLogin fail! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			}

			// Returned under "loginService" to match the key it was borrowed with.
			this.rpcstubpool.returnResource(logIndex, "loginService", ci);

			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "loginService", ci);
			return null;
		}
	}

}
