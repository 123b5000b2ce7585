/*
 * Validates registration, account renaming, customized-account and mobile-binding requests
 * arriving over Thrift and hands them to a RegisterHandler, and also serves echo and a batch
 * query-or-register call. Most methods follow one path: log the input, refuse with
 * SERVER_UNWORKING when stopped, return a numbered ResStr error on the first blank or malformed
 * argument, then delegate and return the handler's ResStr unchanged, turning exceptions into
 * INNER_ERROR. ResourceManageCenter supplies the format validators and the ECSS authorization
 * lookup. The handler and working flag are set by init at startup and cleared by shutdown, so
 * calls that depend on them work only between those two callbacks.
 */
package com.ralvalor.atp.uis.service;

import com.alibaba.fastjson.JSONArray;
import com.ralvalor.atp.uis.basic.req.pojo.BindMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.CustomizeAccountReq;
import com.ralvalor.atp.uis.basic.req.pojo.ForceBindMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.ModifyAccountReq;
import com.ralvalor.atp.uis.basic.req.pojo.RegisterReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.handler.RegisterHandler;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.stub.UserInfoRegisterStub;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.contactclient.common.Utils;
import com.ralvalor.thrift.datatype.ResStr;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implements the Thrift Iface, so each remote call lands on one of these methods; as a Spring
 * service one instance, and so one registerHandler field, serves every call.
 */
@Service
public class RegisterImpl implements UserInfoRegisterStub.Iface {
    private static Logger logger = LoggerFactory.getLogger(RegisterImpl.class);
    /**
     * Becomes true only when init's handler start-up succeeds and is reset by shutdown. Most RPC
     * methods read it to answer SERVER_UNWORKING, while echo and queryOrRegister consult
     * rmc.isWorking() instead.
     */
    private boolean isWorking = false;
    /**
     * Stays null until init runs, which is why shutdown tests it before use.
     */
    private RegisterHandler registerHandler = null;
    /**
     * Provides the account, mobile and customized-account validators and the ECSS operator used by
     * the checks below, and is handed to the handler in init.
     */
    private final ResourceManageCenter rmc;
    private final Config cfg;
    
    @Autowired
    public RegisterImpl(ResourceManageCenter rmc, Config cfg) {
        this.rmc = rmc;
        this.cfg = cfg;
    }
    
    /**
     * Constant prefix joined with each method name to form the logFlag tag seen in every log line
     * of this class.
     */
    private String getClassName() {
        return "RegisterImpl";
    }
    
    /**
     * Runs once after construction: builds the handler from the injected config and resources and
     * records whether it started. If start-up fails, System.exit(0) ends the whole JVM, so this
     * path never leaves the service running with isWorking false.
     */
    @PostConstruct
    public void init() {
        String logFlag = getClassName() + ".init";
        //hard code LOG_INDEX for init function
        long logIndex = UisConstants.LOG_INDEX_INIT;
        registerHandler = new RegisterHandler();
        isWorking = registerHandler.init(logIndex, cfg, rmc);
        if(!isWorking) {
            logger.error("[lid:{}][{}]  RegisterHandler initialized fail!", logIndex, logFlag);
            System.exit(0);
        }
    }
    
    /**
     * Container shutdown hook: releases the handler only if init had succeeded, then clears
     * isWorking so any call arriving afterwards gets SERVER_UNWORKING.
     */
    @PreDestroy
    public void shutdown() {
        if(isWorking) {
            if(registerHandler != null) {
                registerHandler.shutdown(UisConstants.LOG_INDEX_INIT);
            }
            isWorking = false;
        }
    }
    
