/*
 * Wraps four Thrift service stubs behind one facade, so callers get plain result objects instead
 * of Thrift reply structs. init builds an RpcStubUicFactory and an RpcStubPool from the host,
 * port, mode, timeout and pool settings held in the fields. Every RPC method then asks
 * getServiceClient for a stub under one of the keys registerService, loginService, managerService
 * or externalService, calls it, and maps the reply's res code and value into a ResBean, Result,
 * map, list or boolean. It hands the stub back with returnResource, or with returnBrokenResource
 * when a caught exception occurs. The pool is the only state the methods share, so init must
 * succeed before any call, and after shutDown init must run again.
 */
package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.thrift.datatype.RegResult;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResLongListStr;
import com.ralvalor.thrift.datatype.ResMapStrList;
import com.ralvalor.thrift.datatype.ResMapStrStr;
import com.ralvalor.thrift.datatype.ResRegisterResult;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoExternalStub;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uis.stub.UserInfoRegisterStub;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.AccountInf;
import com.ralvalor.atp.uic.pojo.Devices;
import com.ralvalor.atp.uic.pojo.Paging;
import com.ralvalor.atp.uic.pojo.RegisterResult;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubUicFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Client for the user information service. Each remote call borrows a pooled
// service connection and returns it afterwards.
public class UserInformationClient {

	/**
	 * Returns the simple class name, "UserInformationClient". Most methods join it with their own
	 * name to build the log tag.
	 */
	private String getClassName() {
        return UserInformationClient.class.getSimpleName();
    }
	/**
	 * Shared by all instances. Every message starts with the [lid:...] request index and a method
	 * tag, so one request can be followed through the borrow, the call and the return of a stub.
	 */
	private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
	
	/**
	 * Built in init from the host, port, mode and timeout fields. The pool uses it to create
	 * stubs.
	 */
	private RpcStubUicFactory rpcfactory = null;
	/**
	 * Null until init runs and again after a successful shutDown. Every RPC method borrows from
	 * and returns to this object, so init must have succeeded before any of them is called.
	 */
	public RpcStubPool rpcstubpool = null;
	/**
	 * Default settings object. The three-argument constructor fills it with fixed values; the
	 * five-argument constructor replaces it with the caller's config.
	 */
	private RpcStubPoolConfig config = new RpcStubPoolConfig();
		
    /**
     * Passed to the stub factory in init. Each constructor sets it, so this default only matters
     * for code that reads it earlier.
     */
    private int		timeout = 10000;
	/**
	 * Passed unchanged to RpcStubUicFactory. Only the five-argument constructor changes it from 3.
	 */
	private int 	serverMode = 3;
	/**
	 * Target host and port for the factory. Every constructor overwrites the empty-string and -1
	 * defaults.
	 */
	private String 	sHost = "";
	private int 	sPort = -1;
		
	/**
	 * Stores the target and fills the default config: up to 500 stubs active and 500 idle, a
	 * maxWait of 3000 for a borrower, and idle stubs evictable after 600000 ms. Stubs are tested
	 * on borrow but not while idle or on return. Nothing connects until init is called.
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
	 * Delegates with a timeout of 10000. The pool settings therefore come from the three-argument
	 * constructor, and serverMode keeps its default of 3.
	 */
	public UserInformationClient(String serverHost, int serverPort) {
		this(serverHost, serverPort, 10000);
	}
	
	/**
	 * Uses the caller's config exactly as given, without the fixed limits the other constructors
	 * apply. Whatever this config holds, null included, is what the pool receives at init.
	 */
	public UserInformationClient(String serverHost, int serverPort, int serverMode, RpcStubPoolConfig config, int timeout) {
		this.timeout	= timeout;
		this.config 	= config;
		this.serverMode = serverMode;
		this.sHost 	= serverHost;
		this.sPort 	= serverPort;
	}
		
