package com.ralvalor.atp.uic.start;

import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;
import java.util.List;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Remote-call methods that query and update user account data through a pooled
 * manager service client.
 */
public class UserInformationClient {
	/**
	 * One logger is shared by every instance. Each line it writes starts with the caller's
	 * logIndex in "[lid:...]" so that lines from one request can be grouped together.
	 */
	private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
	
	/**
	 * This field must be set before any method is called. Every call borrows its client from this
	 * pool and hands the client back to it.
	 */
	public RpcStubPool rpcstubpool = null;

	/**
	 * Calls getAuthorizeInfo on the manager service. A null return means no client could be
	 * borrowed or the transport failed. A non-null ResBean carries the service's status code,
	 * where 0 means success, and its value text as info.
	 */
	public ResBean getAuthorizeInfo(long logIndex, String caller, String ticket, String account,
			String cardNo, String authorizeId) {
		String logFlag = getClassName() + ".getAuthorizeInfo";
		// The ticket is always written to the log as "***", never as its real value. The other
		// arguments are logged as given.
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, cardNo:{}, authorizeId:{}",
				new Object[] { logIndex, logFlag, caller, "***", account, cardNo, authorizeId });
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			// The "managerService" key must be the same in the borrow call and in both return
			// calls, so that the client goes back to the pool it came from.
			ci = getServiceClient(logIndex, "managerService");
			// If no client is available, the method returns null before any remote call is made,
			// and nothing is handed back to the pool.
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[] { logIndex,
						logFlag, Integer.valueOf(-1) });
				return null;
			}
			// The trailing null is passed for the last stub parameter in every call in this class.
			ResStr res = ci.getClient().getAuthorizeInfo(logIndex, caller, ticket, account, cardNo, authorizeId, null);
			if(res.res == 0) {
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] getAuthorizeInfo success! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			} else {
				// A non-zero status is copied through unchanged, so callers must tell failures
				// apart by this code.
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] getAuthorizeInfo fail! result:{}, value:{}",
						new Object[] { logIndex, logFlag, res.res, res.value });
			}
			// The value is stored whether the call succeeded or failed. On failure it may hold the
			// service's own description of the error.
			result.setInfo(res.getValue());
			// The client goes back as healthy only after a reply has been fully read. Any
			// TException skips this line and reaches the broken-resource path instead.
			this.rpcstubpool.returnResource(logIndex, "managerService", ci);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[] { logIndex, logFlag,
					Utils.getStackTrace(e) });
			// A client that failed at the transport level is handed back as broken. This keeps it
			// from being reused with a connection in an unknown state.
			this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
			return null;
		}
		return result;
	}

	/**
	 * Calls accreditDevice with the JSON request text passed through unchanged. Null and status
	 * handling work the same way as in getAuthorizeInfo.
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
	 * Calls getAccountInfo for the given identify value and returns a Result whose value is the
	 * service's reply text. A null return means there was no client or the call failed.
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
			// Here the catch block below takes any Exception, not only TException. A runtime error
			// thrown during the call or while reading the reply also marks the client as broken
			// and makes the method return null.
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
	 * Calls queryAccount, passing condition and ext to the service as they are. Only condition is
	 * logged; ext is not.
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
			// No trailing null is passed here, unlike the other stub calls in this class.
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
	 * Calls queryAccountsBatch with the whole condition list in a single request. The full list is
	 * logged, so large lists make long log lines.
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
				// Only the status is logged on success, which keeps a possibly large batch reply
				// out of the log.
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
	 * Calls queryAccountsIncrement, which starts from lastUpdateId and asks for up to batchSize
	 * entries. Both numbers go to the service unchecked.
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
				// As with the batch query, a successful reply's value is left out of the log.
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
	 * Calls modifyAvatar with the JSON request text. Like the other ResBean methods, the reply
	 * text is stored as info and not as a value.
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
	 * Calls getOnlineNotice for the given account. Null and status handling follow the same
	 * pattern as the other Result methods.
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
	 * Calls getForceOnfflineMsg. This call takes no ticket, and cardNo, sn and clientType are all
	 * logged as given.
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
	 * Calls getUnBindDeviceMsg. Like getForceOnfflineMsg it takes no ticket, and its device
	 * identifiers are logged as given.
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
}
