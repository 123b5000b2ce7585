package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.thrift.datatype.RegResult;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResLongListStr;
import com.ralvalor.thrift.datatype.ResMapStrStr;
import com.ralvalor.thrift.datatype.ResRegisterResult;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoExternalStub;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.AccountInf;
import com.ralvalor.atp.uic.pojo.Paging;
import com.ralvalor.atp.uic.pojo.RegisterResult;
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
 * Thin wrapper over the "externalService" RPC stubs. Each call borrows a client from rpcstubpool,
 * gives it back with returnResource after a completed call, or with returnBrokenResource when the
 * call throws, so the pool never reuses a client left in an unknown state.
 */
public class UserInformationClient {
    private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
    /**
     * Must be set before any RPC method is called; every method hands clients back through this
     * field.
     */
    public RpcStubPool rpcstubpool = null;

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
        String logFlag = this.getClassName() + ".relieveDevice";

        logger.info("[lid:{}][{}] caller:{}, account:{}, cardNo{}, sysId{}", logIndex, logFlag, caller, account, cardNo, sysId);
        boolean rtn = false;
        // Declared outside the try so the catch block can hand the same client back as broken.
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        try{
            //1. get the rpc client
            ci = this.getServiceClient(logIndex, "externalService");
            if(ci == null){
                logger.warn("[lid:{}][{}] code:{}, cann't get UserInformationService Client", logIndex, logFlag, -1);
                // No client was borrowed, so there is nothing to return to the pool here.
                return rtn;
            }

            //2. operate the rpc
            ResBool res = ci.getClient().relieveDevice(logIndex, caller, account, cardNo, sysId, null);
            if(res.res == ReturnValues.SUCCESS){
                logger.info("[lid:{}][{}] relieveDevice success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }else{
                logger.info("[lid:{}][{}] relieveDevice fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }
            // The client goes back to the pool before res.value is read. Reading a field of the
            // already received result does not need the connection.
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            // Returns the service's boolean even when res.res is not SUCCESS, so a failure code
            // with value true still yields true.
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
        String logFlag = this.getClassName() + ".registerAccounts";

        logger.info("[lid:{}][{}] caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        // Starts as an empty list, so a non-success code gives an empty list, while no client or
        // an exception gives null. Callers can tell the two apart.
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
                // Can replace the empty list with null when the service reports success but sends
                // back no results.
                result = convertRegisters(res.getValue());
                logger.info("[lid:{}][{}] registerAccounts success! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }else{
                logger.info("[lid:{}][{}] registerAccounts fail! result:{}, value:{}", logIndex, logFlag, res.res, res.value);
            }
            // Reached for both success and failure codes; only an exception marks the client
            // broken.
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
        // Null and empty input both give null rather than an empty list. The size check also keeps
        // the loop below from running on null.
        if(null==res || 0>=res.size()){
            return null;
        }
    List<RegisterResult> result = new ArrayList<RegisterResult>();
    RegisterResult tmp = null;
    // Copies only account and identify; any other RegResult fields are dropped. Output order
    // follows input order, one entry per item.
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
        String logFlag = this.getClassName() + ".fetchMyDigitalAccount";

        logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex, logFlag, caller, account);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        // Stays empty when the service returns a non-success code, so callers get {} rather than
        // null in that case.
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
                // A value that is not a JSON object throws here. The broad catch below then
                // returns the client as broken and the method returns null.
                JSONObject resp = JSONObject.parseObject(res.getValue());
                // Missing keys are stored as null values, so both keys are always present after a
                // successful call.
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
        String logFlag = this.getClassName() + ".queryAccInf";

        logger.info("[lid:{}][{}] caller:{}, accountId:{}", logIndex, logFlag, caller, accountId);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        // A non-success code returns this empty AccountInf; only no client or an exception gives
        // null.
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
                // Parse errors land in the catch below, which returns the client as broken even
                // though the RPC itself completed.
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
        // Uses the same log flag as queryAccInf, so log lines from the two methods share one tag.
        String logFlag = this.getClassName() + ".queryAccInf";

        logger.info("[lid:{}][{}] caller:{}, datas:{}, pageNo:{}, pageSize:{}", logIndex, logFlag, caller, datas, pageNo, pageSize);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;
        // A non-success code returns this empty Paging; no client or an exception gives null.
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
                // Parsed with the raw Paging class, so the element types are whatever fastjson
                // builds from the JSON, not the declared Map type.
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
     * Returns the service's result map for success and failure codes alike. null means no client
     * or a TException.
     */
    public Map<String,String> importThirdPartyAccount(long logIndex,String caller, List<String> thirdAccounts, String thirdType){
        String logFlag = this.getClassName() + ".importThirdPartyAccount";
        logger.info("[lid:{}][{}] >> caller:{} thirdAccounts:{}, thirdType:{}",logIndex, logFlag,caller,thirdAccounts, thirdType);
        RpcClientInfo<UserInfoExternalStub.Client> ci = null;

        try{
            ci = getServiceClient(logIndex,"externalService");
            if(ci==null){
                // The pattern has three placeholders but only two arguments, so the "id" slot
                // prints as a literal {}.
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
            // Returned regardless of res.res; callers must not read a non-null map as success.
            return res.value;
        }catch (TException e){
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            // The exception is passed as the last argument with an unused placeholder, so slf4j
            // fills the placeholder with it.
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}",logIndex, logFlag,e);
        }
        return null;
    }

    /**
     * Returns the service's list whatever res.res is. null means no client or a TException.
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
     * Boxed Boolean so that null can mean "no client or exception", distinct from a false answer
     * from the service.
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
            // Unboxed value from ResBool; the service's false is returned as Boolean.FALSE, not
            // null.
            return res.value;
        }catch (TException e){
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}",logIndex, logFlag,e);
        }
        return null;
    }

    /**
     * Boxed return: null means no client or a TException; otherwise the service's value, whatever
     * the code.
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

            // NO_CONTENT is logged as success as well. This only affects logging; the return value
            // is the same either way.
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
     * Returns the whole response object rather than its value, so callers must check res
     * themselves. NO_CONTENT and other codes come back unchanged; null means no client or a
     * TException.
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
            // start and stop are passed to the service unchanged; this client applies no range
            // checks.
            ResLongListStr res = ci.getClient().getSubscribeDevices(logIndex,caller,appId,subscribeId,start,stop,null);
            if(res.res==ReturnValues.SUCCESS||res.res == ReturnValues.NO_CONTENT){
                logger.info("[lid:{}][{}]getSubscribeDevices sucess!", logIndex, logFlag);
            }else{
                logger.warn("[lid:{}][{}]getSubscribeDevices failed! errcode:{}",logIndex, logFlag,res.res);
            }
            rpcstubpool.returnResource(logIndex, "externalService", ci);
            // Returning the response after the client has been given back is fine, because the
            // result object is already fully read.
            return res;
        }catch (TException e){
            rpcstubpool.returnBrokenResource(logIndex, "externalService", ci);
            logger.warn("[lid:{}][{}] exception happened! detail:\n{}",logIndex, logFlag,e);
        }
        return null;
    }

}
