package com.ralvalor.atp.uic.start;

import com.alibaba.fastjson.JSON;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uic.common.Utils;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.rpcstubpool.RpcClientInfo;
import com.ralvalor.atp.uic.rpcstubpool.RpcStubPool;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remote login and account calls that borrow a client from the stub pool, run
 * the call, and return the client to the pool or mark it broken on failure.
 */
public class UserInformationClient  {
    private static Logger logger = LoggerFactory.getLogger(UserInformationClient.class);
    /**
     * Starts null and must be assigned from outside before any call, because every method uses it
     * directly to hand clients back.
     */
    public RpcStubPool rpcstubpool = null;

   
    /**
     * Result codes 0 through 4 all count as success here, and for each of them the value is parsed
     * as a JSON object. Any other code keeps the value as the raw string. The caller tells the
     * codes apart through resultStatus, which always carries the service code unchanged.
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
            // Only caller, cardNo and sn are logged above; the JSON request body is passed through
            // without being logged.
            ResStr res = ci.getClient().mobileLogin(logIndex,caller,cardNo,sn,strJsonReq,null);
            
            // If a success value is not a JSON object, the parse throws. The catch below then
            // marks the client broken and returns null, even though the service answered.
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
            // The client goes back to the pool only on this path, after the result is built. An
            // early return for a null client skips it, because nothing was borrowed.
            rpcstubpool.returnResource(logIndex, "loginService", ci);
            return result;
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
            // ci is still null here if getServiceClient itself threw.
            rpcstubpool.returnBrokenResource(logIndex, "loginService",ci);
            return null;
        }
    }
    
    /**
     * Only code 0 is treated as success, and only then is the value parsed as JSON. A parse
     * failure on that value ends in the catch block and returns null.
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
     * Same pattern as getAccreditAuthCode. The type is passed to the service untouched; nothing
     * here checks its range.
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
     * The value is stored as a raw string for every result code and is never parsed. The ticket
     * and pnToken are sent but not logged.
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
     * The value is stored as a raw string whatever the code. resultStatus is 0 on success and
     * otherwise the service code.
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
     * On code 0 the value must be a JSON object. If it is not, the method returns null through the
     * catch block.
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
     * The value is never parsed here, so a malformed body cannot push this method into its catch
     * block. As in logout, only TException is caught.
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
     * Same shape as checkSmsResetPwd: the raw value is kept for every code, and only TException
     * leads to marking the client broken.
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
     * Codes 0 and 1 both count as success, and for both the value is parsed as a JSON object.
     * Every other code keeps the raw string.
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
            
            // Widening this list means the service must return a JSON object for the added code.
            // Otherwise the parse throws, and the client is marked broken for what was a normal
            // answer.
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
     * On code 0 the value is parsed as a JSON object. Any other code keeps the raw string, and a
     * parse failure returns null through the catch block.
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
    
}