    /**
     * Registers a new account for the chip cardNo and certificate sn. Checks run in this order:
     * blank cardNo gives 40006, blank sn gives 40020, then the regInfo JSON is parsed and checked,
     * then the ECSS authorization state of sn is looked up. Only a request passing all of them
     * reaches registerHandler.registerAccount; caller is logged but never examined.
     */
    @Override
    public ResStr registerAccount(long logIndex, String caller, String cardNo,
            String sn, String regInfo, String ext) throws TException {
        String logFlag = getClassName() + ".registerAccount";
        // Stopped in the finally below, so every path through the try, including parameter errors
        // and exceptions, is timed.
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}; ext:{}", 
                new Object[]{logIndex, logFlag, caller, cardNo, sn, ext});
        // Tested before any argument, so a stopped service answers SERVER_UNWORKING whatever the
        // input is.
        if(!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        try {
            //这里不判断caller的合法性
            if(StringUtils.isBlank(cardNo)) {
                return new ResStr(40006, "芯片ID为空", null);
            }
            if(StringUtils.isBlank(sn)) {
                return new ResStr(40020, "签名证书SN为空", null);
            }
            // Created empty and filled by the helper; it is used only when the helper returns code
            // 0.
            RegisterReq req = new RegisterReq();
            ResStr res = parseAndCheckRegisterAccountParams(logIndex, regInfo, req);
            // Any non-zero code from the helper is already the client-facing error and is returned
            // as is.
            if(res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }
            //sn已绑定为ecss授权sn或授权用户时拒绝注册
            if (4 == this.rmc.getEcssSyncOperator()
					.checkIsAuthorUser(logIndex, sn, null)) {
                logger.error("[lid:{}][{}]<<  current sn-card is authorize sn!", logIndex, logFlag);
                return new ResStr(41030, "The sn has been bound to the ecss sn", null);
            }
            
            // checkIsAuthorUser is called once per comparison, each time with a null third
            // argument: a result of 4 has already returned 41030 above, a result of 5 returns
            // 41020 here, and any other value lets registration continue.
            if (5 == this.rmc.getEcssSyncOperator()
                    .checkIsAuthorUser(logIndex, sn, null)) {
                logger.warn("[lid:{}][{}]<<  current account is authorize user!", logIndex, logFlag);
                return new ResStr(41020, "The sn has been bound to the ecss user", null);
            }
            // Only the fields the helper copied into req reach the handler, together with cardNo
            // and sn as received.
            res = registerHandler.registerAccount(logIndex, cardNo, sn, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch(Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", 
                    logIndex, logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }
    
    /**
     * Parses regInfo and copies accepted fields into the caller-supplied req, returning code 0 or
     * the first error. Example: regInfo of only spaces gives 40001 before any parsing; a parsed
     * request with a password but a blank device name gives 40005, by which point req already
     * holds the password.
     */
    private ResStr parseAndCheckRegisterAccountParams(long logIndex, 
            String regInfo, RegisterReq req){
        String logFlag = getClassName() + ".registerAccount_checkParam";
        // Code 0 with a null value means all checks passed; callers test only getRes().
        ResStr res = new ResStr(0, null, null);
        if(StringUtils.isBlank(regInfo)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }
        try {
            // A null result and an exception from fromJSONStr both map to INNER_ERROR, not to a
            // parameter error code.
            RegisterReq tmpreq = RegisterReq.fromJSONStr(logIndex, regInfo);
            if(tmpreq == null) {
                logger.error("[lid:{}][{}] Failed to parse json string into bean object!", 
                        logIndex, logFlag);
                return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
            } else {
                if(StringUtils.isBlank(tmpreq.getPasswd())) {
                    logger.error("[lid:{}][{}]<<  parameter error! password is null! " + 
                            "request parameter:{}; inner request object: {}", 
                    logIndex, logFlag, regInfo, req);
                    return new ResStr(40003, "密码为空", null);
                }
                // Set before the device-name check, so req is partly filled on a 40005 return; the
                // caller discards req in that case.
                req.setPasswd(tmpreq.getPasswd());
                if(StringUtils.isBlank(tmpreq.getDeviceName())) {
                    logger.error("[lid:{}][{}]<<  parameter error! device name is null! " + 
                            "inner request object: {}", 
                    logIndex, logFlag, req);                    
                    return new ResStr(40005, "设备名为空", null);
                }
                req.setDeviceName(tmpreq.getDeviceName());
                
                //可选填
                req.setNickName(tmpreq.getNickName());
                // Like the nickname, these are copied unchecked, so null or blank values pass
                // through to the handler.
                req.setAvatarId(tmpreq.getAvatarId());
                req.setThumbnailId(tmpreq.getThumbnailId());
            }
        } catch(Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse request " +
                    "to RefreshTicketReq object! detail: {}", 
                    logIndex, logFlag, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }
        return res;
    }

    /**
     * Passes cardNo, sn, oldAccount and innerAuthCode straight to the handler once
     * getNewAccount_checkParam returns code 0; unlike the JSON-based methods, there is no request
     * object to build.
     */
    @Override
    public ResStr getNewAccount(long logIndex, String caller, String cardNo,
            String sn, String oldAccount, String innerAuthCode, String ext)
            throws TException {
        String logFlag = getClassName() + ".getNewAccount";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; oldAccount: {}, innerAuthCode: {}, ext: {}", 
                logIndex, logFlag, caller, cardNo, sn, oldAccount, innerAuthCode, ext);
        if(!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        try {
            ResStr res = getNewAccount_checkParam(cardNo, sn, oldAccount,
                    innerAuthCode);
            if(res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }
            res = registerHandler.getNewAccount(logIndex, cardNo, sn, oldAccount, innerAuthCode);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", 
                    logIndex, logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }
    
    /**
     * Blank checks come first, so a blank oldAccount yields 40010 and only a non-blank one is
     * tested by isValidAccount for 41004. Order: cardNo 40006, sn 40020, oldAccount 40010,
     * innerAuthCode 40007, format 41004; the first failure wins, and innerAuthCode is only tested
     * for blankness.
     */
    private ResStr getNewAccount_checkParam(String cardNo, String sn,
            String oldAccount, String innerAuthCode) {
        ResStr res = new ResStr(0, null, null);
        if(StringUtils.isBlank(cardNo)){
            return new ResStr(40006, "芯片ID为空", null);
        }
        if(StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }
        if(StringUtils.isBlank(oldAccount)) {
            return new ResStr(40010, "旧帐号为空", null);
        }
        if(StringUtils.isBlank(innerAuthCode)) {
            return new ResStr(40007, "内部验证码为空", null);
        }
        if(!this.rmc.getCommonUtils().isValidAccount(oldAccount)) {
            return new ResStr(41004, "旧帐号格式非法", null);
        }
        return res;
    }

    /**
     * Renames an account described by a JSON body. sn is validated but, unlike in registerAccount,
     * not passed on: the handler receives only cardNo and the checked request.
     */
    @Override
    public ResStr modifyAccount(long logIndex, String caller, String cardNo,
            String sn, String strJsonReq, String ext) throws TException {
        String logFlag = getClassName() + ".modifyAccount";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; strJsonReq: {}, ext: {}", 
                logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);
        if(!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        try {
            ModifyAccountReq req = new ModifyAccountReq();
            ResStr res = modifyAccount_checkParam(logIndex, cardNo, sn,
                    strJsonReq, req);
            if(res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }
            res = registerHandler.modifyAccount(logIndex, cardNo, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", 
                    logIndex, logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }
    
    /**
     * The body is checked before cardNo and sn, so a call with everything blank gets 40001. Fields
     * are copied into req only after every check passes, so on any error req stays empty. Both
     * format checks run before the inner auth code blank check: a body with a malformed new
     * account and no auth code returns 41005, not 40007.
     */
    private ResStr modifyAccount_checkParam(long logIndex, String cardNo,
            String sn, String strJsonReq, ModifyAccountReq req) {
        String logFlag = getClassName() + ".modifyAccount_checkParam";
        ResStr res = new ResStr(0, null, null);
        if(StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }
        if(StringUtils.isBlank(cardNo)){
            return new ResStr(40006, "芯片ID为空", null);
        }
        if(StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }
        // Not wrapped in a try here; an exception from parsing propagates to modifyAccount's catch
        // and becomes INNER_ERROR, the same code as a null result.
        ModifyAccountReq tmpreq = ModifyAccountReq.fromJSONStr(logIndex, strJsonReq);
        if(tmpreq == null) {
            logger.error("[lid:{}][{}] Failed to parse json string into bean object!", 
                    logIndex, logFlag);
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } else {
            if(StringUtils.isBlank(tmpreq.getOldAccount())) {
                return new ResStr(40010, "旧帐号为空", null);
            }
            if(StringUtils.isBlank(tmpreq.getNewAccount())) {
                return new ResStr(40011, "新帐号为空", null);
            }
            if(!this.rmc.getCommonUtils().isValidAccount(tmpreq.getOldAccount())) {
                return new ResStr(41004, "旧帐号格式非法", null);
            }
            if(!this.rmc.getCommonUtils().isValidAccount(tmpreq.getNewAccount())) {
                return new ResStr(41005, "新帐号格式非法", null);
            }
            if(StringUtils.isBlank(tmpreq.getInnerAuthCode())) {
                return new ResStr(40007, "内部验证码为空", null);
            }
            req.setInnerAuthCode(tmpreq.getInnerAuthCode());
            req.setNewAccount(tmpreq.getNewAccount());
            req.setOldAccount(tmpreq.getOldAccount());
        }
        return res;
    }

    /**
     * Attaches a customized account name to an existing system account; same shape as
     * modifyAccount, except that the stopped-service reply carries an empty message.
     */
    @Override
    public ResStr customizeAccount(long logIndex, String caller, String cardNo,
            String sn, String strJsonReq, String ext) throws TException {
        String logFlag = getClassName() + ".customizeAccount";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; strJsonReq: {}, ext: {}", 
                logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);
        if(!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "", null);
        }
        try {
            CustomizeAccountReq req = new CustomizeAccountReq();
            ResStr res = customizeAccount_checkParam(logIndex, caller, cardNo,
                    sn, strJsonReq, req);
            if(res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }
            res = registerHandler.customizeAccount(logIndex, cardNo, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", 
                    logIndex, logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }
    
    //这里要做caller非空检查
    private ResStr customizeAccount_checkParam(long logIndex, String caller,
            String cardNo, String sn, String strJsonReq, CustomizeAccountReq req) {
        // Unlike the other checks, caller must be non-blank, and a blank caller or a blank body
        // both give 40001; cardNo and sn are tested before either. The base account returns 40002
        // whether blank or refused by isSystemAccount. Then come the customized name (blank
        // 40009), inner auth code (blank 40007) and customized-name format (41003), in that order.
        String logFlag = getClassName() + ".customizeAccount_checkParam";
        ResStr res = new ResStr(0, null, null);
        if(StringUtils.isBlank(cardNo)){
            return new ResStr(40006, "芯片ID为空", null);
        }
        if(StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }
        if(StringUtils.isBlank(caller) || StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }
        // A parsing exception reaches customizeAccount's catch and, like a null result, yields
        // INNER_ERROR.
        CustomizeAccountReq tmpReq = CustomizeAccountReq.fromJSONStr(logIndex, strJsonReq);
        if(tmpReq == null) {
            logger.error("[lid:{}][{}] Failed to parse json string into bean object!", 
                    logIndex, logFlag);
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } else {
            if(StringUtils.isBlank(tmpReq.getAccount())) {
                return new ResStr(40002, "帐号为空", null);
            } else {
                // Only a system account is accepted as the base here, whereas the mobile methods
                // below also accept a customized account.
                if(!this.rmc.getCommonUtils().isSystemAccount(tmpReq.getAccount())) {
                    logger.error("[lid:{}][{}]<<  mobile invalid!", logIndex, logFlag);
                    return new ResStr(40002, "帐号格式非法", null);
                }
            }
            if(StringUtils.isBlank(tmpReq.getCustomizeAccount())) {
                return new ResStr(40009, "自定义帐号为空", null);
            }
            if(StringUtils.isBlank(tmpReq.getInnerAuthCode())) {
                return new ResStr(40007, "内部验证码为空", null);
            }
            if(!this.rmc.getCommonUtils().isCustomizeAccount(tmpReq.getCustomizeAccount())) {
                return new ResStr(41003, "自定义帐号格式非法", null);
            }
            // Reached only when every check passes, so req is either fully filled or left empty.
            req.setAccount(tmpReq.getAccount());
            req.setCustomizeAccount(tmpReq.getCustomizeAccount());
            req.setInnerAuthCode(tmpReq.getInnerAuthCode());
        }
        return res;
    }

    /**
     * Asks the handler to send an authorization code to a mobile number for an account that may be
     * either a system or a customized account. Validation order: cardNo 40006, sn 40020, blank
     * account 40002, blank mobile 40004, account format 41001, mobile format 41002.
     */
    @Override
    public ResStr getMobileAuthCode(long logIndex, String caller, String cardNo,
            String sn, String account, String mobile, String ext)
            throws TException {
        String logFlag = getClassName() + ".getMobileAuthCode";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; account:{}, mobile: {}, ext: {}", 
                logIndex, logFlag, caller, cardNo, sn, account, mobile, ext);
        if(!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        try {
            if(StringUtils.isBlank(cardNo)){
                return new ResStr(40006, "芯片ID为空", null);
            }
            if(StringUtils.isBlank(sn)) {
                return new ResStr(40020, "签名证书SN为空", null);
            }
            if(StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }
            if(StringUtils.isBlank(mobile)) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40004, "手机号为空", null);
            }
            // Refused only when both validators reject the account; passing either one is enough.
            if(!this.rmc.getCommonUtils().isSystemAccount(account) &&
                    !this.rmc.getCommonUtils().isCustomizeAccount(account)) {
                return new ResStr(41001, "帐号格式非法", null);
            }
            if(!this.rmc.getCommonUtils().isValidMobile(mobile)) {
                return new ResStr(41002, "手机号格式非法", null);
            }
            //国内手机号补全区号前缀
            if(mobile.length() == UisConstants.MOBILE_LENGTH && 
                    mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
                // The prefix is added after isValidMobile, so the validator sees the number as
                // sent; a number of any other length, or one not starting with MOBILE_PREFIX, goes
                // to the handler unchanged.
                mobile = "+86-" + mobile;
            }
            // The fixed last argument is the only thing distinguishing this call from
            // getNewMobileAuthCode, which reaches the same handler method with a different string.
            ResStr res = registerHandler.getMobileAuthCode(logIndex , cardNo, sn, account, 
                    mobile, "XinDaJieAn");
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", 
                    logIndex, logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Same checks, error codes and +86- normalization as getMobileAuthCode; only the fixed last
     * argument to registerHandler.getMobileAuthCode differs, so a validation change must be made
     * in both methods.
     */
    @Override
    public ResStr getNewMobileAuthCode(long logIndex, String caller,
            String cardNo, String sn, String account, String mobile, String ext)
            throws TException {
        String logFlag = getClassName() + ".getNewMobileAuthCode";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; account:{}, mobile: {}, ext: {}", 
                logIndex, logFlag, caller, cardNo, sn, account, mobile, ext);
        if(!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        try {
            if(StringUtils.isBlank(cardNo)){
                return new ResStr(40006, "芯片ID为空", null);
            }
            if(StringUtils.isBlank(sn)) {
                return new ResStr(40020, "签名证书SN为空", null);
            }
            if(StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }
            if(StringUtils.isBlank(mobile)) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40004, "手机号为空", null);
            }
            if(!this.rmc.getCommonUtils().isSystemAccount(account) &&
                    !this.rmc.getCommonUtils().isCustomizeAccount(account)) {
                return new ResStr(41001, "帐号格式非法", null);
            }
            if(!this.rmc.getCommonUtils().isValidMobile(mobile)) {
                return new ResStr(41002, "手机号格式非法", null);
            }
            
            if(mobile.length() == UisConstants.MOBILE_LENGTH && 
                    mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
                mobile = "+86-" + mobile;
            }
            ResStr res = registerHandler.getMobileAuthCode(logIndex , cardNo, sn, account,
                    mobile, "ChinaUnicom");
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", 
                    logIndex, logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Binds a mobile number to an account from a JSON body. The parsed BindMobileReq itself is
     * validated and forwarded, so its mobile is rewritten in place. Order: cardNo 40006, sn 40020,
     * blank body 40001, account 40002, mobile 40004, inner auth code 40007, authCode 40008, then
     * account format 41001 and mobile format 41002.
     */
    @Override
    public ResStr bindMobile(long logIndex, String caller, String cardNo,
            String sn, String strJsonReq, String ext) throws TException {
        String logFlag = getClassName() + ".bindMobile";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; strJsonReq: {}, ext: {}", 
                logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);
        if(!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        try {
            if(StringUtils.isBlank(cardNo)){
                return new ResStr(40006, "芯片ID为空", null);
            }
            if(StringUtils.isBlank(sn)) {
                return new ResStr(40020, "签名证书SN为空", null);
            }
            if(StringUtils.isBlank(strJsonReq)) {
                logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
                return new ResStr(40001, "请求参数为空", null);
            }
            // A parsing exception is caught by the outer catch and, like a null result, yields
            // INNER_ERROR.
            BindMobileReq req = BindMobileReq.fromJSONStr(logIndex, strJsonReq);
            if(req == null) {
                logger.error("[lid:{}][{}] Failed to parse json string into bean object!", 
                        logIndex, logFlag);
                return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
            }
            if(StringUtils.isBlank(req.getAccount())) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }
            if(StringUtils.isBlank(req.getMobile())) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40004, "手机号为空", null);
            }
            if(StringUtils.isBlank(req.getInnerAuthCode())) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40007, "内部验证码为空", null);
            }
            if(StringUtils.isBlank(req.getAuthCode())) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40008, "短信验证码为空", null);
            }
            if(!this.rmc.getCommonUtils().isSystemAccount(req.getAccount()) &&
                    !this.rmc.getCommonUtils().isCustomizeAccount(req.getAccount())) {
                return new ResStr(41001, "帐号格式非法", null);
            }
            if(!this.rmc.getCommonUtils().isValidMobile(req.getMobile())) {
                return new ResStr(41002, "手机号格式非法", null);
            }
            // Rewritten on the request object after validation, so the handler receives the +86-
            // form for a number of MOBILE_LENGTH characters starting with MOBILE_PREFIX.
            if(req.getMobile().length() == UisConstants.MOBILE_LENGTH && 
                    req.getMobile().startsWith(UisConstants.MOBILE_PREFIX)) {
                req.setMobile("+86-" + req.getMobile());
            }
            
            ResStr res = registerHandler.bindMobile(logIndex, cardNo, sn, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", 
                    logIndex, logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Same path as bindMobile except that no authCode is required: only account, mobile and inner
     * auth code must be non-blank before the format checks and the +86- rewrite.
     */
    @Override
    public ResStr forceBindMobile(long logIndex, String caller, String cardNo,
            String sn, String strJsonReq, String ext) throws TException {
        String logFlag = getClassName() + ".forceBindMobile";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; strJsonReq: {}, ext: {}", 
                logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);
        if(!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        try {
            if(StringUtils.isBlank(cardNo)){
                return new ResStr(40006, "芯片ID为空", null);
            }
            if(StringUtils.isBlank(sn)) {
                return new ResStr(40020, "签名证书SN为空", null);
            }
            if(StringUtils.isBlank(strJsonReq)) {
                logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
                return new ResStr(40001, "请求参数为空", null);
            }
            ForceBindMobileReq req = ForceBindMobileReq.fromJSONStr(logIndex, strJsonReq);
            if(req == null) {
                logger.error("[lid:{}][{}] Failed to parse json string into bean object!", 
                        logIndex, logFlag);
                return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
            }
            if(StringUtils.isBlank(req.getAccount())) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }
            if(StringUtils.isBlank(req.getMobile())) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40004, "手机号为空", null);
            }
            if(StringUtils.isBlank(req.getInnerAuthCode())) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40007, "内部验证码为空", null);
            }
            if(!this.rmc.getCommonUtils().isSystemAccount(req.getAccount()) &&
                    !this.rmc.getCommonUtils().isCustomizeAccount(req.getAccount())) {
                return new ResStr(41001, "帐号格式非法", null);
            }
            if(!this.rmc.getCommonUtils().isValidMobile(req.getMobile())) {
                return new ResStr(41002, "手机号格式非法", null);
            }
            if(req.getMobile().length() == UisConstants.MOBILE_LENGTH && 
                    req.getMobile().startsWith(UisConstants.MOBILE_PREFIX)) {
                req.setMobile("+86-" + req.getMobile());
            }
            
            ResStr res = registerHandler.forceBindMobile(logIndex, cardNo, sn, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", 
                    logIndex, logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }
    
    /**
     * 
     * <p>Title: echo</p>
     * <p>Description: echo接口</p>
     * @param logIndex
     * @param caller 调用方
     * @param srcStr
     * @param ext 外部应用扩展
     * @return
     * @throws TException
     */
    @Override
    public ResStr echo(long logIndex, String caller, 
            String srcStr, String ext) throws TException {
        // Returns srcStr as the value with SUCCESS, so a null or empty srcStr comes back
        // unchanged. Availability is judged by rmc.isWorking() rather than this class's isWorking
        // flag, and the timer starts only after that check, so refused calls are not timed.
        String logFlag = getClassName() + ".echo";
        logger.debug("[lid:{}][{}] >> caller:{}, srcStr:{}",
                logIndex, logFlag, caller, srcStr);
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING,
                    "Service is unworking!", null);
        }
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class,
                logFlag);
        try {
            logger.info("[lid:{}][{}] << res:{}", logIndex, logFlag, srcStr);
            return new ResStr(RPCReturnValues.SUCCESS, srcStr, null);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] << exception happened! detail",
                    logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }
    
    /**
     * <p>Title: queryOrRegister</p>
     * @param logIndex
     * @param caller 调用方
     * @param mobiles 手机号列表，JSON 数组格式
     * @param ext 外部应用扩展
     * @return
     * @throws TException
     */
    @Override
    public ResStr queryOrRegister(long logIndex, String caller,
            String mobiles, String ext) throws TException {
        // Parses a JSON array of mobile numbers and hands it, with ext, to
        // registerHandler.queryOrRegister. caller and mobiles must both pass Utils.checkString,
        // the text must parse as an array and the array must pass Utils.checkCollection; any
        // failure returns PARAMETER_ERROR instead of the numbered codes used elsewhere, and these
        // checks run outside the try.
        String logFlag = getClassName() + ".queryOrRegister";
        logger.info("[lid:{}][{}] >> caller:{}, mobiles:{}",
                logIndex, logFlag, caller, mobiles);
        
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!",
                    null);
        }
        
        // Assigned on every path that gets past the checks below, since each failing branch
        // returns.
        JSONArray array;
        if (Utils.checkString(caller) && Utils.checkString(mobiles)) {
            try {
                // Any exception from parseArray is reported as PARAMETER_ERROR, not as
                // INNER_ERROR.
                array = JSONArray.parseArray(mobiles);
            } catch (Exception e) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!",
                        null);
            }
            if (!Utils.checkCollection(array)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!",
                        null);
            }
        } else {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!",
                    null);
        }
        
        // Started only after validation, so requests rejected above are never timed.
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(RegisterImpl.class,
                logFlag);
        try {
            ResStr ret = registerHandler.queryOrRegister(logIndex, array, ext);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag,
                    ret.getRes(), ret.getValue());
            return ret;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] << exception happened! detail",
                    logIndex, logFlag, e);
            // Handler failures still map to INNER_ERROR, here with an English message rather than
            // the one the other methods return.
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }
}
