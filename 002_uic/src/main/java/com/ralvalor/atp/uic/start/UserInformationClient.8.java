package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResLongListStr;
import com.ralvalor.thrift.datatype.ResMapStrStr;
import com.ralvalor.thrift.datatype.ResRegisterResult;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoExternalStub;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.RegisterResult;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin client for the user-information RPC services. Each call borrows a stub from rpcstubpool
 * under a service key ("externalService", "managerService" or "loginService") and hands it back
 * before returning. A null return always means no stub was available or the call threw TException.
 * A non-success result code from the service is still passed back to the caller.
 */
public class UserInformationClient {
    private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
    /**
     * This must be set before any call. shutDown sets it back to null, so a later request would
     * fail when it reaches the pool.
     */
    public RpcStubPool rpcstubpool = null;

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
        // The log prefix is built once per call so that the entry, success, failure and exception
        // lines share the same tag for one logIndex.
        String logFlag = this.getClassName() + ".getSubscribeAccounts";
        logger.info("[lid:{}][{}] >> caller:{}, appId:{}, subscribeId:{}, start:{}, stop:{}", logIndex, logFlag, caller, appId, subscribeId, start, stop);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try {
            // The stub type must match the service key. Here "externalService" yields
            // UserInfoExternalStub clients.
            ci = this.getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex, logFlag);
                return null;
            }

            // The trailing null fills the stub's last argument; this method takes no ext value of
            // its own.
            ResLongListStr res = ci.getClient().getSubscribeAccounts(logIndex, caller, appId, subscribeId, start, stop, null);
            // NO_CONTENT is logged as success, not failure, because an empty member range is a
            // normal answer for a start/stop page.
            if (res.getRes() == ReturnValues.SUCCESS || res.getRes() == ReturnValues.NO_CONTENT) {
                logger.info("[lid:{}][{}]getSubscribeAccounts sucess!", logIndex, logFlag);
            } else {
                logger.warn("[lid:{}][{}]getSubscribeAccounts failed! errcode:{}", logIndex, logFlag, res.getRes());
            }
            // The stub goes back to the pool as healthy only after the call returned. Returning it
            // before the call, or twice, would let another thread share the same connection.
            this.rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res;
        } catch (TException e) {
            // After a TException the connection may hold a half-read frame, so it goes back as
            // broken rather than healthy. ci is non-null here because the client call is the only
            // statement that throws TException.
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
        String logFlag = this.getClassName() + ".registerAccountsBymobile";
        logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        // This starts as an empty list, so a non-success result code yields an empty list and not
        // null. Callers can tell "service refused" (empty) from "no stub / transport error"
        // (null).
        List<RegisterResult> result = new ArrayList<>();
        try {
            ci = this.getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            ResRegisterResult res = ci.getClient().registerAccountsBymobile(logIndex, caller, accounts, null);
            if (res.getRes() == ReturnValues.SUCCESS) {
                // Service results are converted to RegisterResult only on SUCCESS. On failure the
                // service value is logged but dropped.
                result = this.convertRegisters(res.getValue());
                logger.info("[lid:{}][{}] registerAccountsBymobile success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                logger.info("[lid:{}][{}] registerAccountsBymobile fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            this.rpcstubpool.returnResource(logIndex, "externalService", ci);
            return result;
        } catch (TException e) {
            // The stack trace is rendered first, then the stub is marked broken. Either order
            // works because logging does not touch ci.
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
        String logFlag = "UserInformationClient.echo";
        logger.info("[lid:{}][{}] >> caller:{} srcStr:{}", logIndex, logFlag, caller, srcStr);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try {
            ci = this.getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] id:{} cann't get UserInformationClient rpc Client", logIndex, logFlag);
                return null;
            }

            // The echo round trip checks the whole path: pool, connection and remote service. A
            // null return means the path is down.
            ResStr res = ci.getClient().echo(logIndex, caller, srcStr, null);
            if (res.getRes() == ReturnValues.SUCCESS) {
                logger.debug("[lid:{}][{}] sucess!", logIndex, logFlag);
            } else {
                logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.getRes());
            }
            this.rpcstubpool.returnResource(logIndex, "externalService", ci);
            // The value is returned whatever the result code, so a non-null string does not by
            // itself prove SUCCESS. Only the warn log records the failure code.
            return res.getValue();
        } catch (TException e) {
            this.rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
        }

        return null;
    }


    public void shutDown(long reqId) {
        String logFlag = "UserInformationClient.shutDown";
        // A second shutDown, or one before the pool was set, is a no-op.
        if (this.rpcstubpool == null) {
            return;
        }
        try {
            this.rpcstubpool.destroy(reqId);
            // The pool reference is cleared only when destroy completes. If destroy throws, the
            // field keeps the old pool and a later shutDown tries again.
            rpcstubpool = null;
        } catch (Exception ex) {
            // The exception is logged without its detail and not rethrown, so shutdown never fails
            // the caller.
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
        String logFlag = this.getClassName() + ".checkAccountActivation";
        logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        try {
            ci = this.getServiceClient(logIndex, "managerService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            // ext is forwarded as given. The managerService key must be used so the stub is a
            // UserInfoManagerStub client.
            ResStr res = ci.getClient().checkAccountActivation(logIndex, caller, accounts, ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] checkAccountActivation success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                logger.info("[lid:{}][{}] checkAccountActivation fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            this.rpcstubpool.returnResource(logIndex, "managerService", ci);
            // Only the raw string value comes back, so callers cannot see the result code. On
            // failure it is whatever value the service sent.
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
        String logFlag = this.getClassName() + ".modifyAccountStatus";
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, status: {}, ext: {}", logIndex, logFlag, caller, account, status, ext);
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        // Failures are wrapped in ResBean so the result code travels with the service's info
        // string. This is unlike checkAccountActivation, which returns the string alone.
        ResBean result = new ResBean();
        try {
            ci = this.getServiceClient(logIndex, "managerService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }

            ResStr res = ci.getClient().modifyAccountStatus(logIndex,caller,account, status,ext);
            if (res.getRes() == ReturnValues.SUCCESS) {
                // On success the status is set from the local SUCCESS constant. Otherwise the
                // service's own code is copied, so any non-success code reaches the caller
                // unchanged.
                result.setResultStatus(ReturnValues.SUCCESS);
                logger.info("[lid:{}][{}] modifyAccountStatus success! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            } else {
                result.setResultStatus(res.getRes());
                logger.info("[lid:{}][{}] modifyAccountStatus fail! result:{}, value:{}", logIndex, logFlag, res.getRes(), res.getValue());
            }
            // info is filled for both success and failure, so on failure it carries the service's
            // message or data.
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
        String logFlag = this.getClassName() + ".clearAccountInfo";
        logger.info("[lid:{}][{}] caller:{}, account:{}, deviceType:{}", logIndex, logFlag, caller, account, deviceType);
        RpcClientInfo<UserInfoLoginStub.Client> ci = null;
        try {
            // clearAccountInfo is served by the login service. Borrowing under another key would
            // give a stub type that has no such method.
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
        String logFlag = this.getClassName() + ".modifySwitchStatus";
        // switchType and ext are not logged. Only caller, ecCode and switchState appear in the
        // entry line.
        logger.info("[lid:{}][{}] caller:{},ecCode:{}, switchState:{}", logIndex, logFlag, caller, ecCode, switchState);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        ResBean result = new ResBean();
        try {
            ci = this.getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                return null;
            }
            // Switch changes go to the external service, not the manager service.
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
            // The remote method called here is queryUpdatePasswdCycle. Its string value is passed
            // back as info unchanged.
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
            // time is a boxed Long handed straight to the stub. The value is not checked here
            // before sending.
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
        String logFlag = this.getClassName() + ".getAccountsByThirdIds";
        // ids are serialized to JSON only for the log line. The list sent to the service is the
        // original object.
        logger.info("[lid:{}][{}] caller:{},ids:{}", logIndex, logFlag, caller, JSONObject.toJSONString(ids));
        RpcClientInfo<UserInfoManagerStub.Client> ci = null;
        // A new ResMapStrStr is filled from the response, so the caller receives a copy of the
        // code and the map reference rather than the stub's response object.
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
            // The map is set even on failure, so a non-success code may come with a null or
            // partial map.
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
            // The list is returned even when the code is not SUCCESS. Only the log tells a failed
            // query apart from a successful one.
            return res.getValue();
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag,Utils.getStackTrace(e));
            this.rpcstubpool.returnBrokenResource(logIndex, "managerService", ci);
        }

        return null;
    }

}
