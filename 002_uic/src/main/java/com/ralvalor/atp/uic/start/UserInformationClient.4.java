package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.Devices;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin client over pooled Thrift stubs. Each method borrows a client by service key, makes one RPC
 * and hands the client back under the same key. A null return means either no client was available
 * or the RPC threw. A non-null result carries the server's status code, where 0 means success.
 */
public class UserInformationClient {

	private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
	//rpcstubpool注入
	public RpcStubPool rpcstubpool = null;
	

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
		// Prefix for every log line of this call, so all lines of one request can be found
		// together with the lid value.
		String logFlag = getClassName() + ".unBindDeviceImei";
		logger.info("[lid:{}][{}] caller:{}, cardNao:{}, account:{}, imei:{}", logIndex, logFlag, caller,cardNao,account,imei);
		// Declared outside the try so the catch block can hand the same client back as broken.
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		ResBean result = new ResBean();
		try {
			ci = this.<UserInfoManagerStub.Client>getServiceClient(logIndex,"managerService");
			// No client means no RPC and nothing to return to the pool, so the caller gets null
			// instead of a status.
			if(null == ci){
				logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client",logIndex, logFlag,-1);
				return null;
			}
			// The stub takes sn before imei and account last, which is not the order of this
			// method's parameters. Keep the mapping when editing either side.
			ResStr res = ci.getClient().unBindDeviceImei(logIndex, caller, cardNao, sn,imei,account, null);
			// Any nonzero res is copied through unchanged as the status. Only 0 is treated as
			// success.
			if(res.res == 0){
				result.setResultStatus(0);
				logger.info("[lid:{}][{}] unBindDeviceImei success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.getRes());
				logger.info("[lid:{}][{}] unBindDeviceImei fail! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
		    }
			// The server's value is passed on as info whether the call succeeded or failed.
			result.setInfo(res.getValue());
			// The client goes back as healthy only after a reply was received, so a connection is
			// reused only once it has completed an exchange.
			rpcstubpool.returnResource(logIndex, "managerService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			// A client that threw is handed back as broken, so the pool does not lend the same
			// connection out again.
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
		String logFlag = getClassName() + ".modifyPassword";
		// The password is left out of this log line on purpose; only caller, ticket and account
		// are written.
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
		String logFlag = getClassName() + ".resetPassword";
		// As in modifyPassword, the new password is not logged.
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
		String logFlag = getClassName() + ".checkPasswd";
		// The password being checked is not logged.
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
		String logFlag = getClassName() + ".checkDeviceImei";
		logger.info("[lid:{}][{}] caller:{}, cardNo:{}, account:{}, imei:{}", logIndex, logFlag, caller,cardNo,account,imei);
		// Device checks go to the login stub, not the manager stub. The key used to borrow the
		// client must match the one used to return it.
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
			// Returned under "loginService", the same key it was borrowed from.
			rpcstubpool.returnResource(logIndex, "loginService", ci);  
			return result;  
		} catch (TException e) {
			// RPC操作异常, 则需要销毁该资源
			logger.warn("[lid:{}][{}] exception happened! detail:{}",logIndex, logFlag, Utils.getStackTrace(e));
			// Broken clients also go back under "loginService".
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
		String logFlag = getClassName() + ".modifyNickName";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}, nickName:{}", logIndex, logFlag,caller,ticket,account,nickName);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		// Unlike the ResBean methods, the server value is returned here as a parsed map, not as
		// raw info text.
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
				// On success the value must be a JSON object. If it does not parse, the exception
				// falls into the catch below, the client is returned as broken and the caller gets
				// null.
				result.setValue(JSON.parseObject(res.getValue()));
				logger.info("[lid:{}][{}] modifyNickName success! result:{}, value:{}",logIndex, logFlag,res.res,res.value);
			}else{
				result.setResultStatus(res.res);
				// On failure the server's value text is dropped; only the status reaches the
				// caller.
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
		String logFlag = getClassName() + ".queryDevices";
		logger.info("[lid:{}][{}] caller:{}, ticket:{}, account:{}", logIndex,logFlag, caller,ticket,account);
		RpcClientInfo<UserInfoManagerStub.Client> ci = null;
		// Starts empty, so a success reply with an empty "result" list yields status 0 and a list
		// of size 0.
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
				// Expects a JSON object whose "result" entry is a list of JSON strings, each
				// describing one device. For example, {"result":["{...}","{...}"]} gives two
				// Devices.
				JSONObject jsonObject = JSONObject.parseObject(res.getValue());
				List<String> objs = jsonObject.getObject("result", List.class);
				// A reply without a "result" entry leaves objs null. The exception that follows is
				// caught below and the client is returned as broken.
				for (int i = 0; i < objs.size(); i++) {
					logger.debug(i + ": " + objs.get(i));
					// Each element is parsed on its own, so one malformed device entry aborts the
					// whole query with null.
					devices.add(JSON.parseObject(objs.get(i),Devices.class));
				}
				result.setValue(devices);
				// Logs only the list size, not the device contents, at info level.
				logger.info("[lid:{}][{}] queryDevices success! result:{}, valueSize:{}",logIndex, logFlag,result.getResultStatus(),result.getValue().size());
			}else{
				result.setResultStatus(res.getRes());
				// On failure no list is returned, not even an empty one, so callers must check the
				// status before using the value.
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
			// Both the current card number and the target card number are forwarded. strJsonReq is
			// passed through as a string and is not parsed here.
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
			// strJsonReq is forwarded unparsed; its content is checked only by the server.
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
			// The new device name travels inside strJsonReq, and this method does not inspect it.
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

}