	/**
	 * Creates a new factory and a new pool from the current fields, then initializes the pool. On
	 * false, rpcstubpool already points at the pool whose init failed, so callers should stop
	 * rather than go on to RPC methods. Calling init again replaces the pool object; only shutDown
	 * destroys one.
	 */
	public boolean init(long logIndex) {
		String logFlag = getClassName() + ".init";
		logger.info("[lid:{}][{}] serverHost:{}, serverPort:{}, serverMode:{}", logIndex, logFlag, sHost, sPort, serverMode);
		
		// The factory captures host, port, mode and timeout here. Changing those fields after init
		// has no effect until init runs again.
		rpcfactory = new RpcStubUicFactory(sHost, sPort, serverMode, timeout);
		this.rpcstubpool = new RpcStubPool();
		if (!rpcstubpool.init(logIndex, this.config, rpcfactory)) {
			logger.warn("[lid:{}][{}] rpcpool init failed!", logIndex, logFlag);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Borrows a stub from the pool under key and casts it to the stub type declared by the
	 * caller's variable, so T is inferred at each call site. The callers pair registerService with
	 * UserInfoRegisterStub, loginService with UserInfoLoginStub, managerService with
	 * UserInfoManagerStub and externalService with UserInfoExternalStub. A key outside the four
	 * cases leaves the result null. An exception while borrowing is logged and also yields null,
	 * which every caller treats as no client.
	 */
	private <T> RpcClientInfo<T> getServiceClient(long logIndex, String key) {
		String logFlag = ".getServiceClient";
		Object rpcconnect = null;

		try {
			// All four cases do the same thing. The switch only decides which keys reach the pool;
			// any other string skips the borrow.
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
			// The cast is unchecked, so a key paired with the wrong stub type fails only when the
			// caller first uses getClient().
			return (RpcClientInfo<T>) rpcconnect;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
			// rpcconnect holds the borrowed object if one was obtained, or null if getResource
			// itself threw. That value is what goes back to the pool.
			this.rpcstubpool.returnBrokenResource(logIndex, key, rpcconnect);
			return null;
		}
	}
	
/* 	account */
	public ResBean registerAccount(final long logIndex, final String caller, final String cardNo, final String sn, final String regInfo) {
		// Registers through registerService. Codes 0 to 3 are all taken to carry a JSON object in
		// value, which is parsed into info. Any other code copies the raw value string into info,
		// so callers must check resultStatus before casting info. Returns null when no stub was
		// obtained or anything threw, including a JSON parse error on one of those four codes; in
		// that case the stub goes back as broken.
		String logFlag = getClassName() + ".registerAccount";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, regInfo:{}", logIndex, logFlag, caller, cardNo, sn, regInfo);
		
		RpcClientInfo<UserInfoRegisterStub.Client> ci = null;
		ResBean result = new ResBean();
		
		try {
			ci = getServiceClient(logIndex, "registerService");
			if (ci == null) {
				// The -1 here is a log field only. The caller receives null, not a ResBean holding
				// -1.
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().registerAccount(logIndex, caller, cardNo, sn, regInfo, null);
			
			// Example: res 2 with value {"id":"x"} gives resultStatus 2 and a parsed object in
			// info. res -5 with value "bad" gives resultStatus -5 and the string "bad" in info.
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
			
			// The stub is returned only after res has been fully read. After this call another
			// thread may borrow it, so the code must not touch ci again.
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (Exception e) {
			// Catching Exception rather than only TException sends a malformed JSON value here as
			// well, so the stub is discarded and null is returned.
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}
	
	/**
	 * Requests a new account through registerService. Only codes 0 and 1 have their value parsed
	 * as JSON into info; every other code keeps the raw string. innerAuthCode is forwarded and
	 * also written to the info log as given. Returns null when no stub is available or any
	 * exception occurs.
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
			// Example: res 1 gives a parsed object in info with resultStatus 1. res 2 falls into
			// the else branch and info holds the text.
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
			
			// Reached only when both the RPC and any parsing completed, so a stub is never
			// returned as healthy after a failed call.
			this.rpcstubpool.returnResource(logIndex, "registerService", ci);
			
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "registerService", ci);
			return null;
		}
	}	
	
	/**
	 * Sends a JSON request string to registerService. Info receives the raw value string whatever
	 * the code, because setInfo runs after the branch. Only TException is caught, so other runtime
	 * exceptions propagate to the caller.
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
			// Code 0 sets status 0 explicitly; any other code copies res.getRes(). The branch
			// changes only the log wording, not the data kept.
			if (res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] modifyAccount success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] modifyAccount fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			// Set for both outcomes, so on success info is the service's text, not a parsed
			// object.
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
	 * Handled exactly like modifyAccount, but calls registerService's customizeAccount operation.
	 * The status is copied from res and info holds the raw value. Returns null when no stub is
	 * available or a TException occurs.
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
	 * Requests a mobile auth code through registerService. Only code 0 parses value as JSON into
	 * info; every other code keeps the raw text. Exception is caught, so a parse failure on code 0
	 * returns null and sends the stub back as broken.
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
			// A success reply must contain JSON object text. Plain text with code 0 throws in the
			// parser and takes the exception path.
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
	 * This five-argument overload goes to registerService. The seven-argument bindMobile further
	 * down, which also takes ticket and account, goes to managerService. Here codes 0 and 1 parse
	 * value into a JSON object in info; other codes keep the raw string.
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
			// Example: res 1 with JSON text gives resultStatus 1 and a parsed info. res 3 keeps
			// the string.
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
	 * Five-argument overload on registerService, separate from the seven-argument forceBindMobile
	 * on managerService. Info always holds the raw value string. Only TException is caught.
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
		// Logs in through loginService. Codes 0 to 4 parse value as JSON into info, and any other
		// code stores the raw string. Callers must therefore check that resultStatus is in 0..4
		// before treating info as a map. Any exception, including a parse error, returns null with
		// the stub discarded.
		String logFlag = getClassName() + ".accountLogin";
		// 请求中带有密码，不记录请求参数
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}", logIndex, logFlag, caller, cardNo, sn);

		RpcClientInfo<UserInfoLoginStub.Client> ci = null;
		ResBean result = new ResBean();

		try {
			ci = getServiceClient(logIndex, "loginService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
				return null;
			}

			ResStr res = ci.getClient().accountLogin(logIndex, caller, cardNo, sn, strJsonReq, null);
			// Five codes share the parsed branch. Adding a code here means the service must send
			// JSON for it, or every such reply ends in the exception path.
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

			this.rpcstubpool.returnResource(logIndex, "loginService", ci);

			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			this.rpcstubpool.returnBrokenResource(logIndex, "loginService", ci);
			return null;
		}
	}


   
    /**
     * Status handling matches accountLogin: codes 0 to 4 are parsed into info. strJsonReq is left
     * out of the log line, and the success log also leaves out value, so the parsed reply appears
     * only in the returned ResBean.
     */
    public ResBean mobileLogin(long logIndex, String caller,String cardNo,String sn,String strJsonReq) {
        String logFlag = getClassName() + ".mobileLogin";
        logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}",logIndex,logFlag,caller, cardNo,sn);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().mobileLogin(logIndex,caller,cardNo,sn,strJsonReq,null);
            
            // Example: res 4 with JSON text gives resultStatus 4 and a parsed info. res 5 gives
            // status 5 and the raw text.
            if (res.res == 0||res.res == 1 ||
            		res.res == 2 ||res.res == 3 ||
            		res.res == 4  ) {
            	result.setResultStatus(res.getRes());
            	result.setInfo(JSON.parseObject(res.getValue()));
            	logger.info("[lid:{}][{}] mobileLogin success! result:{}",logIndex,logFlag, res.res);
            } else {
            	result.setResultStatus(res.getRes());
            	result.setInfo(res.getValue());
            	logger.info("[lid:{}][{}] mobileLogin fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * Requests an auth code through loginService, whereas getMobileAuthCode uses registerService.
     * Only code 0 gets a parsed JSON info. The success log leaves out value.
     */
    public ResBean getAccreditAuthCode(long logIndex, String caller,String cardNo,String sn,String account ,String mobile) {
        String logFlag = getClassName() + ".getAccreditAuthCode";
        logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, account:{}, mobile:{}",logIndex,logFlag,caller, cardNo,sn,account,mobile);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().getAccreditAuthCode(logIndex,caller,cardNo,sn,account,mobile,null);
            if (res.res == 0) {
            	result.setResultStatus(0);
            	result.setInfo(JSON.parseObject(res.getValue()));
            	logger.info("[lid:{}][{}] getAccreditAuthCode success! result:{}",logIndex,logFlag, res.res);
            } else {
            	result.setResultStatus(res.getRes());
            	result.setInfo(res.getValue());
            	logger.info("[lid:{}][{}] getAccreditAuthCode fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * type is forwarded to the stub unchanged, and this client does not check its range. Code 0
     * parses the reply into info; other codes keep the raw text. Any exception returns null.
     */
    public ResBean getLoginOrResetPwdAuthCode(long logIndex, String caller,String cardNo,String sn,String mobile,int type) {
        String logFlag = getClassName() + ".getLoginOrResetPwdAuthCode";
        logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, mobile:{}, type:{}",logIndex,logFlag,caller, cardNo,sn,mobile,type);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().getLoginOrResetPwdAuthCode(logIndex,caller,cardNo,sn,mobile,type,null);
            if (res.res == 0) {
            	result.setResultStatus(0);
            	result.setInfo(JSON.parseObject(res.getValue()));
            	logger.info("[lid:{}][{}] getLoginOrResetPwdAuthCode success! result:{}",logIndex,logFlag, res.res);
            } else {
            	result.setResultStatus(res.getRes());
            	result.setInfo(res.getValue());
            	logger.info("[lid:{}][{}] getLoginOrResetPwdAuthCode fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * Forwards ticket and pnToken to loginService but leaves both out of the log line. The status
     * comes from res, and info always holds the raw value string. Only TException is caught.
     */
    public ResBean logout(long logIndex, String caller,String ticket,String account,int clientType,String pnToken,String cardNo) {
        String logFlag = getClassName() + ".logout";
        logger.info("[lid:{}][{}] caller:{}, account:{}, clientType:{}, cardNo:{}",logIndex,logFlag,caller, account,clientType,cardNo);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().logout(logIndex,caller,ticket,account,clientType,pnToken,cardNo,null);
            if (res.res == 0) {
            	result.setResultStatus(0);
            	logger.info("[lid:{}][{}] logout success! result:{}, value:{}",logIndex,logFlag, res.res,res.value);
            } else {
            	result.setResultStatus(res.getRes());
            	logger.info("[lid:{}][{}] logout fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            result.setInfo(res.getValue());
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (TException  e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * Runs the account-device check through loginService. The status comes from res and the raw
     * value is stored in info for every code. Any exception, not only TException, sends the stub
     * back as broken and returns null.
     */
    public ResBean checkAccountDevice(long logIndex, String caller,String cardNo,String sn,String account) {
        String logFlag = getClassName() + ".checkAccountDevice";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, account:{}", logIndex, logFlag, caller, cardNo, sn, account);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().checkAccountDevice(logIndex,caller,cardNo,sn,account,null);
            if (res.res == 0) {
            	result.setResultStatus(0);
            	logger.info("[lid:{}][{}] checkSmsAuthCode success! result:{}, value:{}",logIndex,logFlag, res.res,res.value);
            } else {
            	result.setResultStatus(res.getRes());
            	logger.info("[lid:{}][{}] checkSmsAuthCode fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            result.setInfo(res.getValue());
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * strJsonReq is left out of the log line. Code 0 parses the JSON reply into info; other codes
     * keep the raw text. Any exception returns null.
     */
    public ResBean checkSmsAuthCode(long logIndex, String caller,String cardNo,String sn,String strJsonReq) {
        String logFlag = getClassName() + ".checkSmsAuthCode";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}", logIndex, logFlag, caller, cardNo, sn);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().checkSmsAuthCode(logIndex,caller,cardNo,sn,strJsonReq,null);
            if (res.res == 0) {
            	result.setResultStatus(0);
            	result.setInfo(JSON.parseObject(res.getValue()));
            	logger.info("[lid:{}][{}] checkSmsAuthCode success! result:{}",logIndex,logFlag, res.res);
            } else {
            	result.setResultStatus(res.getRes());
            	result.setInfo(res.getValue());
            	logger.info("[lid:{}][{}] checkSmsAuthCode fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * The request JSON is left out of the log. Info always receives the raw value string. Only
     * TException is caught, so a runtime exception propagates to the caller.
     */
    public ResBean checkSmsResetPwd(long logIndex, String caller, String cardNo, String sn, String strJsonReq) {
        String logFlag = getClassName() + ".checkSmsResetPwd";
        logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}",logIndex,logFlag,caller, cardNo,sn);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().checkSmsResetPwd(logIndex,caller,cardNo,sn,strJsonReq,null);
            
            if (res.res == 0) {
            	result.setResultStatus(0);
            	logger.info("[lid:{}][{}] checkSmsResetPwd success! result:{}, value:{}",logIndex,logFlag, res.res,res.value);
            } else {
            	result.setResultStatus(res.getRes());
            	logger.info("[lid:{}][{}] checkSmsResetPwd fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            result.setInfo(res.getValue());
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (TException  e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * Same handling as checkSmsResetPwd, for the friend-mobile check on loginService: the status
     * is copied, the raw value goes into info, and the request is not logged.
     */
    public ResBean  checkFriendMobileResetPwd(long logIndex, String caller,String cardNo,String sn,String strJsonReq) {
        String logFlag = getClassName() + ".checkFriendMobileResetPwd";
        logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}",logIndex,logFlag,caller, cardNo,sn);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().checkFriendMobileResetPwd(logIndex,caller,cardNo,sn,strJsonReq,null);
            
            if (res.res == 0) {
            	result.setResultStatus(0);
            	logger.info("[lid:{}][{}] checkFriendMobileResetPwd success! result:{}, value:{}",logIndex,logFlag, res.res,res.value);
            } else {
            	result.setResultStatus(res.getRes());
            	logger.info("[lid:{}][{}] checkFriendMobileResetPwd fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            result.setInfo(res.getValue());
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (TException  e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * Codes 0 and 1 both parse value as JSON into info, and any other code keeps the text.
     * Exception is caught, so a non-JSON value with code 0 or 1 returns null.
     */
    public ResBean checkFriendMobile(long logIndex,String caller,String cardNo,String sn,String strJsonReq) {
        String logFlag = getClassName() + ".checkFriendMobile";
        logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}",logIndex,logFlag,caller, cardNo,sn);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().checkFriendMobile(logIndex,caller,cardNo,sn,strJsonReq,null);
            
            if (res.res == 0||res.res == 1  ) {
            	result.setResultStatus(res.getRes());
            	result.setInfo(JSON.parseObject(res.getValue()));
            	logger.info("[lid:{}][{}] checkFriendMobile success! result:{}",logIndex,logFlag, res.res);
            } else {
            	result.setResultStatus(res.getRes());
            	result.setInfo(res.getValue());
            	logger.info("[lid:{}][{}] checkFriendMobile fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * Only code 0 parses the reply into info. The request JSON is not logged. Any exception sends
     * the stub back as broken and returns null.
     */
    public ResBean createAuthorizeId(long logIndex, String caller,String cardNo,String sn,String strJsonReq) {
        String logFlag = getClassName() + ".createAuthorizeId";
        logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}",logIndex,logFlag,caller, cardNo,sn);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        ResBean  result = new ResBean();
        try {
            ci = getServiceClient(logIndex,"loginService");
            if (null == ci) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().createAuthorizeId(logIndex,caller,cardNo,sn,strJsonReq,null);
            if (res.res == 0) {
            	result.setResultStatus(0);
            	result.setInfo(JSON.parseObject(res.getValue()));
            	logger.info("[lid:{}][{}] createAuthorizeId success! result:{}",logIndex,logFlag, res.res);
            } else {
            	result.setResultStatus(res.getRes());
            	result.setInfo(res.getValue());
            	logger.info("[lid:{}][{}] createAuthorizeId fail! result:{}, value:{}",logIndex,logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
	
	/**
	 * Written as a failure test: any code other than 0 and 3 keeps the raw text, while 0 and 3
	 * parse value as JSON into info. The request JSON is logged in full here.
	 */
	public ResBean checkFriendAccreditDevice(long logIndex, String caller, String cardNo, String sn,String strJsonReq) {
		String logFlag = this.getClassName() + ".checkFriendAccreditDevice";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}",
				logIndex, logFlag, caller, cardNo, sn, strJsonReq);
		
		RpcClientInfo<UserInfoLoginStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "loginService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().checkFriendAccreditDevice(
					logIndex, caller, cardNo, sn, strJsonReq, null);
					// Example: res 3 with JSON text gives status 3 and a parsed info. res 1 gives
					// status 1 and the string.
					if((0 != res.res) && (3 != res.res)) {				
				result.setResultStatus((int)res.getRes());
				result.setInfo(res.getValue());
				logger.info("[lid:{}][{}] checkFriendAccreditDevice fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				result.setInfo(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] checkFriendAccreditDevice success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			rpcstubpool.returnResource(logIndex, "loginService", ci);
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "loginService", ci);
			return null;
		}
	}

	/**
	 * Info is the raw value for every code. Only TException is caught, so a runtime exception
	 * propagates to the caller without reaching the pool.
	 */
	public ResBean checkSmsAccreditDevice(long logIndex, String caller, String cardNo, String sn,String strJsonReq) {
		String logFlag = this.getClassName() + ".checkSmsAccreditDevice";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}",
				logIndex, logFlag, caller, cardNo, sn, strJsonReq);
		
		RpcClientInfo<UserInfoLoginStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "loginService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().checkSmsAccreditDevice(
					logIndex, caller, cardNo, sn, strJsonReq, null);
			if (res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] checkSmsAccreditDevice success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] checkSmsAccreditDevice fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "loginService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "loginService", ci);
			return null;
		}
	}	
	
	/**
	 * Goes to managerService and forwards ticket, account, mobile and type unchanged. The status
	 * is copied from res and info always holds the raw text.
	 */
	public ResBean getBindOrModifyMobileAuthCode(long logIndex, String caller, 
			String cardNo, String sn, String ticket, String account, String mobile, int type) {
		String logFlag = this.getClassName() + ".getBindOrModifyMobileAuthCode";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, ticket:{}, account:{}, mobile:{}, type:{}",
				logIndex, logFlag, caller, cardNo, sn, ticket, account, mobile, type);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().getBindOrModifyMobileAuthCode(
					logIndex, caller, cardNo, sn, ticket, account, mobile, type, null);
			if (res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] getBindOrModifyMobileAuthCode success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] getBindOrModifyMobileAuthCode fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());			
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}	

	/**
	 * The managerService overload of bindMobile. It adds ticket and account, and keeps the raw
	 * value in info for every code, unlike the registerService overload, which parses codes 0 and
	 * 1.
	 */
	public ResBean bindMobile(long logIndex, String caller, String cardNo, String sn,String ticket,
			String account, String strJsonReq) {
		String logFlag = this.getClassName() + ".bindMobile";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, ticket:{}, account:{}, strJsonReq:{}",
				logIndex, logFlag, caller, cardNo, sn, ticket, account, strJsonReq);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().bindMobile(
					logIndex, caller, cardNo, sn, ticket, account, strJsonReq, null);
			if (res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] bindMobile success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] bindMobile fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());			
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}
	
	/**
	 * The managerService overload of forceBindMobile. cardNo and sn are sent to the stub but left
	 * out of the log line.
	 */
	public ResBean forceBindMobile(long logIndex, String caller, String cardNo, String sn,String ticket,String account, String mobile) {
		String logFlag = this.getClassName() + ".forceBindMobile";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, mobile:{}",
				logIndex, logFlag, caller, ticket, account, mobile);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().forceBindMobile(logIndex,
					caller, cardNo, sn, ticket, account, mobile, null);
			if (res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] forceBindMobile success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] forceBindMobile fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());			
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}	
	
	/**
	 * ticket comes before cardNo in both this signature and the stub call. Keep the two orders in
	 * step when editing either one.
	 */
	public ResBean modifyMobile(long logIndex, String caller, String ticket,
			String cardNo, String account, String strJsonReq) {
		String logFlag = this.getClassName() + ".modifyMobile";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, cardNo:{}, account:{}, strJsonReq:{}",
				logIndex, logFlag, caller, ticket, cardNo, account, strJsonReq);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().modifyMobile(logIndex,
					caller, ticket, cardNo, account, strJsonReq, null);
			if (res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] modifyMobile success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] modifyMobile fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());		
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}
	
	/**
	 * Compares against ReturnValues.SUCCESS and stores that constant as the status, instead of the
	 * literal 0 used by most methods here. Info holds the raw value.
	 */
	public ResBean atompModifyMobile(long logIndex, String caller,
			String account, String mobile) {
		String logFlag = this.getClassName() + ".atompModifyMobile";
		logger.info("[lid:{}][{}] caller:{},account:{}, mobile:{}",
				logIndex, logFlag, caller, account, mobile);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().atompModifyMobile(logIndex,
					caller, account, mobile, null);
			if (res.res == ReturnValues.SUCCESS) {
				result.setResultStatus(ReturnValues.SUCCESS);
				logger.info("[lid:{}][{}] atompModifyMobile success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] atompModifyMobile fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());		
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}
	
	/**
	 * Sends account and request JSON to managerService without ticket or card data. The raw value
	 * goes into info whatever the code.
	 */
	public ResBean atompAccreditDevice(long logIndex, String caller,
			String account, String strJsonReq) {
		String logFlag = this.getClassName() + ".atompAccreditDevice";
		logger.info("[lid:{}][{}] caller:{},account:{}, strJsonReq:{}",
				logIndex, logFlag, caller, account, strJsonReq);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().atompAccreditDevice(logIndex,
					caller, account, strJsonReq, null);
			if (res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] atompAccreditDevice success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] atompAccreditDevice fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());		
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * The ticket-based variant of customizeAccount, on managerService. Its log tag is
	 * ".customizeAccount", the same tag the registerService method uses, while the message text
	 * says customizeAccountTicket.
	 */
	public ResBean customizeAccountTicket(long logIndex, String caller,
			String ticket, String account, String customizeAccount) {
		String logFlag = this.getClassName() + ".customizeAccount";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, customizeAccount:{}",
				logIndex, logFlag, caller, ticket, account, customizeAccount);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().customizeAccount(logIndex,
					caller, ticket, account, customizeAccount, null);
			if (res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] customizeAccountTicket success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] customizeAccountTicket fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());		
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}
	
	/**
	 * Sends ticket, account and mobile to managerService. The status is copied and the raw value
	 * stored in info. Only TException is caught.
	 */
	public ResBean unBindMobile(long logIndex, String caller,
			String ticket, String account, String mobile) {
		String logFlag = this.getClassName() + ".unBindMobile";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, mobile:{}",
				logIndex, logFlag, caller, ticket, account, mobile);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().unBindMobile(logIndex,
					caller, ticket, account, mobile, null);
			if (res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] unBindMobile success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] unBindMobile fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			result.setInfo(res.getValue());		
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	
	

	/**
	 * @Title: unBindDeviceImei
	 * @Description: TODO(解除设备绑定)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param account
	 * @param @param imei
	 * @param @param cardNao
	 * @param @return    设定文件
	 * @return ResBean    返回类型
	 */
	public ResBean unBindDeviceImei(long logIndex,String caller,String cardNao,String account,String sn,String imei){
		// The arguments are reordered for the stub: this method takes account before sn and imei,
		// but the stub receives sn, imei and then account. Keep this mapping in mind when changing
		// either signature.
		String logFlag = getClassName() + ".unBindDeviceImei";
		logger.info("[lid:{}][{}] caller:{}, cardNao:{}, account:{}, imei:{}", logIndex, logFlag, caller,cardNao,account,imei);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			// The explicit type witness fixes T directly. Inference from the assignment would give
			// the same stub type.
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().unBindDeviceImei(logIndex, caller, cardNao, sn,imei,account, null);
			if(res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] unBindDeviceImei success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] unBindDeviceImei fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Title: modifyPassword
	 * @Description: TODO(修改账户密码)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param ticket
	 * @param @param account
	 * @param @param passwd
	 * @param @return    设定文件
	 * @return ResBean    返回类型
	 */
	public ResBean modifyPassword(long logIndex,String caller,String ticket,String account,String passwd){
		// passwd is sent to managerService but left out of the log line. The status is copied and
		// the raw value stored in info.
		String logFlag = getClassName() + ".modifyPassword";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}", logIndex, logFlag, caller,ticket,account);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().modifyPassword(logIndex, caller, ticket, account, passwd, null);
			if(res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] modifyPassword success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] modifyPassword fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Title: resetPassword
	 * @Description: TODO(密码重置)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param account
	 * @param @param passwd
	 * @param @return    设定文件
	 * @return ResBean    返回类型
	 */
	public ResBean resetPassword(long logIndex,String caller,String account,String passwd){
		// Takes no ticket, only caller, account and passwd. passwd is not logged. Same status and
		// info handling as modifyPassword.
		String logFlag = getClassName() + ".resetPassword";
		logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex, logFlag, caller,account);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().resetPassword(logIndex, caller, account, passwd, null);
			if(res.res == 0){
				result.setResultStatus(0);
			    logger.info("[lid:{}][{}] resetPassword success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
			    logger.info("[lid:{}][{}] resetPassword fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Title: checkPasswd
	 * @Description: TODO(验证账户密码)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param ticket 当前用户自己的账户ticket用于权限验证
	 * @param @param account
	 * @param @param passwd
	 * @param @return    设定文件
	 * @return ResBean    返回类型
	 */
	public ResBean checkPasswd(long logIndex,String caller,String ticket,String account,String passwd){
		// The password is checked remotely and never logged here. The outcome is only in
		// resultStatus and the raw info text, with code 0 as the match.
		String logFlag = getClassName() + ".checkPasswd";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}", logIndex, logFlag, caller,ticket,account);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().checkPasswd(logIndex, caller, ticket, account, passwd, null);
			if(res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] checkPasswd success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] checkPasswd fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result; 
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Title: checkDeviceImei
	 * @Description: 验证设备信息
	 * @param @param logIndex
	 * @param @param caller 当前用户jID@PN
	 * @param @param account --当前alias
	 * @param @param imei
	 * @param @return
	 * @return ResBean    返回类型
	 */
	public ResBean checkDeviceImei(long logIndex,String caller,String account,String cardNo,String sn,String imei){
		// Goes to loginService, while unBindDeviceImei uses managerService. It reorders the
		// arguments the same way: this method's order account, cardNo, sn, imei becomes the stub
		// order cardNo, sn, imei, account.
		String logFlag = getClassName() + ".checkDeviceImei";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, account:{}, imei:{}", logIndex, logFlag, caller,cardNo,account,imei);
		RpcClientInfo<UserInfoLoginStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.<UserInfoLoginStub.Client>getServiceClient(logIndex,"loginService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().checkDeviceImei(logIndex, caller, cardNo, sn,imei,account, null);
			if(res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] checkDeviceImei success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] checkDeviceImei fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "loginService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "loginService", ci);
			return null;
		}
	}

	/**
	 * @Title: modifyNickName
	 * @Description: TODO(修改账户昵称)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param account
	 * @param @param nickName
	 * @param @return    设定文件
	 * @return Result<Map<String,Object>>    返回类型
	 */
	public Result<Map<String, Object>> modifyNickName(long logIndex,String caller,String ticket,String account,String nickName){
		// Returns a Result with a Map value instead of a ResBean. Code 0 stores the parsed JSON
		// object as the value; any other code stores null, so the service's failure text appears
		// only in the log.
		String logFlag = getClassName() + ".modifyNickName";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, nickName:{}", logIndex, logFlag,caller,ticket,account,nickName);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<Map<String, Object>> result = new Result<Map<String, Object>>();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().modifyNickName(logIndex, caller, ticket, account, nickName, null);
			if(res.res == 0){
				result.setResultStatus(res.res);
				// JSONObject implements Map<String, Object>, so the parsed object fits the
				// Result's declared type directly.
				result.setValue(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] modifyNickName success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.res);
				result.setValue(null);
				logger.info("[lid:{}][{}] modifyNickName fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result; 
		} catch (Exception e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Title: queryDevices
	 * @Description: TODO(查询设备列表)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param ticket 当前用户自己的账户ticket用于权限验证
	 * @param @param account
	 * @param @return    设定文件
	 * @return Result<List<Devices>>    返回类型
	 */
	public Result<List<Devices>> queryDevices(long logIndex,String caller,String ticket,String account){
		// Unpacks a two-level JSON reply: value is an object whose "result" entry is an array of
		// JSON strings, each parsed into Devices. Example: value {"result":["{..}","{..}"]} yields
		// a list of two Devices. A failure code sets the value to null. A missing "result" key or
		// non-string entries throw, take the broken-stub path and return null.
		String logFlag = getClassName() + ".queryDevices";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}", logIndex,logFlag, caller,ticket,account);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		List<Devices> devices = new ArrayList<Devices>();
		Result<List<Devices>> result = new Result<List<Devices>>();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().queryDevices(logIndex, caller, ticket, account, null);
			if(res.res == 0){
				result.setResultStatus(0);
				JSONObject jsonObject = JSONObject.parseObject(res.getValue());
				// getObject does not check the element type. Each element is cast to String only
				// when get(i) is passed to the parser.
				List<String> objs = jsonObject.getObject("result", List.class);
				for (int i = 0; i < objs.size(); i++) {
					logger.debug(i + ": " + objs.get(i));
					devices.add(JSON.parseObject(objs.get(i),Devices.class));
				}
				result.setValue(devices);
				// result.getValue() here is the list built above, so size() reports how many
				// devices were parsed.
				logger.info("[lid:{}][{}] queryDevices success! result:{}, valueSize:{}",logIndex, logFlag,result.getResultStatus(),result.getValue().size());
			}else{
				result.setResultStatus(res.getRes());
				result.setValue(null);
				logger.info("[lid:{}][{}] queryDevices fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result;
		} catch (Exception e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}
	
	/**
	 * @Title: relieveDevice
	 * @Description: TODO(锁定设备)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param ticket
	 * @param @param account
	 * @param @param strJsonReq 参数列表例如{"id":111,"snLock":false,"accLock":false}
	 * @param @param currentCardNo
	 * @param @param cardNo
	 * @param @return    设定文件
	 * @return ResBean    返回类型
	 */
	public ResBean relieveDevice(long logIndex,String caller,String ticket,String account,String strJsonReq,String currentCardNo,String cardNo){
		// The ResBean overload of relieveDevice on managerService. The five-argument boolean
		// overload further down goes to externalService. Both currentCardNo and cardNo are
		// forwarded in that order.
		String logFlag = getClassName() + ".relieveDevice";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, strJsonReq:{}, currentCardNo:{}, cardNo:{}", logIndex, logFlag, caller,ticket,account,strJsonReq,currentCardNo,cardNo);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().relieveDevice(logIndex, caller, ticket, account, strJsonReq, currentCardNo,cardNo,null);
			if(res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] relieveDevice success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] relieveDevice fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Title: pnNotice
	 * @Description: TODO(PN告警)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param ticket
	 * @param @param strJsonReq
	 * @param @return    设定文件
	 * @return ResBean    返回类型
	 */
	public ResBean pnNotice(long logIndex,String caller,String ticket,String strJsonReq){
		// Takes no account parameter; only ticket and request JSON are sent. The status is copied
		// and the raw value stored in info.
		String logFlag = getClassName() + ".pnNotice";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, strJsonReq:{}", logIndex, logFlag, caller,ticket,strJsonReq);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().pnNotice(logIndex, caller, ticket, strJsonReq, null);
			if(res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] pnNotice success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] pnNotice fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Title: modifyDeviceName
	 * @Description: TODO(修改设备名字)
	 * @param @param logIndex
	 * @param @param caller
	 * @param @param ticket
	 * @param @param account
	 * @param @param strJsonReq
	 * @param @return    设定文件
	 * @return ResBean    返回类型
	 */
	public ResBean modifyDeviceName(long logIndex,String caller,String ticket,String account,String strJsonReq){
		// Sends the request JSON with ticket and account to managerService. Info holds the raw
		// reply whatever the code.
		String logFlag = getClassName() + ".modifyDeviceName";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, strJsonReq:{}", logIndex, logFlag, caller,ticket,account,strJsonReq);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			ResStr res = ci.getClient().modifyDeviceName(logIndex, caller, ticket, account, strJsonReq, null);
			if(res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] modifyDeviceName success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] modifyDeviceName fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			result.setInfo(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}


	/**
	 * The ticket is replaced by "***" in the log line, while the real ticket is sent to the stub.
	 * The arguments are passed to SLF4J as an explicit Object array, which it handles like
	 * varargs. result is returned after the try, so that line is reached only when neither early
	 * return fires.
	 */
	public ResBean getAuthorizeInfo(long logIndex, String caller, String ticket, String account,
			String cardNo, String authorizeId) {
		String logFlag = getClassName() + ".getAuthorizeInfo";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, cardNo:{}, authorizeId:{}",
				new Object[] { logIndex, logFlag, caller, "***", account, cardNo, authorizeId });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().getAuthorizeInfo(logIndex, caller, ticket, account, cardNo, authorizeId, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] getAuthorizeInfo success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] getAuthorizeInfo fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			// Set for both outcomes, so info always carries the service's text.
			result.setInfo(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * The ticket is masked in the log as in getAuthorizeInfo. The request JSON is logged and sent
	 * as-is, and info receives the raw value.
	 */
	public ResBean accreditDevice(long logIndex, String caller, String ticket, String account,
			String strJsonReq) {
		String logFlag = getClassName() + ".accreditDevice";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, strJsonReq:{}", new Object[] { logIndex, logFlag,
				caller, "***", account, strJsonReq });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().accreditDevice(logIndex, caller, ticket, account, strJsonReq, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] accreditDevice success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] accreditDevice fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			result.setInfo(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * Returns Result<String>: the value holds the raw service text for success and failure alike.
	 * identify is forwarded as a long. Exception is caught, so any runtime error also discards the
	 * stub and returns null.
	 */
	public Result<String> getAccountInfo(long logIndex, String caller, String ticket, String account,
			long identify) {
		String logFlag = getClassName() + ".getAccountInfo";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, identify:{}", new Object[] { logIndex, logFlag,
				caller, "***", account, Long.valueOf(identify) });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().getAccountInfo(logIndex, caller, ticket, account, identify, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] getAccountInfo success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, result.getResultStatus(), result.getValue() });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] getAccountInfo fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, result.getResultStatus(), res.getValue() });
			}
			// Assigned after the branch for every code, so callers read the status to tell a reply
			// from an error text.
			result.setValue(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * ext goes into the stub's last slot, where most calls here pass null. The ticket is masked in
	 * the log and ext is not logged.
	 */
	public Result<String> queryAccount(long logIndex, String caller, String ticket, String condition,
			String ext) {
		String logFlag = getClassName() + ".queryAccount";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, condition:{}", new Object[] { logIndex, logFlag, caller,
				"***", condition });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient()
					.queryAccount(logIndex, caller, ticket, condition, ext);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] queryAccount success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, result.getResultStatus(), result.getValue() });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] queryAccount fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			result.setValue(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * The condition list is forwarded as-is and logged whole. The value is the raw reply text for
	 * every code. Only TException is caught.
	 */
	public Result<String> queryAccountsBatch(long logIndex, String caller, String ticket, List<String> condition) {
		String logFlag = getClassName() + ".queryAccountsBatch";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, condition:{}", new Object[] { logIndex, logFlag, caller,
				"***", condition });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().queryAccountsBatch(logIndex, caller, ticket, condition, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] queryAccountsBatch success! result:{}",
						new Object[] { logIndex, logFlag, res.res });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] queryAccountsBatch fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			result.setValue(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * lastUpdateId and batchSize are forwarded unchanged; this client does no range check on them.
	 * The value holds the raw reply, and any exception returns null.
	 */
	public Result<String> queryAccountsIncrement(long logIndex, String caller, String ticket, String account, long lastUpdateId, int batchSize) {
		String logFlag = getClassName() + ".queryAccountsIncrement";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, lastUpdateId:{}, batchSize:{}", new Object[] { logIndex, logFlag, caller,
				"***", account, lastUpdateId, batchSize });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().queryAccountsIncrement(logIndex, caller, ticket, account, lastUpdateId, batchSize, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] queryAccountsIncrement success! result:{}",
						new Object[] { logIndex, logFlag, result.getResultStatus() });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] queryAccountsIncrement fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			result.setValue(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}
	
	/**
	 * The ticket is masked in the log. The request JSON is sent and logged, and info receives the
	 * raw value for every code.
	 */
	public ResBean modifyAvatar(long logIndex, String caller, String ticket, String account,
			String strJsonReq) {
		String logFlag = getClassName() + ".modifyAvatar";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, strJsonReq:{}", new Object[] { logIndex, logFlag,
				caller, "***", account, strJsonReq });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().modifyAvatar(logIndex, caller, ticket, account, strJsonReq, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] modifyAvatar success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] modifyAvatar fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			result.setInfo(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * The value is the raw reply text whatever the code. Only TException is caught.
	 */
	public Result<String> getOnlineNotice(long logIndex, String caller, String ticket, String account) {
		String logFlag = getClassName() + ".getOnlineNotice";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}", new Object[] {logIndex, logFlag, caller,
				"***", account });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().getOnlineNotice(logIndex, caller, ticket, account, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] getOnlineNotice success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, result.getResultStatus(), result.getValue() });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] getOnlineNotice fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			result.setValue(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}
	
	/**
	 * clientType is forwarded as an int unchanged. The value holds the raw reply, and the status
	 * is copied from res.
	 */
	public Result<String> getForceOnfflineMsg(long logIndex, String caller, String cardNo, String sn,
			String account, int clientType) {
		String logFlag = getClassName() + ".getForceOnfflineMsg";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, account:{}, clientType:{}", new Object[] {logIndex, logFlag, caller,
				cardNo, sn, account, clientType });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().getForceOnfflineMsg(logIndex, caller, cardNo, sn, account, clientType, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] getForceOnfflineMsg success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, result.getResultStatus(), result.getValue() });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] getForceOnfflineMsg fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			result.setValue(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * Same handling as getForceOnfflineMsg without clientType: the raw value and the copied status
	 * are returned in a Result.
	 */
	public Result<String> getUnBindDeviceMsg(long logIndex, String caller, String cardNo, String sn,
			String account) {
		String logFlag = getClassName() + ".getUnBindDeviceMsg";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, account:{}", new Object[] {logIndex, logFlag, caller,
				cardNo, sn, account });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			ResStr res = ci.getClient().getUnBindDeviceMsg(logIndex, caller, cardNo, sn, account, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] getUnBindDeviceMsg success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, result.getResultStatus(), result.getValue() });
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] getUnBindDeviceMsg fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			result.setValue(res.getValue());
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * @Description : 获取推送到外部应用的消息通知
	 **/
	public Result<String> getPushMsg(long logIndex, String caller, String account, String cardNo, String msgType) {
		// account is passed before cardNo, matching the stub's order. The value is the raw reply
		// text for every code.
		String logFlag = getClassName() + ".getPushMsg";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, account:{}, msgType:{}, ", logIndex, logFlag, caller, cardNo,
				account, msgType);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResStr res = ci.getClient().getPushMsg(logIndex, caller, account, cardNo, msgType, null);
			if ((res.res == 0)) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] getPushMsg success! result:{}, value:{}", logIndex, logFlag,
						result.getResultStatus(), result.getValue());
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] getPushMsg fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			result.setValue(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Description : 判断是否有权限操作此用户的信息
	 * @param caller
	 * @param cardNo
	 * @param sn
	 * @return 0: 无此账户
	 *         1：非adai账户，证件号作为登录账户，则也无权限
	 *         2：企业账户，有权限
	 *         3：非企业账户，所属企业匹配成功，有权限
	 *         4: 被标记删除，且未存续到期，可撤销删除
	 *         17：所属企业匹配失败，无权限
	 *         负：非法请求或异常原因
	 * @return Result<String>
	 **/
	public Result<String> JudgeAccount(long logIndex, String caller, String cardNo, String sn) {
		// The documented codes pass through resultStatus unchanged. Only 0 is logged as success,
		// so codes 2 and 3, which the description marks as permitted, arrive through the else
		// branch with their own status. The value is set from res for every code.
		String logFlag = getClassName() + ".JudgeAccount";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}", logIndex, logFlag, caller, cardNo, sn);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResStr res = ci.getClient().JudgeAccount(logIndex, caller, cardNo, sn, null);
			if ((res.res == 0)) {
				result.setResultStatus(0);
				result.setValue(res.getValue());
				logger.info("[lid:{}][{}] JudgeAccount success! result:{}, value:{}", logIndex, logFlag,
						result.getResultStatus(), result.getValue());
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] JudgeAccount fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}
			result.setValue(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Description : 判断， 企业的信息是否完善，第一次绑定个人账户前，必须完善才能绑定历史遗留企业账户。
	 *              对于调用接口为企业注册接口、用户注册接口及不支持接口，则直接查询填写初始化的信息即可，而修改或完善信息以及管理员审核失败
	 *              的接口则直接返回True。
	 * @param caller
	 * @param cardNo
	 * @param sn
	 * @return 0:用户不存在，企业未完善
	 *         1:用户不存在，企业已完善
	 *         2:用户存在未绑定adai帐号，企业未完善
	 *         3:用户存在未绑定adai帐号，企业已完善
	 *         4:用户存在已绑定adai帐号且为个人账户，不需要判断
	 *         负：非法请求或异常原因
	 * @return ResBean
	 **/
	public ResBean JudgeComplete(long logIndex, String caller, String cardNo, String sn, String strJsonReq) {
		// Codes 0 to 4 count as answered. A non-null value is parsed as JSON, so for those codes
		// info is a JSONObject or null. Any other code leaves the raw string in info. Exception is
		// caught, so a parse error returns null.
		String logFlag = getClassName() + ".JudgeComplete";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}", logIndex, logFlag, caller, cardNo, sn,
				strJsonReq);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResStr res = ci.getClient().JudgeComplete(logIndex, caller, cardNo, sn, strJsonReq, null);
			if ((res.res == 0 || res.res == 1
					|| res.res == 2
					|| res.res == 3
					|| res.res == 4)) {
				result.setResultStatus(res.res);
				// Keeps a reply with no value away from the parser, so codes 0 to 4 may come back
				// without a body.
				if (res.getValue() != null) {
					result.setInfo(JSON.parseObject(res.getValue()));
				} else {
					result.setInfo(res.getValue());
				}
				logger.info("[lid:{}][{}] JudgeComplete success! result:{}, value:{}", logIndex, logFlag,
						result.getResultStatus(), result.getInfo());
			} else {
				result.setResultStatus(res.getRes());
				result.setInfo(res.getValue());
				logger.info("[lid:{}][{}] JudgeComplete fail! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			}
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Description : 刷新Ticket
	 * @param caller
	 * @param ticket
	 *            有效期内旧ticket
	 * @param account
	 *            账户信息
	 * @param strJsonReq
	 * @return Result<String>，value为新的ticket
	 **/
	public Result<String> refreshTicket(long logIndex, String caller, String ticket, String account, String strJsonReq) {
		// Calls the stub's RefreshTicket. The value is set for both outcomes, so on failure it
		// carries the service's text rather than a ticket; check resultStatus before using it.
		String logFlag = getClassName() + ".refreshTicket";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, strJsonReq:{}", logIndex, logFlag, caller, ticket,
				account, strJsonReq);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResStr res = ci.getClient().RefreshTicket(logIndex, caller, ticket, account, strJsonReq, null);
			if (res.res == 0) {
				result.setResultStatus(res.res);
				logger.info("[lid:{}][{}] refreshTicket success! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			} else {
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] refreshTicket fail! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			}
			result.setValue(res.getValue());
			rpcstubpool.returnResource(logIndex, "managerService", ci);
			return result;
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
	}

	/**
	 * @Description : 查询服务账户在线设备
	 * @param logIndex
	 * @param caller
	 * @param accounts
	 * @param topic
	 * @return List<String>
	 **/
	public List<String> queryOnlinePnToken(long logIndex, String caller, List<String> accounts, String topic) {
		// Returns the bare list from externalService with no status. A failure code still returns
		// whatever list the reply holds, so null from this method means only that no stub was
		// obtained or a TException occurred. A success reply must carry a list, because its log
		// line calls size().
		String logFlag = getClassName() + ".queryOnlinePnToken";
		logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		try {
			ci = getServiceClient(logIndex, "externalService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResListStr res = ci.getClient().queryOnlinePnToken(logIndex, caller, accounts, topic, null);
			if (res.res == ReturnValues.SUCCESS) {
				logger.info("[lid:{}][{}] queryOnlinePnToken success! result:{}, valueSize:{}", logIndex, logFlag,
						res.res, res.value.size());
			} else {
				logger.info("[lid:{}][{}] queryOnlinePnToken fail! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			}
			rpcstubpool.returnResource(logIndex, "externalService", ci);
			return res.getValue();
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
			return null;
		}
	}

	/**
	 * @Description :查询服务在线设备
	 * @param logIndex
	 * @param caller
	 * @param accounts
	 * @return Map<String, List<Map<String, Object>>>
	 **/
	public Map<String, List<Map<String, Object>>> queryOnlineDevice(long logIndex, String caller,
			List<String> accounts) {
		// Converts a map of account to JSON strings into a map of account to parsed maps. On a
		// failure code the map stays empty, so an empty map means either failure or no entries,
		// while null means no stub or an exception.
		String logFlag = getClassName() + ".queryOnlineDevice";
		logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();
		try {
			ci = getServiceClient(logIndex, "externalService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResMapStrList res = ci.getClient().queryOnlineDevice(logIndex, caller, accounts, null);
			if (res.res == ReturnValues.SUCCESS) {
				Map<String, List<String>> devices = res.getValue();
				List<Map<String, Object>> value = null;
				for (Map.Entry<String, List<String>> entry : devices.entrySet()) {
					// A new list for each key keeps accounts from sharing one list.
					value = new ArrayList<Map<String, Object>>();
					for (String str : entry.getValue()) {
						value.add(JSON.parseObject(str));
						// Logs the entry's whole list once for each element, so debug output grows
						// with the square of the list length.
						logger.debug("key :{}, value: {}", entry.getKey(), entry.getValue());
					}
					result.put(entry.getKey(), value);
				}
				logger.info("[lid:{}][{}] queryOnlineDevicesForGroup success!", logIndex, logFlag);
				logger.debug("[lid:{}][{}]result:{}, value:{}", logIndex, logFlag, res.res, res.getValue());
			} else {
				logger.info("[lid:{}][{}] queryOnlineDevicesForGroup fail! ", logIndex, logFlag);
				logger.debug("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.getValue());
			}
			rpcstubpool.returnResource(logIndex, "externalService", ci);
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
			return null;
		}
	}

	/**
	 * @Description :查询服务成员在线设备
	 * @param logIndex
	 * @param caller
	 * @param accounts
	 * @return List<String>
	 **/
	public List<String> queryOnlineDevicesForGroup(long logIndex, String caller, List<String> accounts) {
		// Returns the reply's list whatever the code. The status and list are logged only at debug
		// level beyond a one-line info message.
		String logFlag = getClassName() + ".queryOnlineDevicesForGroup";
		logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		try {
			ci = getServiceClient(logIndex, "externalService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResListStr res = ci.getClient().queryOnlineDevicesForGroup(logIndex, caller, accounts, null);
			if (res.res == ReturnValues.SUCCESS) {
				logger.info("[lid:{}][{}] queryOnlineDevicesForGroup success!", logIndex, logFlag);
				logger.debug("[lid:{}][{}]result:{}, value:{}", logIndex, logFlag, res.res, res.getValue());
			} else {
				logger.info("[lid:{}][{}] queryOnlineDevicesForGroup fail! ", logIndex, logFlag);
				logger.debug("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.getValue());
			}
			rpcstubpool.returnResource(logIndex, "externalService", ci);
			return res.getValue();
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
			return null;
		}
	}

	/**
	 * @Description : 查询在线状态
	 * @param logIndex
	 * @param caller
	 * @param accounts
	 * @return Map<String, List<Map<String, Object>>>
	 **/
	public Map<String, List<Map<String, Object>>> queryOnlineStatus(long logIndex, String caller,
			List<String> accounts) {
		// The same conversion as queryOnlineDevice, without per-element debug logging. Any
		// exception, including a parse error in one entry, discards the partly built map and
		// returns null.
		String logFlag = getClassName() + ".queryOnlineStatus";
		logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();
		try {
			ci = getServiceClient(logIndex, "externalService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResMapStrList res = ci.getClient().queryOnlineStatus(logIndex, caller, accounts, null);
			if (res.res == ReturnValues.SUCCESS) {
				Map<String, List<String>> devices = res.getValue();
				List<Map<String, Object>> value = null;
				for (Map.Entry<String, List<String>> entry : devices.entrySet()) {
					value = new ArrayList<Map<String, Object>>();
					for (String str : entry.getValue()) {
						value.add(JSON.parseObject(str));
					}
					result.put(entry.getKey(), value);
				}
				logger.info("[lid:{}][{}] queryOnlineStatus success! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			} else {
				logger.info("[lid:{}][{}] queryOnlineStatus fail! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			}
			rpcstubpool.returnResource(logIndex, "externalService", ci);
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
			return null;
		}
	}

	/**
	 * @Description : 按证件号查询授权信息
	 * @param logIndex
	 * @param caller
	 * @param cardNos
	 * @return Map<String, List<Map<String, Object>>>
	 **/
	public Map<String, List<Map<String, Object>>> queryAccreditionByCardno(long logIndex, String caller,
			List<String> cardNos) {
		// Keyed by card number rather than account, with the same conversion of JSON strings into
		// maps and an empty map on a failure code.
		String logFlag = getClassName() + ".queryAccreditionByCardno";
		logger.info("[lid:{}][{}] caller:{}, cardNos:{}", logIndex, logFlag, caller, cardNos);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		Map<String, List<Map<String, Object>>> result = new HashMap<String, List<Map<String, Object>>>();
        try {
        	ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
            	logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
            	return null;
            }
            ResMapStrList res = ci.getClient().queryAccreditionByCardno(logIndex, caller, cardNos, null);
            if (res.res == ReturnValues.SUCCESS) {
            	Map<String, List<String>> devices = res.getValue();
				List<Map<String, Object>> value = null;
            	for (Map.Entry<String, List<String>> entry: devices.entrySet()) {
					value = new ArrayList<Map<String, Object>>();
					for (String str: entry.getValue()) {
						value.add(JSON.parseObject(str));
					}
					result.put(entry.getKey(), value);
				}
            	logger.info("[lid:{}][{}] queryAccreditionByCardno success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            } else {
            	logger.info("[lid:{}][{}] queryAccreditionByCardno fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return result;
        } catch (Exception e) {
        	logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
        	return null;
        }
	}

	/**
	 * @Description : 判断账户是否存在
	 * @param logIndex
	 * @param caller
	 * @param accounts
	 * @return List<String>
	 **/
	public List<String> checkAccountExist(long logIndex, String caller, List<String> accounts) {
		// Returns the reply's list whatever the code. Only TException is caught, and the status
		// appears only in the log.
		String logFlag = getClassName() + ".checkAccountExist";
		logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);

		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		try {
			ci = getServiceClient(logIndex, "externalService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				return null;
			}
			ResListStr res = ci.getClient().checkAccountExist(logIndex, caller, accounts, null);
			if (res.res == ReturnValues.SUCCESS) {
				logger.info("[lid:{}][{}] checkAccountExist success! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			} else {
				logger.info("[lid:{}][{}] checkAccountExist fail! result:{}, value:{}", logIndex, logFlag, res.res,
						res.value);
			}
			rpcstubpool.returnResource(logIndex, "externalService", ci);
			return res.getValue();
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
			return null;
		} 
	}

    //--------------------------------------------------------------------------
    //-- rpc operation
    //--------------------------------------------------------------------------

    /**
     * 解除设备绑定
     *
     * @param logIndex 请求流水
     * @param caller 调用方
     * @param account 账号
     * @param cardNo 卡号
     * @param sysId 系统ID
     * @return 解绑结果，失败或异常时为false
     */
    public boolean relieveDevice(long logIndex, String caller, String account, String cardNo, String sysId){
        // Returns the service's boolean value whatever the code. It falls back to false only when
        // no stub was obtained or a TException occurred, so false cannot tell a refusal from a
        // transport error.
        String logFlag = this.getClassName() + ".relieveDevice";

        logger.info("[lid:{}][{}] caller:{}, account:{}, cardNo{}, sysId{}", logIndex, logFlag, caller, account, cardNo, sysId);
        boolean rtn = false;
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try{
            //1. get the rpc client
            ci = this.getServiceClient(logIndex, "externalService");
            if(ci == null){
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return rtn;
            }

            //2. operate the rpc
            ResBool res = ci.getClient().relieveDevice(logIndex, caller, account, cardNo, sysId, null);
            if(res.res == ReturnValues.SUCCESS){
                logger.info("[lid:{}][{}] relieveDevice success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }else{
                logger.info("[lid:{}][{}] relieveDevice fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            // res is the reply object held locally, so reading it after the stub has been returned
            // does not touch the stub.
            rtn = res.value;
        }catch(TException e){
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
        }
        return rtn;
    }
    
    /**
     * 批量注册账号/id
     * @param logIndex 日志流水号 long
     * @param caller 调用方 String
     * @param accounts 待注册账号列表
     * @return 注册结果
     */
    public List<RegisterResult> registerAccounts(long logIndex, String caller, List<Account> accounts){
        // Success converts the reply list; a failure code leaves the initial empty list. Example:
        // success with two RegResult entries gives two RegisterResult objects, success with an
        // empty list gives null through convertRegisters, a failure code gives an empty list, and
        // no stub or a TException gives null.
        String logFlag = this.getClassName() + ".registerAccounts";

        logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        List<RegisterResult> result = new ArrayList<RegisterResult>();
        try{
            //1. get the rpc client
            ci = this.getServiceClient(logIndex, "externalService");
            if(ci == null){
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            //2. operate the rpc
            ResRegisterResult res = ci.getClient().registerAccounts(logIndex, caller, accounts, null);

            if(res.res == ReturnValues.SUCCESS){
                result = convertRegisters(res.getValue());
                logger.info("[lid:{}][{}] registerAccounts success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }else{
                logger.info("[lid:{}][{}] registerAccounts fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
        }catch(TException e){
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
        return result;
    }
    
    /** 
     * 转换对象
     * @param res 返回的注册结果
     * @return 注册结果，输入为空时为null
     */
    private List<RegisterResult> convertRegisters(List<RegResult> res){
        // Copies account and identify from each item into a new RegisterResult, keeping the order.
        // Null or empty input returns null rather than an empty list. Since size() is never
        // negative, the 0>=size test matches only size zero.
        if(null==res || 0>=res.size()){
            return null;
        }
    List<RegisterResult> result = new ArrayList<RegisterResult>();
    RegisterResult tmp = null;
    for(RegResult item:res){
        tmp = new RegisterResult();
        tmp.setAccount(item.getAccount());
        tmp.setIdentify(item.getIdentify());
        result.add(tmp);
    }
    return result;
    }

    /**
     * 获取用户数字帐号
     * @param logIndex
     * @param caller
     * @param account
     * @return
     *    digitaccount 数字帐号
     *    status 状态
     */
    public Map<String, Object> fetchMyDigitalAccount(long logIndex, String caller, String account) {
        // On success keeps only the digitaccount and status entries of the parsed reply; a missing
        // key puts null under that name. A failure code returns an empty map. No stub, or any
        // exception including a parse error, returns null.
        String logFlag = this.getClassName() + ".fetchMyDigitalAccount";

        logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex, logFlag, caller, account);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        Map<String, Object> result = new HashMap<String, Object>();
        try{
            //1. get the rpc client
            ci = this.getServiceClient(logIndex, "externalService");
            if(ci == null){
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }

            //2. operate the rpc
            ResStr res = ci.getClient().fetchMyDigitalAccount(logIndex, caller, account, null);
            if(res.res == ReturnValues.SUCCESS){
                JSONObject resp = JSONObject.parseObject(res.getValue());
                result.put("digitaccount", resp.get("digitaccount"));
                result.put("status", resp.get("status"));
                logger.info("[lid:{}][{}] fetchMyDigitalAccount success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }else{
                logger.info("[lid:{}][{}] fetchMyDigitalAccount fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
        }catch(Exception e){
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
        return result;
    }

    /**
     * 根据账号ID查询账号基本信息
     * @param logIndex 日志流水号 long
     * @param caller 调用方 String
     * @param accountId 账号ID long
     * @return AccountInf 账号对象
     */
    public AccountInf queryAccInf(long logIndex, String caller, long accountId) {
        // A failure code returns the fresh empty AccountInf built above, not null, so null signals
        // only no stub or an exception. Success replaces it with the object parsed from value.
        String logFlag = this.getClassName() + ".queryAccInf";

        logger.info("[lid:{}][{}] caller:{}, accountId:{}", logIndex, logFlag, caller, accountId);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        AccountInf result = new AccountInf();
        try{
            //1. get the rpc client
            ci = this.getServiceClient(logIndex, "externalService");
            if(ci == null){
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            //2. operate the rpc
            ResStr res = ci.getClient().queryAccInf(logIndex, caller, accountId, null);

            if(res.res == ReturnValues.SUCCESS){
                result = JSON.parseObject(res.value, AccountInf.class);
                logger.info("[lid:{}][{}] queryAccInf success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }else{
                logger.info("[lid:{}][{}] queryAccInf fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
        }catch(Exception e){
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
        return result;
    }

    /**
     * 根据条件查询账户信息列表
     * @param logIndex 日志流水号 long
     * @param caller 调用方 String
     * @param datas 查询条件（JSON串）
     * @param pageNo 当前页
     * @param pageSize 页大小
     * @return Paging<Map<String, Object>> 分页对象
     */
    public Paging<Map<String, Object>> queryAccountInf(long logIndex, String caller, String datas, int pageNo, int pageSize) {
        // Parses into the raw Paging class, so the Map element type is not checked at parse time.
        // A failure code returns the empty Paging created above. Its log tag reads ".queryAccInf",
        // the same tag as the method above.
        String logFlag = this.getClassName() + ".queryAccInf";

        logger.info("[lid:{}][{}] caller:{}, datas:{}, pageNo:{}, pageSize:{}", logIndex, logFlag, caller, datas, pageNo, pageSize);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        Paging<Map<String, Object>> result = new Paging<Map<String,Object>>();
        try{
            //1. get the rpc client
            ci = this.getServiceClient(logIndex, "externalService");
            if(ci == null){
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            //2. operate the rpc
            ResStr res = ci.getClient().queryAccountInf(logIndex, caller, datas, pageNo, pageSize, null);

            if(res.res == ReturnValues.SUCCESS){
                result = JSON.parseObject(res.value, Paging.class);
                logger.info("[lid:{}][{}] queryAccInf success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }else{
                logger.info("[lid:{}][{}] queryAccInf fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
        }catch(Exception e){
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
        return result;
    }

    /**
     * Returns the reply's map whatever the code. A TException sends the stub back as broken and
     * falls through to the final return null.
     */
    public Map<String,String> importThirdPartyAccount(long logIndex,String caller, List<String> thirdAccounts, String thirdType){
        String logFlag = this.getClassName() + ".importThirdPartyAccount";
        logger.info("[lid:{}][{}] >> caller:{} thirdAccounts:{}, thirdType:{}",logIndex, logFlag,caller,thirdAccounts, thirdType);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;

        try{
            ci = getServiceClient(logIndex,"externalService");
            if(ci==null){
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex,logFlag);
                return null;
            }
            ResMapStrStr res = ci.getClient().importThirdPartyAccount(logIndex, caller, thirdAccounts, thirdType, null);
            if(res.res==ReturnValues.SUCCESS){
                logger.debug("[lid:{}][{}]importThirdPartyAccount sucess!", logIndex, logFlag);
            }else{
                logger.warn("[lid:{}][{}]importThirdPartyAccount failed! errcode:{}",logIndex, logFlag,res.res);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.value;
        }catch (TException e){
            // The stub is flagged broken before the log line runs, and the method then ends at the
            // final return null.
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}",logIndex, logFlag,e);
        }
        return null;
    }

    /**
     * Returns the reply's list for any code, or null when no stub was obtained or a TException
     * occurred. The code appears only in the warn log on failure.
     */
    public List<String> deleteThirdPartyAccount(long logIndex,String caller,List<String> thirdAccounts,String thirdType){
        String logFlag = this.getClassName() + ".deleteThirdPartyAccount";
        logger.info("[lid:{}][{}] >> caller:{} thirdAccounts:{}, thirdType:{}",logIndex, logFlag,caller,thirdAccounts, thirdType);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try{
            ci = getServiceClient(logIndex,"externalService");
            if(ci==null){
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex,logFlag);
                return null;
            }
            ResListStr res = ci.getClient().deleteThirdPartyAccount(logIndex, caller, thirdAccounts, thirdType, null);
            if(res.res==ReturnValues.SUCCESS){
                logger.debug("[lid:{}][{}]deleteThirdPartyAccount sucess!", logIndex, logFlag);
            }else{
                logger.warn("[lid:{}][{}]deleteThirdPartyAccount failed! errcode:{}",logIndex, logFlag,res.res);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.value;
        }catch (TException e){
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}",logIndex, logFlag,e);
        }
        return null;
    }

    /**
     * Returns a Boolean object so null can stand for no stub or an exception, separate from the
     * service's own false.
     */
    public Boolean savePntoken(long logIndex, String caller, String account, String clientType, String pntoken){
        String logFlag = this.getClassName() + ".savePntoken";
        logger.info("[lid:{}][{}] >> caller:{} account:{}, clientType:{}, pntoken:{}",logIndex, logFlag,caller,account, clientType, pntoken);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try{
            ci = getServiceClient(logIndex,"externalService");
            if(ci==null){
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex,logFlag);
                return null;
            }
            ResBool res = ci.getClient().savePntoken(logIndex, caller, account, clientType, pntoken, null);

            if(res.res==ReturnValues.SUCCESS){
                logger.debug("[lid:{}][{}]savePntoken sucess!", logIndex, logFlag);
            }else{
                logger.warn("[lid:{}][{}]savePntoken failed! errcode:{}",logIndex, logFlag,res.res);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.value;
        }catch (TException e){
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}",logIndex, logFlag,e);
        }
        return null;
    }

    /**
     * SUCCESS and NO_CONTENT both log as success, and in either case the service's value is
     * returned unchanged. The four SN arguments are forwarded in the order RSA encrypt, RSA sign,
     * SM2 encrypt, SM2 sign.
     */
    public Boolean resetAccountDevicesByCardNo(long logIndex,String caller, String cardNo, String rsaEncryptSn, String rsaSignSn, String sm2EncryptSn, String sm2SignSn){
        String logFlag = this.getClassName() + ".resetAccountDevicesByCardNo";
        logger.info("[lid:{}][{}] >> caller:{}, cardNo:{}, rsaEncryptSn:{}, rsaSignSn:{}, sm2EncryptSn:{}, sm2SignSn:{}",logIndex, logFlag,caller,
                cardNo, rsaEncryptSn,rsaSignSn,sm2EncryptSn,sm2SignSn);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try{
            ci = getServiceClient(logIndex,"externalService");
            if(ci==null){
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex,logFlag);
                return null;
            }
            ResBool res = ci.getClient().resetAccountDevicesByCardNo(logIndex, caller,cardNo, rsaEncryptSn,rsaSignSn,sm2EncryptSn,sm2SignSn,null);

            if(res.res==ReturnValues.SUCCESS||res.res == ReturnValues.NO_CONTENT){
                logger.debug("[lid:{}][{}]resetAccountDevicesByCardNo sucess!", logIndex, logFlag);
            }else{
                logger.warn("[lid:{}][{}]resetAccountDevicesByCardNo failed! errcode:{}",logIndex, logFlag,res.res);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.value;
        }catch (TException e){
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}",logIndex, logFlag,e);
        }
        return null;
    }
    /**
     * Returns the whole reply, so the caller sees both the code and the value. start and stop are
     * forwarded unchanged, and null means no stub or a TException.
     */
    public ResLongListStr getSubscribeDevices(long logIndex,String caller,String appId,String subscribeId,int start,int stop){
        String logFlag = this.getClassName() + ".getSubscribeDevices";
        logger.info("[lid:{}][{}] >> caller:{}, appId:{}, subscribeId:{}, start:{}, stop:{}",logIndex, logFlag,caller,
                appId,subscribeId,start,stop);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try{
            ci = getServiceClient(logIndex,"externalService");
            if(ci==null){
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex,logFlag);
                return null;
            }
            ResLongListStr res = ci.getClient().getSubscribeDevices(logIndex,caller,appId,subscribeId,start,stop,null);
            if(res.res==ReturnValues.SUCCESS||res.res == ReturnValues.NO_CONTENT){
                logger.info("[lid:{}][{}]getSubscribeDevices sucess!", logIndex, logFlag);
            }else{
                logger.warn("[lid:{}][{}]getSubscribeDevices failed! errcode:{}",logIndex, logFlag,res.res);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res;
        }catch (TException e){
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}",logIndex, logFlag,e);
        }
        return null;
    }


    /**
     * 获取订阅对象下的成员列表
     *
     * @param logIndex    日志追踪索引号
     * @param caller      服务调用VAP名称
     * @param appId       接入单位VAPID
     * @param subscribeId 订阅配置ID
     * @param start       当前返回结果的起始位置
     * @param stop        当前返回结果的结束位置
     * @return 结果
     */
    public ResLongListStr getSubscribeAccounts(long logIndex, String caller, String appId, String subscribeId, int start, int stop) {
        // Same shape as getSubscribeDevices for accounts: the full reply is returned, with SUCCESS
        // and NO_CONTENT logged as success.
        String logFlag = this.getClassName() + ".getSubscribeAccounts";
        logger.info("[lid:{}][{}] >> caller:{}, appId:{}, subscribeId:{}, start:{}, stop:{}", logIndex, logFlag, caller, appId, subscribeId, start, stop);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try {
            ci = this.getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex, logFlag);
                return null;
            }

            ResLongListStr res = ci.getClient().getSubscribeAccounts(logIndex, caller, appId, subscribeId, start, stop, null);
            if (res.getRes() == ReturnValues.SUCCESS || res.getRes() == ReturnValues.NO_CONTENT) {
                logger.info("[lid:{}][{}]getSubscribeAccounts sucess!", logIndex, logFlag);
            } else {
                logger.warn("[lid:{}][{}]getSubscribeAccounts failed! errcode:{}", logIndex, logFlag, res.getRes());
            }
            this.rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res;
        } catch (TException e) {
            this.rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
        }

        return null;
    }

    /**
     * 按手机号注册账号
     *
     * @param logIndex 日志追踪索引号
     * @param caller   服务调用VAP名称
     * @param accounts 用户注册信息实体
     * @return 注册结果
     */

    public List<RegisterResult> registerAccountsBymobile(long logIndex, String caller, List<Account> accounts) {
        // Same result rules as registerAccounts: converted list on success, null for an empty
        // successful list, an empty list on a failure code, and null for no stub or a TException.
        String logFlag = this.getClassName() + ".registerAccountsBymobile";
        logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        List<RegisterResult> result = new ArrayList<>();
        try {
            ci = this.getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResRegisterResult res = ci.getClient().registerAccountsBymobile(logIndex, caller, accounts, null);
            if (res.getRes() == ReturnValues.SUCCESS) {
                result = this.convertRegisters(res.getValue());
                logger.info("[lid:{}][{}] registerAccountsBymobile success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                logger.info("[lid:{}][{}] registerAccountsBymobile fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            this.rpcstubpool.returnResource(logIndex, "externalService", ci);
            return result;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
        }

        return null;
    }

    /**
     * 服务健康检查
     *
     * @param logIndex 日志跟踪码
     * @param caller   服务调用VAP名称
     * @param srcStr   入参字符串
     * @return 服务返回的字符串
     */

    public String echo(long logIndex, String caller, String srcStr) {
        // The tag is written literally instead of through getClassName. Returns the service's
        // value string whatever the code, and null when no stub was obtained or a TException
        // occurred.
        String logFlag = "UserInformationClient.echo";
        logger.info("[lid:{}][{}] >> caller:{} srcStr:{}", logIndex, logFlag, caller, srcStr);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try {
            ci = this.getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex, logFlag);
                return null;
            }

            ResStr res = ci.getClient().echo(logIndex, caller, srcStr, null);
            if (res.getRes() == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] sucess!", logIndex, logFlag);
            } else {
                logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.getRes());
            }
            this.rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.getValue();
        } catch (TException e) {
            this.rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
        }

        return null;
    }


    /**
     * Destroys the pool and clears the field, so a second call returns at once. If destroy throws,
     * the field keeps its value and only a message without the exception is logged. After a
     * successful shutDown, init must run before any RPC method.
     */
    public void shutDown(long reqId) {
        String logFlag = "UserInformationClient.shutDown";
        if (this.rpcstubpool == null) {
            return;
        }
        try {
            this.rpcstubpool.destroy(reqId);
            rpcstubpool = null;
        } catch (Exception ex) {
            logger.error("[lid:{}][{}]exception happened while shutting down rpcstubpool...", reqId, logFlag);
        }
    }

    /**
     * 检查账号激活状态
     *
     * @param logIndex 日志追踪索引号
     * @param caller 调用VAP的名称
     * @param accounts 账号列表
     * @param ext 扩展字段
     * @return 账号是否已激活检查结果
     */
    public String checkAccountActivation(long logIndex, String caller, List<String> accounts, String ext) {
        // This stub method takes ext in its last slot with no extra null. The raw value string is
        // returned for any code.
        String logFlag = this.getClassName() + ".checkAccountActivation";
        logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        try {
            ci = this.getServiceClient(logIndex, "managerService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().checkAccountActivation(logIndex, caller, accounts, ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] checkAccountActivation success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                logger.info("[lid:{}][{}] checkAccountActivation fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            this.rpcstubpool.returnResource(logIndex, "managerService", ci);
            return res.getValue();
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
            return null;
        }

    }

    /**
     *@note 更新某个账号的状态
     *
     *@param logIndex 日志追踪索引号
     *@param caller 调用VAP名称
     *@param account 账号
     *@param status 账号状态
     *@param ext 扩展字段
     *@return 是否成功修改结果
     */
    public ResBean modifyAccountStatus(long logIndex,String caller,String account,int status,String ext){
        // status is forwarded as an int unchanged. The reply code goes into resultStatus and the
        // raw value into info. No stub or a TException ends at null.
        String logFlag = this.getClassName() + ".modifyAccountStatus";
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, status: {}, ext: {}", logIndex, logFlag, caller, account, status, ext);
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        ResBean result = new ResBean();
        try {
            ci = this.getServiceClient(logIndex, "managerService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }

            ResStr res = ci.getClient().modifyAccountStatus(logIndex,caller,account, status,ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                result.setResultStatus(ReturnValues.SUCCESS);
                logger.info("[lid:{}][{}] modifyAccountStatus success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                result.setResultStatus(res.getRes());
                logger.info("[lid:{}][{}] modifyAccountStatus fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            result.setInfo(res.getValue());
            this.rpcstubpool.returnResource(logIndex, "managerService", ci);
            return result;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
        }
        return null;
    }

    /**
     *@note 清除账号信息
     * @param logIndex 日志追踪索引号
     * @param caller 调用VAP名称
     * @param account 账号
     * @param deviceType 设备类型
     * @param ext 扩展字段
     * @return 服务返回的结果值
     */
    public String clearAccountInfo(long logIndex,String caller,String account,String deviceType, String ext) {
        // Runs on loginService and returns the value string whatever the code. deviceType is
        // logged but ext is not.
        String logFlag = this.getClassName() + ".clearAccountInfo";
        logger.info("[lid:{}][{}] caller:{}, account:{}, deviceType:{}", logIndex, logFlag, caller, account, deviceType);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        try {
            ci = this.getServiceClient(logIndex, "loginService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().clearAccountInfo(logIndex, caller, account, deviceType,ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] clearAccountInfo success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                logger.info("[lid:{}][{}] clearAccountInfo fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            this.rpcstubpool.returnResource(logIndex, "loginService", ci);
            return res.getValue();
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "loginService", ci);
        }

        return null;

    }

    /**
     * @param logIndex  日志追踪索引号
     * @param caller    服务调用VAP名称
     * @param switchType 开关类型
     * @param ecCode    ec编码
     * @param switchState 开关状态
     * @param ext 扩展字段
     * @return 修改结果
     */
    public ResBean modifySwitchStatus(long logIndex, String caller, int switchType, String ecCode, int switchState, String ext) {
        // Runs on externalService yet returns a ResBean like the manager calls. switchType is
        // forwarded but not logged. The raw value goes into info.
        String logFlag = this.getClassName() + ".modifySwitchStatus";
        logger.info("[lid:{}][{}] caller:{},ecCode:{}, switchState:{}", logIndex, logFlag, caller, ecCode, switchState);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        ResBean result = new ResBean();
        try {
            ci = this.getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().modifySwitchStatus(logIndex,caller,switchType, ecCode, switchState,ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                result.setResultStatus(ReturnValues.SUCCESS);
                logger.info("[lid:{}][{}] modifySwitchStatus success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                result.setResultStatus(res.getRes());
                logger.info("[lid:{}][{}] modifySwitchStatus fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            result.setInfo(res.getValue());
            this.rpcstubpool.returnResource(logIndex, "externalService", ci);
            return result;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
        }

        return null;
    }

    /**
     * @param logIndex  日志追踪索引号
     * @param caller    服务调用VAP名称
     * @param ecCode ec编码
     * @param ext 扩展字段
     * @return 查询结果
     */
    public ResBean queryPasswdLastUpdateTime(long logIndex, String caller, String ecCode, String ext){
        // Calls the stub's queryUpdatePasswdCycle. The status is copied and the raw value placed
        // in info.
        String logFlag = this.getClassName() + ".queryPasswdLastUpdateTime";
        logger.info("[lid:{}][{}] caller:{},ecCode:{}", logIndex, logFlag, caller, ecCode);
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        ResBean result = new ResBean();
        try {
            ci = this.getServiceClient(logIndex, "managerService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().queryUpdatePasswdCycle(logIndex,caller,ecCode,ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                result.setResultStatus(ReturnValues.SUCCESS);
                logger.info("[lid:{}][{}] queryPasswdLastUpdateTime success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                result.setResultStatus(res.getRes());
                logger.info("[lid:{}][{}] queryPasswdLastUpdateTime fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            result.setInfo(res.getValue());
            this.rpcstubpool.returnResource(logIndex, "managerService", ci);
            return result;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
        }

        return null;
    }


    /**
     * @param logIndex  日志追踪索引号
     * @param caller    服务调用VAP名称
     * @param ecCode ec编码
     * @param time 密码更新周期
     * @param ext 扩展字段
     * @return 更新结果
     */
    public ResBean updatePasswdCycleTime(long logIndex, String caller, String ecCode, Long time, String ext){
        // Calls the stub's setUpdatePasswdCycle with the boxed time passed as given. time is not
        // logged; only caller and ecCode are.
        String logFlag = this.getClassName() + ".updatePasswdCycleTime";
        logger.info("[lid:{}][{}] caller:{},ecCode:{}", logIndex, logFlag, caller, ecCode);
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        ResBean result = new ResBean();
        try {
            ci = this.getServiceClient(logIndex, "managerService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResStr res = ci.getClient().setUpdatePasswdCycle(logIndex,caller,ecCode, time,ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                result.setResultStatus(ReturnValues.SUCCESS);
                logger.info("[lid:{}][{}] updatePasswdCycleTime success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                result.setResultStatus(res.getRes());
                logger.info("[lid:{}][{}] updatePasswdCycleTime fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            result.setInfo(res.getValue());
            this.rpcstubpool.returnResource(logIndex, "managerService", ci);
            return result;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
        }

        return null;
    }

    /**
     * 根据第三方ID查询账号
     */
    public ResMapStrStr getAccountsByThirdIds(long logIndex, String caller, List<String> ids, String ext){
        // Copies the reply's code and value into a new ResMapStrStr instead of returning the reply
        // object. ids is serialized to JSON only for the log line.
        String logFlag = this.getClassName() + ".getAccountsByThirdIds";
        logger.info("[lid:{}][{}] caller:{},ids:{}", logIndex, logFlag, caller, JSONObject.toJSONString(ids));
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        ResMapStrStr result = new ResMapStrStr();
        try {
            ci = this.getServiceClient(logIndex, "managerService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResMapStrStr res = ci.getClient().getAccountsByThirdIds(logIndex,caller,ids,ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                result.setRes(ReturnValues.SUCCESS);
                logger.info("[lid:{}][{}] getAccountsByThirdIds success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                result.setRes(res.getRes());
                logger.info("[lid:{}][{}] getAccountsByThirdIds fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            result.setValue(res.getValue());
            this.rpcstubpool.returnResource(logIndex, "managerService", ci);
            return result;
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
        }

        return null;
    }

    /**
     * 查询与该账号同一EC下的账号
     *
     * @param logIndex 日志追踪索引号
     * @param caller 调用VAP的名称
     * @param account 账号
     * @param ext 扩展字段
     * @return 账号列表
     */
    public List<String> querySameEcAccounts(long logIndex, String caller, String account, String ext) {
        // Returns the reply's list whatever the code. Only TException is caught, and it ends in
        // the final return null.
        String logFlag = this.getClassName() + ".querySameEcAccounts";
        logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex, logFlag, caller, account);
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        try {
            ci = this.getServiceClient(logIndex, "managerService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResListStr res = ci.getClient().querySameEcAccounts(logIndex, caller, account,ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] querySameEcAccounts success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                logger.info("[lid:{}][{}] querySameEcAccounts fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            this.rpcstubpool.returnResource(logIndex, "managerService", ci);
            return res.getValue();
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
        }

        return null;
    }

}
