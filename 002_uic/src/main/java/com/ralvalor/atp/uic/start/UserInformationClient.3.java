package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSON;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote call wrappers for user information login and manager operations. Each
 * borrows a client from the stub pool, logs the exchange and returns the outcome
 * as a result bean, or null when no client is available or the call fails.
 */
public class UserInformationClient {
	
	/**
	 * Must be set before any call. Every method returns borrowed clients to this pool, either as
	 * healthy or as broken after a failure.
	 */
	public RpcStubPool rpcstubpool = null;
	
	private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
	
	/**
	 * Sends a friend-accredit device check over the login service. The info is a parsed JSON
	 * object when the status is 0 or 3, and the raw string otherwise. Returns null when no client
	 * is available or anything throws.
	 */
	public ResBean checkFriendAccreditDevice(long logIndex, String caller, String cardNo, String sn,String strJsonReq) {
		String logFlag = this.getClassName() + ".checkFriendAccreditDevice";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, strJsonReq:{}",
				logIndex, logFlag, caller, cardNo, sn, strJsonReq);
		
		RpcClientInfo<UserInfoLoginStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.getServiceClient(logIndex, "loginService");
			// A null client means the pool had none to give, so nothing needs to be returned
			// before exiting.
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",
						logIndex, logFlag, -1);
				return null;
			}
			ResStr res = ci.getClient().checkFriendAccreditDevice(
					logIndex, caller, cardNo, sn, strJsonReq, null);
					// Status 0 and 3 both take this branch, where the value is parsed as JSON; any
					// other status keeps the raw string so a non-JSON error text is never parsed.
					if((0 != res.res) && (3 != res.res)) {				
				result.setResultStatus((int)res.getRes());
				result.setInfo(res.getValue());
				logger.info("[lid:{}][{}] checkFriendAccreditDevice fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				// A value that is not valid JSON throws here, and the client then goes back to the
				// pool as broken, even though the remote call itself completed.
				result.setInfo(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] checkFriendAccreditDevice success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			// The client is handed back only after the result is fully built, so an exception
			// while building the result still reaches the broken-resource path below.
			rpcstubpool.returnResource(logIndex, "loginService", ci);
			return result;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}",
					logIndex, logFlag, Utils.getStackTrace(e));
			// ci may still be null here if getServiceClient itself threw, so the pool receives
			// whatever was assigned before the failure.
			rpcstubpool.returnBrokenResource(logIndex, "loginService", ci);
			return null;
		}
	}

	/**
	 * Runs the SMS-accredit device check over the login service. Unlike the friend check, the
	 * value is always stored as a raw string and only status 0 counts as success.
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
			// Only status 0 is mapped to success; every other status, including 3, is passed
			// through unchanged as a failure.
			if (res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] checkSmsAccreditDevice success! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			} else {
				result.setResultStatus((int)res.getRes());
				logger.info("[lid:{}][{}] checkSmsAccreditDevice fail! result:{}, value:{}",
						logIndex, logFlag, res.res, res.value);
			}
			// The value is stored for both outcomes, so callers read error text from the same
			// field as a success payload.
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
	 * Requests an auth code for binding or changing a mobile through the manager service; type is
	 * passed through without checks. Null means no client or a Thrift failure.
	 */
	public ResBean getBindOrModifyMobileAuthCode(long logIndex, String caller, 
			String cardNo, String sn, String ticket, String account, String mobile, int type) {
		String logFlag = this.getClassName() + ".getBindOrModifyMobileAuthCode";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, sn:{}, ticket:{}, account:{}, mobile:{}, type:{}",
				logIndex, logFlag, caller, cardNo, sn, ticket, account, mobile, type);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			// Manager operations borrow from the "managerService" pool, and the same name must be
			// used to return the client, or it goes back to the wrong pool.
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
	 * Binds a mobile from a JSON request via the manager service. The remote status and value are
	 * copied into the result unchanged.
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
	 * Forced mobile binding via the manager service. The entry log omits cardNo and sn, although
	 * both are sent.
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
	 * Changes the bound mobile. The parameter order here (ticket before cardNo) differs from the
	 * other manager calls and must match the stub call below.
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
	 * Mobile change addressed by account alone, with no ticket or card number. Success is compared
	 * against ReturnValues.SUCCESS rather than a literal 0.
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
			// The status is a long narrowed to int for the bean; values outside the int range
			// would wrap.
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
	 * Device accreditation by account with a JSON request; it uses the same status handling as the
	 * other manager calls.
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
	 * Calls the remote customizeAccount operation; logFlag uses that name, while the success and
	 * failure messages use the method name.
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
	 * Unbinds a mobile from an account. The result status is the raw remote code, and null means
	 * no client or a Thrift failure.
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

	
}
