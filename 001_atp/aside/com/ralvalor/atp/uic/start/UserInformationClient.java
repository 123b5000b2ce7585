/*
 * Wraps a pooled Thrift client for a remote user-information service, turning each remote call
 * into a plain Java result. Every public call follows the same path: borrow a stub from
 * RpcStubPool under the key "externalService", invoke the remote method, log the result code, and
 * then hand the stub back. The stub goes back as a normal resource after a reply, or as a broken
 * one after a TException. A constructor only stores settings, and init must run before any call
 * because it creates the pool that every call borrows from; shutDown destroys that pool. Failures
 * reach callers as null or false rather than as exceptions, and two methods turn JSON strings from
 * the service into maps with fastjson.
 */
package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.thrift.datatype.RegisterResult;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResMapStrList;
import com.ralvalor.thrift.datatype.ResRegisterResult;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.thrift.stub.UserInformationExternalService;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPoolFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserInformationClient {

    /**
     * Fixed prefix for the logFlag tags; echo, shutDown and getServiceClient build their tags
     * without it.
     */
    private String getClassName() {
        return "UserInformationClient";
    }

    private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
    /**
     * Built in init from host, port, mode and timeout; the pool uses it to create stubs.
     */
    private RpcStubPoolFactory rpcfactory = null;
    /**
     * Null until init runs, and set back to null by a successful shutDown.
     */
    public RpcStubPool rpcstubpool = null;

    /**
     * Filled with defaults by the two-argument constructor; the other constructor stores whatever
     * config it is given.
     */
    private RpcStubPoolConfig config = null;
    /**
     * Default of 2 * 1000 = 2000, passed unchanged to RpcStubPoolFactory, which decides its unit.
     */
    private int timeout = 2 * 1000;
    /**
     * Default mode, passed unchanged to RpcStubPoolFactory.
     */
    private int serverMode = 3;
    private String sHost = "";
    private int sPort = -1;
    public static AtomicLong logIndex = new AtomicLong(0L);

    /**
     * Keeps the field defaults for timeout and serverMode and sets the pool limits: at most 100
     * active and 100 idle stubs, and a borrow waits up to 3000 ms. A stub is tested when borrowed
     * but not on return or while idle, and idle stubs become evictable after 3600000 ms, one hour.
     */
    public UserInformationClient(String serverHost, int serverPort) {
        config = new RpcStubPoolConfig();
        this.sHost = serverHost;
        this.sPort = serverPort;

        this.config.setMaxActive(100);
        this.config.setMaxIdle(100);
        this.config.setMaxWait(3000L);
        this.config.setTestWhileIdle(false);
        this.config.setMinEvictableIdleTimeMillis(3600000L);
        this.config.setTestOnBorrow(true);
        this.config.setTestOnReturn(false);
    }


    /**
     * Stores every setting as given and applies none of the defaults, so the caller must supply a
     * complete pool config.
     */
    public UserInformationClient(String serverHost, int serverPort, int serverMode, RpcStubPoolConfig config, int timeout) {
        this.timeout = timeout;
        this.config = config;
        this.serverMode = serverMode;
        this.sHost = serverHost;
        this.sPort = serverPort;
    }


    /**
     * Builds a new factory and pool on each call. If the pool's init fails, false is returned, but
     * rpcstubpool still refers to the pool that did not start.
     */
    public boolean init(long logIndex) {
        String logFlag = getClassName() + ".init";
        logger.info("[lid:{}][{}] serverHost:{}, serverPort:{}, serverMode:{}", new Object[]{
                logIndex, logFlag, sHost, sPort, serverMode});
        rpcfactory = new RpcStubPoolFactory(sHost, sPort, serverMode, timeout);
        rpcstubpool = new RpcStubPool();

        if (!rpcstubpool.init(logIndex, config, rpcfactory)) {
            logger.warn("[lid:{}][{}] rpcpool init failed!", logIndex, logFlag);
            return false;
        }
        return true;
    }


    /**
     * Only the key "externalService" borrows a stub; any other key returns null without borrowing.
     * The unchecked casts let each caller receive the stub as
     * RpcClientInfo<UserInformationExternalService.Client>. If getResource throws, rpcconnect is
     * still null when it is passed to returnBrokenResource, and the caller gets null.
     */
    private <T> RpcClientInfo<T> getServiceClient(long logIndex, String key) {
        String logFlag = ".getServiceClient";
        RpcClientInfo rpcconnect = null;
        try {
            switch (key) {
                case "externalService":
                    rpcconnect = (RpcClientInfo) rpcstubpool.getResource(logIndex, key);
                    break;
            }
            return (RpcClientInfo) rpcconnect;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", logIndex, logFlag, e);
            rpcstubpool.returnBrokenResource(logIndex, key, rpcconnect);
            return null;
        }

    }

    /**
     * JPush OnlinePnToken 查询
     *
     * @param logIndex log索引
     * @param caller   调用方标识，必填
     * @param accounts 包含用户账号的列表
     * @param topic    alias的标签,可为空
     * @return List<String>
     */
    public List<String> queryOnlinePnToken(long logIndex, String caller, List<String> accounts, String topic) {
        String logFlag = getClassName() + ".queryOnlinePnToken";
        logger.info("[lid:{}][{}] caller:{}, accounts:{}", new Object[]{logIndex,logFlag,caller,accounts});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;
        try {
            // A null stub means nothing was borrowed, so the method returns without handing
            // anything back to the pool.
            ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[]{logIndex,logFlag, -1});
                return null;
            }
            // The trailing argument of every service call in this class is passed as null.
            ResListStr res = ci.getClient().queryOnlinePnToken(logIndex, caller, accounts, topic,null);
            // The result code only selects the log line; the value is returned whether or not the
            // code is SUCCESS.
            if (res.res == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] queryOnlinePnToken success! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }else {
                logger.info("[lid:{}][{}] queryOnlinePnToken fail! result:{}, value:{}", new Object[]{logIndex,logFlag, res.res, res.value});
            }
            // The stub is handed back before the value is read, so it is released on both the
            // success and the failure-code paths.
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.getValue();
        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[]{logIndex,logFlag,Utils.getStackTrace(e)});
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
    }
    /**
     * 查询在线设备
     * @param logIndex
     * @param caller 调用方标识，必填
     * @param accounts 包含用户账号的列表
     * @return
     */
    public Map<String, List<Map<String,Object>>>  queryOnlineDevice(long logIndex, String caller, List<String> accounts){
        String logFlag = getClassName() + ".queryOnlineDevice";
        logger.info("[lid:{}][{}] caller:{}, accounts:{}", new Object[]{logIndex,logFlag,caller,accounts});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;
        // Created before the call, so a reply whose code is not SUCCESS yields an empty map. A
        // null is returned only when no stub is available or the transport fails.
        Map<String,  List<Map<String,Object>>> result = new HashMap<>();
        try {
            ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[]{logIndex,logFlag, -1});
                return null;
            }
            ResMapStrList res = ci.getClient().queryOnlineDevice(logIndex,caller,accounts,null);
            if (res.res == ReturnValues.SUCCESS) {
                Map< String, List<String>> map  = new HashMap<>();
                map = res.getValue();
                Map<String,Object> mapValue = null;
                // Each account maps to a list of JSON strings, and each string is parsed into a
                // JSONObject, which is a Map<String,Object>. For example, {"u1":
                // ["{\"os\":\"ios\"}"]} becomes {u1=[{os=ios}]}. Malformed JSON makes fastjson
                // throw an exception that the TException handler does not catch.
                for(Map.Entry<String, List<String>> entry : map.entrySet()){
                    List<Map<String,Object>> value = new ArrayList<>();
                    for (String str:entry.getValue()) {
                        value.add(JSON.parseObject(str));
                    }
                    result.put(entry.getKey(),value);
                }
                logger.info("[lid:{}][{}] queryOnlineDevice success! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }else {
                logger.info("[lid:{}][{}] queryOnlineDevice fail! result:{}, value:{}", new Object[]{logIndex,logFlag, res.res, res.value});
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return result;

        } catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[]{logIndex,logFlag,Utils.getStackTrace(e)});
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
    }

    /**
     * 检查账号是否存在
     * @param logIndex
     * @param caller 调用方标识，必填
     * @param accounts 包含用户账号的列表
     * @return List<String>
     */
    public List<String> checkAccountExist(long logIndex, String caller, List<String> accounts){
        String logFlag = getClassName() + ".checkAccountExist";
        logger.info("[lid:{}][{}] caller:{}, accounts:{}", new Object[]{logIndex,logFlag,caller,accounts});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;

        try {
            // Same borrow, call and release order as queryOnlinePnToken; the returned list comes
            // straight from the service reply.
            ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[]{logIndex,logFlag, -1});
                return null;
            }
            ResListStr res = ci.getClient().checkAccountExist(logIndex,caller,accounts,null);
            if (res.res == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] checkAccountExist success! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }else {
                logger.info("[lid:{}][{}] checkAccountExist fail! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }
            // Released before returning, even when the code is not SUCCESS.
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.getValue();
        }catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[]{logIndex,logFlag,Utils.getStackTrace(e)});
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
    }

    /**
     * 解除在线设备
     * @param logIndex
     * @param caller 调用方标识，必填
     * @param account 用户账户ID
     * @param cardNo 用户unix域名
     * @param sysId 用户名,包含域名的
     * @return boolean
     */
    public boolean relieveDevice(long logIndex, String caller, String account,String cardNo, String sysId){
        String logFlag = getClassName() + ".relieveDevice";
        logger.info("[lid:{}][{}] caller:{}, account:{}, cardNo{}, sysId{}",
                new Object[]{logIndex,logFlag,caller,account,cardNo,sysId});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;
        try {
            // A missing stub gives false, the same value as a server reply of false.
            ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[]{logIndex,logFlag, -1});
                return false;
            }
            // The boolean returned is the server's value field, whatever the result code is.
            ResBool res = ci.getClient().relieveDevice(logIndex,caller,account,cardNo,sysId,null);
            if (res.res == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] relieveDevice success! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }else {
                logger.info("[lid:{}][{}] relieveDevice fail! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.value;
        }catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[]{logIndex,logFlag,Utils.getStackTrace(e)});
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            // A transport failure also yields false, so callers cannot tell it apart from a
            // refused release.
            return false;
        }
    }

    /**
     * 注册账号
     * @param logIndex
     * @param caller 调用方标识，必填
     * @param accounts 包含用户账号的列表
     * @return List<RegisterResult>
     */
    public List<RegisterResult> registerAccounts(long logIndex, String caller, List<Account> accounts){
        String logFlag = getClassName() + ".registerAccounts";
        logger.info("[lid:{}][{}] caller:{}, accounts:{}", new Object[]{logIndex,logFlag,caller,accounts});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;
        try {
            ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[]{logIndex,logFlag, -1});
                return null;
            }
            // Account objects are sent as they are; the list of per-account results comes back
            // unchanged.
            ResRegisterResult res = ci.getClient().registerAccounts(logIndex,caller,accounts,null);
            if (res.res == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] registerAccounts success! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }else {
                logger.info("[lid:{}][{}] registerAccounts fail! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.getValue();
        }catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[]{logIndex,logFlag,Utils.getStackTrace(e)});
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
    }

    /**
     * 登录开关设置
     * @param logIndex
     * @param caller 调用方标识，必填
     * @param value map的json串,eg. ｛”key“:”value"｝
     * @return boolean
     */
    public boolean setConfigManage(long logIndex, String caller, String value){
        String logFlag = getClassName() + ".setConfigManage";
        logger.info("[lid:{}][{}] caller:{}, value:{}", new Object[]{logIndex,logFlag,caller,value});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;
        try {
            ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[]{logIndex,logFlag, -1});
                return false;
            }
            // The JSON string is not checked on the client side; it goes to the server as given.
            ResBool res = ci.getClient().setConfigManage(logIndex,caller,value,null);
            if (res.res == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] setConfigManage success! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }else {
                logger.info("[lid:{}][{}] setConfigManage fail! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            // The value field is returned even if the code is not SUCCESS.
            return res.value;
        }catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[]{logIndex,logFlag,Utils.getStackTrace(e)});
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return false;
        }
    }

    /**
     * 登录开关查询
     * @param logIndex
     * @param caller 调用方标识，必填
     * @return String
     */
    public String getConfigManage(long logIndex, String caller){
        String logFlag = getClassName() + ".getConfigManage";
        logger.info("[lid:{}][{}] caller:{}", new Object[]{logIndex,logFlag,caller});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;
        try {
            ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[]{logIndex,logFlag, -1});
                return null;
            }
            // Returns the server's string as it is, without parsing it, unlike
            // fetchMyDigitalAccount.
            ResStr res = ci.getClient().getConfigManage(logIndex,caller,null);
            if (res.res == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] getConfigManage success! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }else {
                logger.info("[lid:{}][{}] getConfigManage fail! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            return res.getValue();
        }catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[]{logIndex,logFlag,Utils.getStackTrace(e)});
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
    }

    /**
     * @param logIndex
     * @param caller 调用方标识，必填
     * @param account 安全邮箱地址，accountid
     * @return Map<String, Object>  返回结构 key : digitaccount 对应数字账号
     *                                      key : status 对应值为"OK"|String.[审核意见ADT返回非法，需要重新申请]
     */
    public Map<String, Object> fetchMyDigitalAccount(long logIndex, String caller, String account){
        String logFlag = getClassName() + ".fetchMyDigitalAccount";
        logger.info("[lid:{}][{}] caller:{}, account:{}", new Object[]{logIndex,logFlag,caller,account});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;
        // Stays empty when the reply value is null or empty.
        Map<String,Object> result = new HashMap<>();
        try {
            ci = getServiceClient(logIndex, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", new Object[]{logIndex,logFlag, -1});
                return null;
            }
            ResStr res = ci.getClient().fetchMyDigitalAccount(logIndex,caller,account,null);
            if (res.res == ReturnValues.SUCCESS) {
                logger.info("[lid:{}][{}] fetchMyDigitalAccount success! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }else {
                logger.info("[lid:{}][{}] fetchMyDigitalAccount fail! result:{}, value:{}", new Object[]{logIndex, logFlag, res.res, res.value});
            }
            // Released before parsing, so a parse error cannot keep the stub out of the pool.
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            JSONObject resp = new JSONObject();
            // Parsed whatever the result code was; a null or empty value makes resp null, and an
            // empty map is returned.
            resp = JSONObject.parseObject(res.getValue());
            if (resp == null) {
                return result;
            }
            // Only these two keys are copied, and a key absent from the reply is stored with a
            // null value. For example, {"digitaccount":"123","status":"OK","x":1} gives a map
            // holding just digitaccount and status.
            result.put("digitaccount",resp.get("digitaccount"));
            result.put("status",resp.get("status"));
            return result;
        }catch (TException e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", new Object[]{logIndex,logFlag,Utils.getStackTrace(e)});
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            return null;
        }
    }


    /**
     * Sends srcStr to the service and returns the reply's value. It uses the same borrow and
     * release pattern as the other calls but logs under its own tag.
     */
    public String echo(long reqId, String caller, String srcStr) {
        String logFlag = "ContactRpcClient.echo";
        logger.info("[lid:{}][{}] >> caller:{} srcStr:{}", new Object[]{reqId, logFlag, caller, srcStr});
        RpcClientInfo<UserInformationExternalService.Client> ci = null;
        try {
            ci = getServiceClient(reqId, "externalService");
            if (ci == null) {
                logger.warn("[lid:{}][{}] id:{} cann't get contact rpc Client", reqId, logFlag);
                return null;
            }
            ResStr res = ci.getClient().echo(reqId, caller, srcStr, null);
            if (res.res == ReturnValues.SUCCESS) {
                // Success is logged at debug level, and a failure code at warn level together with
                // the code.
                logger.debug("[lid:{}][{}] sucess!", reqId, logFlag);
            } else {
                logger.warn("[lid:{}][{}] failed! errcode:{}", new Object[]{reqId, logFlag, res.res});
            }

            rpcstubpool.returnResource(reqId, "externalService", ci);
            // The value is returned whether or not the code is SUCCESS.
            return res.value;
        } catch (TException e) {
            // The stub is handed back as broken before the exception is logged.
            rpcstubpool.returnBrokenResource(reqId, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}", reqId, logFlag, e);
            return null;
        }
    }

    /**
     * Repeat calls return early once the pool is null. rpcstubpool is cleared only after destroy
     * succeeds, so if destroy throws, the pool stays set and a later shutDown tries again.
     */
    public void shutDown(long reqId) {
        String logFlag = "ContactRpcClient.shutDown";
        if (rpcstubpool == null) {
            return;
        }
        try {
            rpcstubpool.destroy(reqId);
            rpcstubpool = null;
        } catch (Exception ex) {
            logger.error("[lid:{}][{}]exception happened while shutting down rpcstubpool...", reqId, logFlag);
        }
    }
}
