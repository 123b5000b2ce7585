package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSON;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResMapStrList;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoExternalStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin client over the user-information Thrift services. Each method borrows one pooled client per
 * call and must hand it back exactly once. The normal path uses returnResource. A failed call uses
 * returnBrokenResource, so the pool does not reuse a connection whose stream state is unknown. A
 * null return always means either no client could be obtained or the call threw. It never carries
 * a server status.
 */
public class UserInformationClient {
	private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);

	/**
	 * Must be set before any method is called. Every method dereferences it to return the borrowed
	 * client.
	 */
	public RpcStubPool rpcstubpool = null;

	/**
	 * @Description : 获取推送到外部应用的消息通知
	 **/
	public Result<String> getPushMsg(long logIndex, String caller, String account, String cardNo, String msgType) {
		String logFlag = getClassName() + ".getPushMsg";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, account:{}, msgType:{}, ", logIndex, logFlag, caller, cardNo,
				account, msgType);
		// Kept outside the try so the catch block can pass the same client to
		// returnBrokenResource.
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		Result<String> result = new Result<String>();
		try {
			// The key "managerService" must match the key used in returnResource and
			// returnBrokenResource below. Otherwise the client goes back to a different pool
			// entry.
			ci = getServiceClient(logIndex, "managerService");
			if (ci == null) {
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag,
						-1);
				// Returning here skips both pool returns, which is correct because nothing was
				// borrowed.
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
			// The value is copied on success and on failure alike, so callers see the server's
			// text even when the status is non-zero.
			result.setValue(res.getValue());
			// The client goes back to the pool only after res has been read. Moving this above the
			// calls that read res would let another thread reuse the client while res is still in
			// use.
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
			// This repeats the success-branch assignment on purpose, so that failure results also
			// carry the server value.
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
			// These must stay in step with the 0 to 4 list in the method comment above. A new
			// non-error state code added on the server would otherwise be returned as raw text
			// instead of parsed JSON.
			if ((res.res == 0 || res.res == 1
					|| res.res == 2
					|| res.res == 3
					|| res.res == 4)) {
				result.setResultStatus(res.res);
				// On success a non-null value is parsed into a JSON object. A null value is stored
				// as null rather than being passed to the parser. On failure the raw string is
				// stored, so the info field holds different types depending on the status.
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
			// On success this value is the new ticket. On failure it is whatever text the server
			// returned.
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
		String logFlag = getClassName() + ".queryOnlinePnToken";
		logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		try {
			// The external-service methods below borrow from the "externalService" pool, not
			// "managerService". Borrow and return keys must stay the same within each method.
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
				logger.info("[lid:{}][{}] queryOnlinePnToken fail! result:{}, valueSize:{}", logIndex, logFlag, res.res,
						res.value.size());
			}
			rpcstubpool.returnResource(logIndex, "externalService", ci);
			// The server list is returned whatever the status, so callers cannot tell a failed
			// status from a successful one by this return value alone.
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
		String logFlag = getClassName() + ".queryOnlineDevice";
		logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		// Allocated before the call, so a non-success status returns an empty map rather than
		// null. Null is kept for the no-client and exception cases.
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
				// Each account key maps to a list built from its strings, with every string parsed
				// as one JSON object. For example, {"a": ["{\"x\":1}"]} becomes {"a": [{x=1}]}. A
				// new list is created per entry so entries never share one.
				for (Map.Entry<String, List<String>> entry : devices.entrySet()) {
					value = new ArrayList<Map<String, Object>>();
					for (String str : entry.getValue()) {
						value.add(JSON.parseObject(str));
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
			// As with queryOnlinePnToken, the raw list is returned on both success and failure.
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
		String logFlag = getClassName() + ".queryOnlineStatus";
		logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		// Same empty-map-on-failure rule as queryOnlineDevice. The status strings are parsed per
		// account in the same way.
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
		String logFlag = getClassName() + ".queryAccreditionByCardno";
		logger.info("[lid:{}][{}] caller:{}, cardNos:{}", logIndex, logFlag, caller, cardNos);
		RpcClientInfo<UserInfoExternalStub.Client> ci = null;
		// Keys are the card numbers returned by the server. Each value holds the parsed JSON
		// objects for that card number. A failed status gives an empty map.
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
			// The server list is returned on any status. Only a missing client or a TException
			// yields null.
			return res.getValue();
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
			rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
			return null;
		} 
	}
}
