/*
 * Serves the user-information RPC interface declared by UserInfoManagerStub.Iface. Each public
 * method logs its arguments and checks a working flag. It then validates its inputs in a fixed
 * order, answering the first failure with a numeric code and a message, and hands the request to
 * the UserInfoManagerHandler or to operators obtained from the ResourceManageCenter. Methods that
 * accept JSON text parse it with fastjson in a private *_checkParam helper, which copies the
 * checked fields into a request object the caller created. The handler and the isWorking flag are
 * created in init, which the container runs after construction, and are released in shutdown.
 * Exceptions from the delegates are logged and become INNER_ERROR results.
 */
package com.ralvalor.atp.uis.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.annotation.Ticket;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AtompAccredDeviceReq;
import com.ralvalor.atp.uis.basic.pojo.Device;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.req.pojo.AccreditDeviceReq;
import com.ralvalor.atp.uis.basic.req.pojo.JudgeCompleteReq;
import com.ralvalor.atp.uis.basic.req.pojo.LoginBindMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.LoginCommonReq;
import com.ralvalor.atp.uis.basic.req.pojo.ModifyAvatarReq;
import com.ralvalor.atp.uis.basic.req.pojo.PushNoticeReq;
import com.ralvalor.atp.uis.basic.req.pojo.RefreshTicketReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.handler.UserInfoManagerHandler;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.atp.uis.transfer.UisPreload;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.contactclient.common.Utils;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResMapStrStr;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.transfer.annotation.AsmGenerated;
import com.ralvalor.transfer.annotation.TransferMethod;
import com.ralvalor.transfer.constant.TranferTypeEnum;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserInfoManagerImpl implements UserInfoManagerStub.Iface {

    private static final Logger logger = LoggerFactory.getLogger(UserInfoManagerImpl.class);

    /**
     * Set from the boolean result of the handler's init and cleared by shutdown. The methods up to
     * getPushMsg return SERVER_UNWORKING while it is false. Methods from echo onward either check
     * rmc.isWorking() instead or do no working check.
     */
    private boolean                   isWorking = false;                          // 服务是否在工作
    /**
     * Created and initialised in init. Most business calls are forwarded to it, while a few
     * methods go straight to operators taken from rmc.
     */
    private UserInfoManagerHandler    uimHandler;                                 // 用户信息管理句柄
    /**
     * Resource centre shared with the handler. It supplies the CommonUtils validators, the ECSS
     * sync operator, the account/device operator and its own working flag. It is also passed to
     * the handler's init, so both sides use the same resources.
     */
    private final ResourceManageCenter rmc;
    /**
     * Configuration that is handed only to the handler's init; no method in this class reads it
     * directly.
     */
    private final Config cfg;

    /**
     * Constructor injection fills both final references. Nothing else is set up here because the
     * handler needs both collaborators and is built in init.
     */
    @Autowired
    public UserInfoManagerImpl(ResourceManageCenter rmc,Config cfg){
        this.rmc = rmc;
        this.cfg = cfg;
    }

    /**
     * <P>
     * 简单描述:获取类名,用于打印log
     * </P>
     *
     * @return
     */
    private String getClassName() {
        // Returns a fixed literal that prefixes each method's logFlag, so log tags do not depend
        // on reflection. Most methods append a dot and their own name, for example
        // "UserInfoManagerImpl.init".
        return "UserInfoManagerImpl";
    }

    /**
     *
     * 简单描述: 初始化函数
     *
     */
    @PostConstruct
    public void init() {
        String logFlag = getClassName() + ".init";
        // Startup has no incoming request, so the constant LOG_INDEX_INIT tags the init log lines;
        // shutdown passes the same constant to the handler.
        long logIndex = UisConstants.LOG_INDEX_INIT;

        // A fresh handler is built on each init call. Its init receives the log index, the
        // configuration and the resource centre, and its boolean result becomes the working flag
        // read by the request methods.
        uimHandler = new UserInfoManagerHandler();
        isWorking = uimHandler.init(logIndex, cfg, rmc);
        // A failed handler init ends the whole JVM through System.exit(0), with the
        // normal-termination status. The process therefore does not keep running with a service
        // that answers only SERVER_UNWORKING.
        if (!isWorking) {
            logger.error("[lid:{}][{}] User Information Manager Handler initialized fail!", logIndex, logFlag);
            System.exit(0);
        }
        return;
    }

    /**
     *
     * 简单描述:停止时执行的代码
     *
     */
    @PreDestroy
    public void shutdown() {
        // Only a working instance shuts the handler down. Clearing the flag afterwards makes a
        // second shutdown call do nothing, and it makes the isWorking-guarded methods answer
        // SERVER_UNWORKING from then on.
        if (isWorking) {
            // Guards the handler call in case the flag is true while no handler is set; with init
            // as written, the handler exists before the flag is assigned.
            if (null!=uimHandler) {
                uimHandler.shutdown(UisConstants.LOG_INDEX_INIT);
            }
            isWorking = false;
        }
    }

    /**
     *
     * 简单描述: 获取绑定手机或修改手机的短信验证码
     *
     * @param logIndex
     * @param caller
     * @param sn
     * @param account
     * @param mobile
     * @return
     * @see
     */
    @Override
    public ResStr getBindOrModifyMobileAuthCode(long logIndex, String caller, String cardNo, String sn, String ticket,
                                                String account, String mobile, int type, String ext) throws TException {
        // Requests an SMS auth code for binding or changing a mobile. Checks run in a fixed order
        // and the first failure decides the answer: working flag, ticket (40035), cardNo (40006),
        // sn (40020), account (40002), blank mobile (40004) and mobile format (41002). For
        // example, a call with both ticket and cardNo blank returns 40035. The ticket is tested
        // only for presence and is not passed to the handler.
        String logFlag = getClassName() + ".getBindOrModifyMobileAuthCode";
        // The timer starts before validation; the finally block of the handler call stops it.
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; account:{}, mobile:{}, type: {}, ext: {}",
                logIndex, logFlag, caller, cardNo, sn, account, mobile, type, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            // A stopped or failed service answers this call with SERVER_UNWORKING without touching
            // the handler.
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            // Only the presence of the ticket is tested here; this method does not judge whether
            // the ticket is valid.
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(cardNo)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40006, "芯片ID为空",null);
        }

        if (StringUtils.isBlank(sn)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40020, "签名证书SN为空",null);
        }

        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40004, "手机号为空", null);
        }
        // Format is validated on the raw input, before any prefix is added, so isValidMobile sees
        // the number exactly as the client sent it.
        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}]<<  mobile invalid!", logIndex, logFlag);
            return new ResStr(41002, "手机号格式非法", null);
        }

        // 假如不是国际通用手机号，则需要加入+86前缀
        if (mobile.length()==UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
            mobile = "+86-"+mobile;
        }
        try {
            // The int type is converted to an SmsType using the log index. An exception from that
            // conversion or from the handler is caught below and reported as INNER_ERROR. The last
            // argument is a fixed tag string, and it is the only difference from
            // getNewBindOrModifyMobileAuthCode.
            ResStr res = uimHandler.getBindOrModifyMobileAuthCode(logIndex, cardNo, sn, account, mobile,
                    SmsType.fromInt(logIndex, type), "XinDaJieAn");
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            // Stops the timer on both the success path and the exception path of the handler call.
            mTimer.stop();
        }
    }

    @Override
    public ResStr getNewBindOrModifyMobileAuthCode(long logIndex, String caller, String cardNo, String sn, String ticket,
                                                String account, String mobile, int type, String ext) throws TException {
        // Uses the same validation chain, the same mobile normalisation and the same handler
        // method as getBindOrModifyMobileAuthCode. Only the fixed tag string in the last argument
        // differs, so a change to the checks has to be made in both methods to keep them in step.
        String logFlag = getClassName() + ".getNewBindOrModifyMobileAuthCode";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; account:{}, mobile:{}, type: {}, ext: {}",
                logIndex, logFlag, caller, cardNo, sn, account, mobile, type, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(cardNo)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40006, "芯片ID为空",null);
        }

        if (StringUtils.isBlank(sn)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40020, "签名证书SN为空",null);
        }

        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40004, "手机号为空", null);
        }
        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}]<<  mobile invalid!", logIndex, logFlag);
            return new ResStr(41002, "手机号格式非法", null);
        }

        // 假如不是国际通用手机号，则需要加入+86前缀
        if (mobile.length()==UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
            mobile = "+86-"+mobile;
        }
        try {
            // Same handler call as the older variant; only the final tag argument differs.
            ResStr res = uimHandler.getBindOrModifyMobileAuthCode(logIndex, cardNo, sn, account, mobile,
                    SmsType.fromInt(logIndex, type), "ChinaUnicom");
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 绑定手机
     *
     * @param logIndex
     * @param caller
     * @param account
     * @param strJsonReq 绑定手机请求信息json格式
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr bindMobile(long logIndex, String caller, String cardNo, String sn, String ticket,
                                                String account, String strJsonReq, String ext) throws TException {
        // Binds a mobile from a JSON request. After the working and ticket checks,
        // bindMobile_checkParam parses strJsonReq into req. Only a result code of 0 lets req reach
        // the handler, together with cardNo, sn and account.
        String logFlag = getClassName() + ".bindMobile";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, sn: {}; account:{}, strJsonReq: {}, ext: {}",
                logIndex, logFlag, caller, cardNo, sn, account, strJsonReq, ext);

        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40035, "ticket为空", null);
        }

        // req starts empty and the check helper fills it in place. The helper's return code, not
        // the state of the object, tells whether req is usable.
        LoginBindMobileReq req = new LoginBindMobileReq();
        // 对请求参数进行校验
        ResStr res = bindMobile_checkParam(logIndex, cardNo, account, strJsonReq, req);
        // Any non-zero code from the helper is returned to the client unchanged, including the
        // INNER_ERROR it produces for unparseable JSON.
        if (0 != res.getRes()) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return res;
        }

        try {
            // The ticket has been checked for presence but is not forwarded; the handler receives
            // cardNo, sn, account and the filled request.
            res = uimHandler.bindMobile(logIndex, cardNo, sn, account, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Checks cardNo (40006) and account (40002), then parses the JSON and copies authCode and the
     * normalised mobile into req. strJsonReq itself is not tested for blankness here. If parsing
     * throws, or returns null so that a getter call fails, the catch returns INNER_ERROR. On an
     * early return req may already hold the auth code, so callers must look at the code before
     * using req.
     */
    private ResStr bindMobile_checkParam(long logIndex, String cardNo, String account, String strJsonReq, LoginBindMobileReq req) {
        String logFlag = getClassName() + ".bindMobile_checkParam";

        // The success result is created up front with code 0 and is returned untouched when every
        // check passes.
        ResStr res = new ResStr(0, null, null);

        if (StringUtils.isBlank(cardNo)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40006, "芯片ID为空",null);
        }

        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        try {
            // fastjson maps the JSON onto a temporary object. Only the fields checked below are
            // copied into req, so any other fields in the request never reach the handler.
            LoginBindMobileReq tmpReq = (LoginBindMobileReq)JSON.parseObject(strJsonReq,LoginBindMobileReq.class);
            // 检测 短信验证码不能为空
            if (StringUtils.isBlank(tmpReq.getAuthCode())) {
                return new ResStr(40008, "短信验证码为空", null);
            }
            req.setAuthCode(tmpReq.getAuthCode());

            // 检测手机号
            if (StringUtils.isBlank(tmpReq.getMobile())) {
                return new ResStr(40004, "手机号为空", null);
            }

            // Format is checked on the raw value from the JSON, before the prefix rule below
            // changes it.
            if (!rmc.getCommonUtils().isValidMobile(tmpReq.getMobile())) {
                return new ResStr(41002, "手机号格式非法", null);
            }
            // 假如不是国际通用手机号，则需要加入+86前缀
            if (tmpReq.getMobile().length()==UisConstants.MOBILE_LENGTH && tmpReq.getMobile().startsWith(UisConstants.MOBILE_PREFIX)) {
                req.setMobile("+86-"+tmpReq.getMobile());
            }else {
                req.setMobile(tmpReq.getMobile());
            }
        } catch (Exception ex) {
            // Parse errors and failed getter calls on a null result end up here. The raw JSON is
            // logged in full with the stack trace.
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to LoginBindMobileReq object! detail: {}", logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;

    }

    @Override
    public ResStr forceBindMobile(long logIndex, String caller, String cardNo, String sn, String ticket, String account,
                                  String mobile, String ext) throws TException {
        // Binds a mobile without an auth code. After the working check it validates only the
        // ticket (40035) and the mobile (40004, then 41002), normalises the mobile, and hands
        // account, mobile and ticket to the handler.
        String logFlag = getClassName() + ".forceBindMobile";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, mobile: {}, ext: {}",
                logIndex, logFlag, caller, account, mobile, ext);

        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40004, "手机号为空", null);
        }
        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}]<<  invalid mobile!", logIndex, logFlag);
            return new ResStr(41002, "手机号格式非法", null);
        }

        // 假如不是国际通用手机号，则需要加入+86前缀
        if (mobile.length()== UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
            mobile = "+86-" + mobile;
        }


        try {
            // The ticket is forwarded here, unlike in bindMobile, where it is only checked for
            // presence.
            ResStr res = uimHandler.forceBindMobile(logIndex, account, mobile, ticket);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }


    @Override
    public ResStr unBindDeviceImei(long logIndex, String caller, String cardNo, String sn, String imei, String account, String ext) throws TException {
        // Removes an IMEI binding. No ticket is taken. cardNo (40006), account (40002) and imei
        // (40037) must be non-blank. sn is forwarded to the handler with account, cardNo and imei,
        // without a blankness check.
        String logFlag = getClassName() + ".unBindDeviceImei";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, cardNo:{}, imei: {}, ext: {}",
                logIndex, logFlag, caller, account, cardNo, imei, ext);

        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (StringUtils.isBlank(imei)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40037, "设备标识imei为空", null);
        }


        try {
            // The argument order here is account, cardNo, sn, imei, which differs from the order
            // of this method's own parameters; keep it in step with the handler signature.
            ResStr res = uimHandler.unBindDeviceImei(logIndex, account, cardNo, sn, imei);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 修改绑定手机
     *
     * @param logIndex
     * @param caller
     * @param cardNo
     * @param account
     * @param strJsonReq
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr modifyMobile(long logIndex, String caller, String ticket, String cardNo, String account, String strJsonReq, String ext)
            throws TException {
        // Changes the bound mobile. After the working and ticket checks, modifyMobile_checkParam
        // validates the JSON into req. The handler then receives cardNo, account and req; the
        // ticket is tested only for presence.
        String logFlag = getClassName() + ".modifyMobile";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, cardNo: {}, account:{}, strJsonReq: {}, ext: {}",
                logIndex, logFlag, caller, cardNo, account, strJsonReq, ext);

        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        LoginBindMobileReq req = new LoginBindMobileReq();
        // 对请求参数进行校验
        ResStr res = modifyMobile_checkParam(logIndex, cardNo, account, strJsonReq, req);
        if (0 != res.getRes()) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return res;
        }
        try {
            res = uimHandler.modifyMobile(logIndex, cardNo, account, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Unlike bindMobile_checkParam, this helper rejects a blank JSON body first (40001), then a
     * blank account (40002) and a blank cardNo (40006), in that order. The parsing, auth-code,
     * mobile and prefix steps that follow match the bind helper. For example, an empty strJsonReq
     * with a blank account returns 40001 because the body check comes first.
     */
    private ResStr modifyMobile_checkParam(long logIndex, String cardNo, String account, String strJsonReq, LoginBindMobileReq req) {
        String logFlag = getClassName() + ".modifyMobile_checkParam";

        ResStr res = new ResStr(0, null, null);

        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }
        if (StringUtils.isBlank(cardNo)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40006, "芯片ID为空", null);
        }

        try {
            // A parse failure, or a null parse result that makes the getter call fail, lands in
            // the catch and is reported as INNER_ERROR rather than as a parameter code.
            LoginBindMobileReq tmpReq = (LoginBindMobileReq)JSON.parseObject(strJsonReq,LoginBindMobileReq.class);
            // 检测 短信验证码不能为空
            if (StringUtils.isBlank(tmpReq.getAuthCode())) {
                return new ResStr(40008, "短信验证码为空", null);
            }
            req.setAuthCode(tmpReq.getAuthCode());

            // 检测 手机号
            if (StringUtils.isBlank(tmpReq.getMobile())) {
                return new ResStr(40004, "手机号为空", null);
            }
            if (!rmc.getCommonUtils().isValidMobile(tmpReq.getMobile())) {
                return new ResStr(41002, "手机号格式非法", null);
            }
            // 假如不是国际通用手机号，则需要加入+86前缀
            if (tmpReq.getMobile().length()==UisConstants.MOBILE_LENGTH && tmpReq.getMobile().startsWith(UisConstants.MOBILE_PREFIX)) {
                req.setMobile("+86-" + tmpReq.getMobile());
            }else {
                req.setMobile(tmpReq.getMobile());
            }
        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to LoginBindMobileReq object! detail: {}", logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    /**
     * 管理后台系统修改绑定手机
     *
     * @param logIndex
     * @param caller
     * @param account
     * @param mobile
     * @param ext
     * @return
     * @throws TException
     */
    @Override
    public ResStr atompModifyMobile(long logIndex, String caller, String account, String mobile, String ext)
            throws TException {
        // Back-office mobile change. It takes no ticket and no auth code. After the working check
        // it needs a non-blank account (40002) and a mobile that is present and valid (40004,
        // 41002). It then normalises the mobile and calls the handler with account and mobile
        // only.
        String logFlag = getClassName() + ".atompModiflyMobile";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, moblie: {}, ext: {}",
                logIndex, logFlag, caller, account, mobile, ext);

        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // The account is checked only for blankness here; there is no isSystemAccount test as in
        // unBindMobile.
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (StringUtils.isBlank(mobile)) {
            return new ResStr(40004, "手机号为空", null);
        }
        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            return new ResStr(41002, "手机号格式非法", null);
        }

        // 假如不是国际通用手机号，则需要加入+86前缀
        if (mobile.length()== UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
            mobile = "+86-" + mobile;
        }


        try {
            // Unlike modifyMobile, no cardNo or request object is involved; the handler receives
            // the already normalised number directly.
            ResStr res = uimHandler.atompModifyMobile(logIndex, account, mobile);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 解绑手机
     *
     * @param logIndex
     * @param caller
     * @param account
     * @param mobile
     * @param ext
     * @return
     * @throws TException
     */
    @Override
    public ResStr unBindMobile(long logIndex, String caller, String ticket, String account, String mobile, String ext)
            throws TException {
        // Unbinds a mobile. Checks run in this order: ticket (40035), blank account (40002),
        // account form via isSystemAccount (41001), blank mobile (40004) and mobile format
        // (41002). The mobile is normalised so it matches the form the bind methods pass to the
        // handler, and then account and mobile are sent to the handler.
        String logFlag = getClassName() + ".unBindMobile";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, mobile: {}, ext: {}",
                logIndex, logFlag, caller, account, mobile, ext);

        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        // isSystemAccount runs only after the blank check, so a blank account always gets 40002
        // and never 41001.
        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40004, "手机号为空", null);
        }
        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}]<<  mobile invalid!", logIndex, logFlag);
            return new ResStr(41002, "手机号格式非法", null);
        }

        // 假如不是国际通用手机号，则需要加入+86前缀
        if (mobile.length()== UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
            mobile = "+86-" + mobile;
        }


        try {
            ResStr res = uimHandler.unBindMobile(logIndex, account, mobile);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 修改密码
     *
     * @param logIndex
     * @param caller
     * @param ticket
     * @param account
     * @param passwd
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr modifyPassword(long logIndex, String caller, String ticket, String account, String passwd, String ext)
            throws TException {
        // Changes a password. The password is logged only as asterisks. Validation runs in this
        // order: ticket, blank account, isSystemAccount, blank password. Before the handler runs,
        // the ECSS operator is asked about the account. A result of 5 stops the change with 41020;
        // any other value lets it continue with account, password and ticket.
        String logFlag = getClassName() + ".modifyPassword";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, passwd: {}, ext: {}",
                logIndex, logFlag, caller, account, "******", ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        if (StringUtils.isBlank(passwd)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40003, "密码为空", null);
        }

        try {
            // The ECSS lookup gets null as the first key and the account as the second;
            // checkIsEcssUser does the reverse with an sn. Both calls sit inside the try, so an
            // exception from either one becomes INNER_ERROR.
            int checkIsAuthor = rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex,null,account);
            // Only the value 5 blocks the change here. checkIsEcssUser treats both 4 and 5 as a
            // positive answer, so the two methods do not share one rule.
            if(5 == checkIsAuthor){
                return new ResStr(41020, "The sn has been bound to the ecss user", null);
            }
            ResStr res = uimHandler.modifyPassword(logIndex, account, passwd, ticket);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 重置密码
     *
     * @param logIndex
     * @param caller
     * @param account
     * @param passwd
     * @param ext
     * @return
     * @throws TException
     */
    @Override
    public ResStr resetPassword(long logIndex, String caller, String account, String passwd, String ext)
            throws TException {
        // Resets a password without a ticket. The account must pass isSystemAccount. A failure
        // returns the generic PARAMETER_ERROR instead of the 41001 used by most account checks in
        // this class, so clients that match on code see a different value here.
        String logFlag = getClassName() + ".resetPassword";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, passwd: {}, ext: {}",
                logIndex, logFlag, caller, account, "******", ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "帐号格式非法", null);
        }
        // 在不配置新修改密码的时候将自动进行默认密码重置
        if (StringUtils.isBlank(passwd)) {
            passwd = UisConstants.DEFAULT_PASSWORD;
        }

        try {
            // The handler receives only account and the final password; no ticket or ECSS check is
            // involved, unlike modifyPassword.
            ResStr res = uimHandler.resetPassword(logIndex, account, passwd);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 修改帐号状态
     *
     * @param caller
     * @param logIndex
     * @param account
     * @param status
     * @return
     * @see
     */
    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY,transferName = "modifyAccountStatus")
    @AsmGenerated(flag ="modifyAccountStatus",preClass = UisPreload.class)
    public ResStr modifyAccountStatus(long logIndex, String caller, String account, int status, String ext)
            throws TException {
        // Changes an account's status. No ticket is required. The account must pass
        // isSystemAccount and the status must be one of UisConstants.ACCOUNT_STATUS; each failure
        // returns PARAMETER_ERROR.
        String logFlag = getClassName() + ".modifyAccountStatus";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, status: {}, ext: {}",
                logIndex, logFlag, caller, account, status, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "帐号格式非法", null);
        }

        // The list is rebuilt from the constant array on every call. The int status is boxed to
        // Integer for contains, so membership is decided by Integer.equals against the listed
        // values, and a status that is not in the array is rejected before the handler runs.
        List<Integer> statusList = Arrays.asList(UisConstants.ACCOUNT_STATUS);
        if (!statusList.contains(status)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid status!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "账号状态参数非法", null);
        }

        try {
            ResStr res = uimHandler.modifyAccountStatus(logIndex, account, status);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 校验密码
     *
     * @param caller
     * @param logIndex
     * @param ticket
     * @param account
     * @param passwd
     * @return
     * @see
     */
    @Override
    public ResStr checkPasswd(long logIndex, String caller, String ticket, String account, String passwd, String ext)
            throws TException {
        // Verifies a password. It uses the same order as modifyPassword: ticket (40035), account
        // (40002), isSystemAccount (41001), password (40003). The password is masked in the log.
        // The handler receives only account and password; the ticket is not forwarded and there is
        // no ECSS check.
        String logFlag = getClassName() + ".checkPasswd";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, passwd: {}, ext: {}",
                logIndex, logFlag, caller, account, "******", ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        if (StringUtils.isBlank(passwd)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40003, "密码为空", null);
        }

        try {
            ResStr res = uimHandler.checkPasswd(logIndex, account, passwd);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 修改昵称
     *
     * @param caller
     * @param logIndex
     * @param ticket
     * @param account
     * @param nickName
     * @return
     * @see
     */
    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY,transferName = "modifyNickName")
    @AsmGenerated(flag ="modifyNickName",preClass = UisPreload.class)
    public ResStr modifyNickName(long logIndex, String caller,@Ticket String ticket, String account, String nickName, String ext) throws TException {
        // Sets an account's nickname. Ticket, account presence and isSystemAccount are checked.
        // nickName gets no check of its own and is passed to the handler as is, so a blank or null
        // nickname reaches the handler.
        String logFlag = getClassName() + ".modifyNickName";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, nickName: {}, ext: {}",
                logIndex, logFlag, caller, account, nickName, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        try {
            // The ticket argument carries @Ticket but is used here only for the presence check;
            // the handler receives account and nickName.
            ResStr res = uimHandler.modifyNickName(logIndex, account, nickName);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 帐号设备查询
     *
     * @param caller
     * @param logIndex
     * @param account
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr queryDevices(long logIndex, String caller, String ticket, String account, String ext)
            throws TException {
        // Lists the devices of an account after the ticket, blank-account and isSystemAccount
        // checks. The handler receives only the account.
        String logFlag = getClassName() + ".queryDevices";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, ext: {}",
                logIndex, logFlag, caller, account, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        try {
            // The handler's ResStr is returned as is, so the device list format is whatever the
            // handler puts in its value.
            ResStr res = uimHandler.queryDevices(logIndex, account);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 设备解绑
     *
     * @param caller
     * @param logIndex
     * @param ticket
     * @param account
     * @param strJsonReq
     * @param currentCardNo
     * @return
     * @see
     */
    @Override
    public ResStr relieveDevice(long logIndex, String caller, String ticket, String account, String strJsonReq, String currentCardNo, String cardNo, String ext) throws TException {
        // Unbinds a device. After the working and ticket checks, relieveDevice_checkParam
        // validates account, cardNo and the client description in strJsonReq into req. The handler
        // then receives account, req, currentCardNo and cardNo. currentCardNo is passed on without
        // a check of its own.
        String logFlag = getClassName() + ".relieveDevice";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, strJsonReq:{}, currentCardNo:{}, cardNo:{}, ext: {}",
                logIndex, logFlag, caller, account, strJsonReq, currentCardNo, cardNo, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        // Here the helper call sits inside the try, so an unexpected exception during validation
        // is also reported as INNER_ERROR. A non-zero helper code is returned without an error log
        // line from this method.
        try {
            LoginCommonReq req = new LoginCommonReq();
            // 对请求参数进行校验
            ResStr res = relieveDevice_checkParam(logIndex, account, strJsonReq, cardNo, req);
            if (0 != res.getRes()) {
                return res;
            }
            res = uimHandler.relieveDevice(logIndex, account, req, currentCardNo, cardNo);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Checks in order: body (40001), blank account (40002), isSystemAccount (41001), cardNo
     * (40006). From the JSON, clientModel (40036), pnToken (40015), clientVersion (40017),
     * osVersion (40018) and resource (40019) must be non-blank. clientType (41009), loginType
     * (41010) and osName (41011) must be keys of their UisConstants maps. The first failing check
     * decides the code.
     */
    private ResStr relieveDevice_checkParam(long logIndex, String account, String strJsonReq, String cardNo, LoginCommonReq req) {
        String logFlag = getClassName() + "relieveDevice_checkParam";

        ResStr res = new ResStr(0, null, null);

        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        if (StringUtils.isBlank(cardNo)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40006, "芯片ID为空",null);
        }

        try {
            // Each field is copied into req right after its own check passes, so a failure part
            // way leaves req partly filled; the caller ignores req unless the code is 0.
            LoginCommonReq tmpReq = (LoginCommonReq)JSON.parseObject(strJsonReq,LoginCommonReq.class);
            // 检测 客户端型号不能为空
            if (StringUtils.isBlank(tmpReq.getClientModel())) {
                return new ResStr(40036, "客户端型号为空", null);
            }
            req.setClientModel(tmpReq.getClientModel());

            // 检测 推送标识不能为空
            if (StringUtils.isBlank(tmpReq.getPnToken())) {
                return new ResStr(40015, "推送标识为空", null);
            }
            req.setPnToken(tmpReq.getPnToken());

            // 检测 安通+客户端版本不能为空
            if (StringUtils.isBlank(tmpReq.getClientVersion())) {
                return new ResStr(40017, "安通+客户端版本号为空", null);
            }
            req.setClientVersion(tmpReq.getClientVersion());

            // 检测 客户端操作系统版本号不能为空
            if (StringUtils.isBlank(tmpReq.getOsVersion())) {
                return new ResStr(40018, "客户端操作系统版本号为空", null);
            }
            req.setOsVersion(tmpReq.getOsVersion());

            // 检测 客户端唯一标识不能为空
            if (StringUtils.isBlank(tmpReq.getResource())) {
                return new ResStr(40019, "客户端唯一标识为空", null);
            }
            req.setResource(tmpReq.getResource());

            // 检测 客户端类型是否in 枚举范围
            if (!UisConstants.CLIENT_TYPES.containsKey(tmpReq.getClientType())) {
                return new ResStr(41009, "客户端类型不在枚举范围内", null);
            }
            req.setClientType(tmpReq.getClientType());
            // 检测 登录类型是否in 枚举范围
            if (!UisConstants.LOGIN_TYPES.containsKey(tmpReq.getLoginType())) {
                return new ResStr(41010, "登录类型不在枚举范围内", null);
            }
            req.setLoginType(tmpReq.getLoginType());
            // 检测 操作系统名称是否in 枚举范围
            if (!UisConstants.OS_NAMES.containsKey(tmpReq.getOsName())) {
                return new ResStr(41011, "操作系统名称不在枚举范围内", null);
            }
            req.setOsName(tmpReq.getOsName());

        } catch (Exception ex) {
            logger.error("[lid:{}][{}]<< exception happened! Cann't parse:{} to LoginCommonReq object,detail:{}", logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    /**
     *
     * 简单描述: 设备命名
     *
     * @param caller
     * @param logIndex
     * @param account
     * @param strJsonReq
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr modifyDeviceName(long logIndex, String caller, String ticket, String account, String strJsonReq,
                                   String ext) throws TException {
        // Renames a device. The ticket is required. modifyDeviceName_checkParam turns strJsonReq
        // into a Device and checks the account, and the handler then receives account and that
        // Device.
        String logFlag = getClassName() + ".modifyDeviceName";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller: {}, account:{}, strJsonReq: {}, ext: {}",
                logIndex, logFlag, caller, account, strJsonReq, ext);

        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        Device req = new Device();
        // 对请求参数进行校验
        ResStr res = modifyDeviceName_checkParam(logIndex, account, strJsonReq, req);
        if (0 != res.getRes()) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return res;
        }

        try {
            res = uimHandler.modifyDeviceName(logIndex, account, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * A blank body returns 40001 before parsing. The account checks (40002, 41001) run after
     * parsing, so a body that fails to parse gives INNER_ERROR even when the account is blank too.
     * cardNo (40006) and deviceName (40005) must be non-blank, while bindTime, sn and status are
     * copied without checks.
     */
    private ResStr modifyDeviceName_checkParam(long logIndex, String account, String strJsonReq, Device req) {
        String logFlag = getClassName() + ".modifyDeviceName_checkParam";
        ResStr res = new ResStr(0, null, null);
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        try {
            Device tmpReq = (Device)JSON.parseObject(strJsonReq, Device.class);
            // 检测 帐号不能为空
            if (StringUtils.isBlank(account)) {
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            // 检测 芯片号不能为空
            if (StringUtils.isBlank(tmpReq.getCardNo())) {
                return new ResStr(40006, "芯片ID为空", null);
            }
            req.setCardNo(tmpReq.getCardNo());

            // 检测 设备名称不能为空
            if (StringUtils.isBlank(tmpReq.getDeviceName())) {
                return new ResStr(40005, "设备名为空", null);
            }
            req.setDeviceName(tmpReq.getDeviceName());

            // These three fields are copied unchecked, so null or empty values from the JSON pass
            // through to the handler.
            req.setBindTime(tmpReq.getBindTime());
            req.setSn(tmpReq.getSn());
            req.setStatus(tmpReq.getStatus());

        } catch (Exception ex) {
            logger.error(
                    "[lid:{}][{}] exeception happened! we cann't parse: {}  to Device object! detail: {}", logIndex,
                    logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    /**
     *
     * 简单描述: 查询授信设备详情
     *
     * @param logIndex
     * @param caller
     * @param ticket
     * @param account
     * @param authorizeId
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr getAuthorizeInfo(long logIndex, String caller, String ticket, String account, String cardNo, String authorizeId, String ext)
            throws TException {
        // Reads one device-authorisation record. The order is cardNo (40006) before ticket
        // (40035), then account (40002), isSystemAccount (41001) and authorizeId (40023). The
        // ticket is masked in the log. cardNo must be non-blank, but only account and authorizeId
        // reach the handler.
        String logFlag = getClassName() + ".getAuthorizeInfo";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, ticket: {}, account: {}, cardNo: {}, authorizeId: {}, ext: {}",
                logIndex, logFlag, caller, "******", account, cardNo, authorizeId, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // Because cardNo comes first here, a request missing both cardNo and ticket returns 40006,
        // not the 40035 that most other methods give for that case.
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(account)) {
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        if (StringUtils.isBlank(authorizeId)) {
            return new ResStr(40023, "授信信息id为空", null);
        }

        try {
            ResStr res = uimHandler.getAuthorizeInfo(logIndex, account, authorizeId);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 设备授信
     *
     * @param caller
     * @param logIndex
     * @param ticket
     * @param account
     * @param strJsonReq
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr accreditDevice(long logIndex, String caller, String ticket, String account, String strJsonReq,
                                 String ext) throws TException {
        // Authorises a device. The ticket is required. accreditDevice_checkParam fills req with
        // authorizeId and cardNo from the JSON, and the handler receives account, req and the
        // ticket.
        String logFlag = getClassName() + ".accreditDevice";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, strJsonReq: {}, ext: {}",
                logIndex, logFlag, caller, account, strJsonReq, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        AccreditDeviceReq req = new AccreditDeviceReq();
        // 对请求参数进行检测
        ResStr res = accreditDevice_checkParam(logIndex, account, strJsonReq, req);
        if (0 != res.getRes()) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return res;
        }

        try {
            res = uimHandler.accreditDevice(logIndex, account, req, ticket);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * A blank body gives 40001. After parsing, the account (40002, 41001), the other side's cardNo
     * (40006) and authorizeId (40023) are checked. Only those two fields are copied into req, and
     * only after all checks pass.
     */
    private ResStr accreditDevice_checkParam(long logIndex, String account, String strJsonReq, AccreditDeviceReq req) {
        String logFlag = getClassName() + ".modifyDeviceName_checkParam";
        ResStr res = new ResStr(0, null, null);
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        AccreditDeviceReq tmpReq = new AccreditDeviceReq();
        try {
            tmpReq = (AccreditDeviceReq)JSON.parseObject(strJsonReq, AccreditDeviceReq.class);
            // 检测 帐号不能为空
            if (StringUtils.isBlank(account)) {
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            // 检测 对方芯片号是否存在
            if (StringUtils.isBlank(tmpReq.getCardNo())) {
                return new ResStr(40006, "芯片ID为空", null);
            }

            if (StringUtils.isBlank(tmpReq.getAuthorizeId())) {
                return new ResStr(40023, "授信信息id为空", null);
            }
            req.setAuthorizeId(tmpReq.getAuthorizeId());
            req.setCardNo(tmpReq.getCardNo());
        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to AccreditDeviceReq object! detail: {}", logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    /**
     * 管理后台设备授信
     *
     * @param logIndex
     * @param caller
     * @param account
     * @param strJsonReq
     * @param ext
     * @return
     * @throws TException
     */
    @Override
    public ResStr atompAccreditDevice(long logIndex, String caller, String account, String strJsonReq,
                                      String ext) throws TException {
        // Back-office device authorisation, with no ticket parameter. After the working check,
        // atompAccreditDevice_checkParam fills cardNo, sn and deviceName, and the handler gets
        // account and that request.
        String logFlag = getClassName() + "atompAccredDevice";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, strJsonReq: {}, ext: {}",
                logIndex, logFlag, caller, account, strJsonReq, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        AtompAccredDeviceReq atompAccredDeviceReq = new AtompAccredDeviceReq();
        // 对请求参数进行检测
        ResStr res = atompAccreditDevice_checkParam(logIndex, account, strJsonReq, atompAccredDeviceReq);
        if (0 != res.getRes()) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return res;
        }

        try {
            res = uimHandler.atompAccreditDevice(logIndex, account, atompAccredDeviceReq);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * Checks the body (40001), then after parsing the account (40002, 41001), cardNo (40006), sn
     * and deviceName. sn and deviceName both use code 40023 and differ only in the message, so a
     * client must read the message to tell them apart.
     */
    private ResStr atompAccreditDevice_checkParam(long logIndex, String account, String strJsonReq, AtompAccredDeviceReq req) {
        String logFlag = getClassName() + ".atompAccreditDevice_checkParam";
        ResStr res = new ResStr(0, null, null);
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        AtompAccredDeviceReq tmpReq = new AtompAccredDeviceReq();
        try {
            tmpReq = (AtompAccredDeviceReq)JSON.parseObject(strJsonReq, AtompAccredDeviceReq.class);
            // 检测 帐号不能为空
            if (StringUtils.isBlank(account)) {
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            // 检测 对方芯片号是否存在
            if (StringUtils.isBlank(tmpReq.getCardNo())) {
                return new ResStr(40006, "芯片ID为空", null);
            }

            // 检测 sn
            if (StringUtils.isBlank(tmpReq.getSn())) {
                return new ResStr(40023, "芯片sn为空", null);
            }

            // 检测 名称
            if (StringUtils.isBlank(tmpReq.getDeviceName())) {
                return new ResStr(40023, "设备名称为空", null);
            }
            // All three fields are copied together after every check passes, so req stays empty on
            // any failure.
            req.setCardNo(tmpReq.getCardNo());
            req.setSn(tmpReq.getSn());
            req.setDeviceName(tmpReq.getDeviceName());
        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to AtompAccredDeviceReq object! detail: {}", logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    /**
     *
     * 简单描述: 获取账号信息
     *
     * @param caller
     * @param logIndex
     * @param ticket
     * @param account
     * @param identify
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr getAccountInfo(long logIndex, String caller, String ticket, String account, long identify, String ext)
            throws TException {
        // Fetches account details. After the ticket, account and isSystemAccount checks, identify
        // must be positive: identify 0 or -5 returns 41013, while identify 1 goes through. The
        // handler call passes true as its last argument; this method never passes false.
        String logFlag = getClassName() + ".getAccountInfo";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, identify: {}, ext: {}",
                logIndex, logFlag, caller, account, identify, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! void account!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        // Zero is rejected along with negatives, unlike lastUpdateId in queryAccountsIncrement,
        // where 0 is allowed.
        if (identify<=0) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid identify!", logIndex, logFlag);
            return new ResStr(41013, "更新标识格式非法", null);
        }

        try {
            ResStr res = uimHandler.getAccountInfo(logIndex, account, identify, true);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 账号自定义
     *
     * @param caller
     * @param logIndex
     * @param ticket
     * @param account
     * @param customizeAccount
     * @param ext
     * @return
     * @see
     */
    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY,transferName = "customizeAccount")
    @AsmGenerated(flag ="customizeAccount",preClass = UisPreload.class)
    public ResStr customizeAccount(long logIndex, String caller,@Ticket String ticket, String account,
                                   String customizeAccount, String ext) throws TException {
        // Sets a custom account name. The ticket (40035), a non-blank customizeAccount (40009) and
        // its format via isCustomizeAccount (41003) are checked. The account argument itself is
        // not validated here and goes to the handler as given.
        String logFlag = getClassName() + ".customizeAccount";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account:{}, customizeAccount: {}, ext: {}",
                logIndex, logFlag, caller, account, customizeAccount, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(customizeAccount)) {
            return new ResStr(40009, "自定义帐号为空", null);
        }

        // The rejected value is logged in full so the failing custom account can be found in the
        // logs.
        if (!rmc.getCommonUtils().isCustomizeAccount(customizeAccount)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid customize account:{}", logIndex, logFlag,
                    customizeAccount);
            return new ResStr(41003, "自定义帐号格式非法", null);
        }

        try {
            ResStr res = uimHandler.customizeAccount(logIndex, account, customizeAccount);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 账号查询
     *
     * @param caller
     * @param logIndex
     * @param ticket
     * @param condition
     * @param ext
     * @return
     * @see
     */
    @Override
    public ResStr queryAccount(long logIndex, String caller, String ticket, String condition,
                               String ext) throws TException {
        // Looks up an account by a condition that may be an account or a mobile. A blank condition
        // gives 40032, and one that isValidAccount rejects gives 41001. ext is forwarded to the
        // handler, which most methods here do not do.
        String logFlag = getClassName() + ".queryAccount";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, condition: {}, ext: {}",
                logIndex, logFlag, caller, condition, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if (StringUtils.isBlank(condition)) {
            return new ResStr(40032, "查询参数为空", null);
        }

        if (!rmc.getCommonUtils().isValidAccount(condition)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account or identify!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }
        // 假如不是国际通用手机号，则需要加入+86前缀
        if (rmc.getCommonUtils().isChineseMobile(condition) && condition.length()==UisConstants.MOBILE_LENGTH && condition.startsWith(UisConstants.MOBILE_PREFIX)) {
            condition = "+86-"+condition;
        }

        try {
            ResStr res = uimHandler.queryAccount(logIndex, condition, ext);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 查询多个帐号
     *
     * @param logIndex
     * @param caller
     * @param ticket
     * @param condition
     * @param ext
     * @return
     * @throws TException
     */
    @Override
    public ResStr queryAccountsBatch(long logIndex, String caller, String ticket, List<String> condition, String ext)
            throws TException {
        // Looks up several accounts. The ticket is required, and a null or empty list returns
        // 40032. Entries are not validated or normalised, so blank values, duplicates or mobiles
        // without the prefix reach the handler exactly as sent.
        String logFlag = getClassName() + ".queryAccountsBatch";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, condition: {}, ext: {}",logIndex, logFlag, caller, condition, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if (condition == null || condition.isEmpty()) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(40032, "查询参数为空", null);
        }

        try {
            ResStr res = uimHandler.queryAccountsBatch(logIndex, condition);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * @param logIndex
     * @param caller
     * @param ticket
     * @param account
     * @param lastUpdateId
     * @param batchSize
     * @return
     * @throws TException
     * 根据最后更新标识增量获取更新通讯录资料
     */
    @Override
    public ResStr queryAccountsIncrement(long logIndex, String caller, String ticket, String account,
                                         long lastUpdateId, int batchSize, String ext)
            throws TException {
        // Returns contact data changed after lastUpdateId, in batches. The account must pass
        // isValidAccount, not isSystemAccount. lastUpdateId and batchSize only need to be
        // non-negative: lastUpdateId -1 gives 40034 and batchSize -1 gives 40033, while 0 is
        // accepted for both.
        String logFlag = getClassName()+".queryAccountsIncrement";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account: {}, lastUpdateId:{}, batchSize:{}, ext: {}",logIndex, logFlag, caller, account,lastUpdateId,batchSize, ext);
        // 进行参数有效性检测
        if(!isWorking){
            logger.error("[lid:{}][{}]<<  Service is unworking!",logIndex,logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING,"Service is unworking!",null);
        }
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        if(StringUtils.isBlank(account)){
            return new ResStr(40002,"帐号为空",null);
        }

        if (!rmc.getCommonUtils().isValidAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! ",logIndex,logFlag);
            return new ResStr(41001,"帐号格式非法!",null);
        }

        if(lastUpdateId < 0){
            return new ResStr(40034,"最后更新标识为空!",null);
        }

        // A batchSize of 0 is passed to the handler; how a zero-sized batch is treated is up to
        // the handler.
        if(batchSize < 0){
            return new ResStr(40033,"本批次更新的数量为空!",null);
        }

        try {
            ResStr res = uimHandler.queryAccountsIncrement(logIndex, account, lastUpdateId, batchSize);
            logger.info("[lid:{}][{}]<< result: {}; value:{}",logIndex,logFlag,res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}",logIndex,logFlag, BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR,"服务器内部错误", null);
        }finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 帐号头像修改
     *
     * @param logIndex
     * @param caller
     * @param account
     * @param strJsonReq
     * @return
     * @see
     */
    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY,transferName = "modifyAvatar")
    @AsmGenerated(flag ="modifyAvatar",preClass = UisPreload.class)
    public ResStr modifyAvatar(long logIndex, String caller,@Ticket String ticket, String account,
                               String strJsonReq, String ext) throws TException {
        // Changes an avatar. All checks, including the ticket, live in modifyAvatar_checkParam,
        // which fills avatarId and thumbnailId. The handler receives account and req.
        String logFlag = getClassName() + ".modifyAvatar";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller: {}, account: {}, strJsonReq:{}, ext: {}",logIndex, logFlag, caller, account, strJsonReq, ext);
        // 进行参数有效性检测
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        // 对请求参数进行校验
        ModifyAvatarReq req = new ModifyAvatarReq();
        // The ticket is passed to the helper only for the presence check; it is not forwarded to
        // the handler.
        ResStr res = modifyAvatar_checkParam(logIndex,ticket,account,strJsonReq,req);
        if (0 != res.getRes()) {
            logger.error("[lid:{}][{}]<<  parameter error! ", logIndex, logFlag);
            return res;
        }
        try {
            res = uimHandler.modifyAvatar(logIndex, account, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * <P>
     * 简单描述:帐号头像修改参数检测
     * </P>
     *
     * @param logIndex
     * @param ticket
     * @param account
     * @param strJsonReq
     * @return
     */
    private ResStr modifyAvatar_checkParam(long logIndex,String ticket, String account, String strJsonReq, ModifyAvatarReq req) {
        // Checks in this order: ticket (40035), body (40001), account (40002), isValidAccount
        // (41001), then from the JSON avatarId (40030) and thumbnailId (40031). Both ids are
        // copied into req only after both checks pass, so a failure leaves req empty.
        String logFlag = getClassName() + ".modifyAvatar_checkParam";

        ResStr res = new ResStr(0, null, null);

        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }
        // 检测 帐号不能为空
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isValidAccount(account)) {
            logger.error("[lid:{}][{}] parameter error! invalid account:{}", logIndex, logFlag,account);
            return new ResStr(41001, "帐号格式非法", null);
        }

        try {
            ModifyAvatarReq tmpReq = (ModifyAvatarReq)JSON.parseObject(strJsonReq,ModifyAvatarReq.class);
            // 检测 头像id不能为空
            if (StringUtils.isBlank(tmpReq.getAvatarId())) {
                return new ResStr(40030, "头像id为空", null);
            }
            // 检测 头像缩略图id不能为空
            if (StringUtils.isBlank(tmpReq.getThumbnailId())) {
                return new ResStr(40031, "头像略缩图id为空", null);
            }

            req.setAvatarId(tmpReq.getAvatarId());
            req.setThumbnailId(tmpReq.getThumbnailId());
        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to ModifyAvatarReq object! detail: {}",
                    logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    /**
     *
     * 简单描述: 通过pn后台发送消息
     *
     * @param logIndex
     * @param caller
     * @param ticket
     * @param strJsonReq
     * @return
     * @see
     */
    @Override
    public ResStr pnNotice(long logIndex,String caller,String ticket,String strJsonReq,String ext) throws TException {
        // Sends a push message through the pn backend. The ticket is required. pnNotice_checkParam
        // validates the JSON into req, and the handler receives the destination list, message and
        // topic taken from req. Its exception result carries the text "exception happened!"
        // instead of the internal-error text used by the earlier methods.
        String logFlag = getClassName()+".pnNotice";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, strJsonReq:{}, ext:{}",logIndex,logFlag,caller,strJsonReq,ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }
        // 对请求参数进行校验
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        PushNoticeReq req = new PushNoticeReq();
        // ticket is passed to the helper but is not tested there; the blank-ticket check above is
        // the only one.
        ResStr res = pnNotice_checkParam(logIndex,ticket,strJsonReq,req);
        if (0 != res.getRes()) {
            logger.error("[lid:{}][{}]<<  parameter error! ", logIndex, logFlag);
            return res;
        }

        try {
            res = uimHandler.pnNotice(logIndex,req.getDstAccount(),req.getMsg(),req.getTopic());
            logger.info("[lid:{}][{}]<< result: {}; value:{}",logIndex,logFlag,res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR,"exception happened!",null);
        }finally {
            mTimer.stop();
        }

    }

    /**
     * <P>简单描述:推送消息参数检测</P>
     * @param logIndex
     * @param ticket
     * @param strJsonReq
     * @param req
     * @return
     */
    private ResStr pnNotice_checkParam(long logIndex,String ticket,String strJsonReq,PushNoticeReq req){
        // Parses strJsonReq. The destination list must be non-null and non-empty (40024), and each
        // entry must pass isSystemAccount; the first bad entry ends the check with 41012. Then msg
        // (40025) and topic (40026) must be non-blank. For example, a list holding one valid and
        // one invalid account returns 41012, and req gets no destinations because the list is set
        // only after the loop.
        String logFlag = getClassName() + ".pnNotice_checkParam";

        ResStr res = new ResStr(0,null,null);


        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数必填项为空", null);
        }

        PushNoticeReq tmpReq = new PushNoticeReq();
        try {
            tmpReq = (PushNoticeReq)JSON.parseObject(strJsonReq, PushNoticeReq.class);
            
            // A missing list and an empty list both give 40024; a null result from parsing makes
            // this getter call fail and lands in the catch.
            if (null == tmpReq.getDstAccount() || 0 == tmpReq.getDstAccount().size()) {
                return new ResStr(40024, "对方帐号列表为空", null);
            }

            // Entries are checked in list order, so with several bad accounts the response cannot
            // tell which ones failed.
            for (String dstAccount : tmpReq.getDstAccount()) {
                if (!rmc.getCommonUtils().isSystemAccount(dstAccount)) {
                    return new ResStr(41012, "对方帐号格式非法", null);
                }
            }
            req.setDstAccount(tmpReq.getDstAccount());

            if(StringUtils.isBlank(tmpReq.getMsg())){
                return new ResStr(40025, "消息内容为空", null);
            }
            req.setMsg(tmpReq.getMsg());

            if(StringUtils.isBlank(tmpReq.getTopic())){
                return new ResStr(40026, "推送消息为空", null);
            }
            req.setTopic(tmpReq.getTopic());

        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to PushNoticeReq object! detail: {}",
                    logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    /**
     *
     * 简单描述: 获取上线通知
     *
     * @param logIndex
     * @param caller
     * @param ticket
     * @param account
     * @return
     * @throws TException
     * @see
     */
    @Override
    public ResStr getOnlineNotice(long logIndex, String caller, String ticket, String account, String ext) throws TException {
        // Fetches online notices for an account. The ticket is required, then the blank-account
        // (40002) and isSystemAccount (41001) checks run inside the try, and the handler receives
        // only the account.
        String logFlag = getClassName() + ".getOnlineNotice";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}",logIndex,logFlag,caller,account,ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }
        // 对请求参数进行校验
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        try {
            ResStr res = null;

            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            res = uimHandler.getOnlineNotice(logIndex, account);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 获取强制下线消息
     *
     * @param logIndex
     * @param caller
     * @param cardNo
     * @param sn
     * @param account
     * @param clientType
     * @param ext
     * @return
     * @throws TException
     * @see
     */
    @Override
    public ResStr getForceOnfflineMsg(long logIndex, String caller, String cardNo, String sn, String account, int clientType, String ext) throws TException {
        // Fetches the forced-offline message. cardNo (40006) and sn (40020) must be non-blank, the
        // account must pass isSystemAccount (41001), and clientType must be a key of CLIENT_TYPES
        // (41009). Only account and clientType reach the handler.
        String logFlag = getClassName() + ".getForceOnfflineMsg";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}",logIndex, logFlag, caller, account, ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }

        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空",null);
        }

        // The isSystemAccount check runs before the blank-account test inside the try, so a blank
        // account is judged by isSystemAccount first.
        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        try {
            ResStr res = null;

            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }

            if(!UisConstants.CLIENT_TYPES.containsKey(clientType)){
                return new ResStr(41009, "客户端类型不在枚举范围内", null);
            }

            res = uimHandler.getForceOnfflineMsg(logIndex, account, clientType);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 获取设备解绑消息
     *
     * @param logIndex
     * @param caller
     * @param cardNo
     * @param sn
     * @param account
     * @param ext
     * @return
     * @throws TException
     * @see
     */
    @Override
    public ResStr getUnBindDeviceMsg(long logIndex, String caller, String cardNo, String sn, String account, String ext) throws TException {
        // Fetches the device-unbind message. cardNo and sn must be non-blank, then the account
        // checks (40002, 41001) run. The handler receives account and cardNo, but not sn.
        String logFlag = getClassName() + ".getUnBindDeviceMsg";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}",logIndex, logFlag, caller, account, ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }

        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空",null);
        }

        try {
            ResStr res = null;

            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            res = uimHandler.getUnBindDeviceMsg(logIndex, account, cardNo);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 获取水印开关消息
     *
     * @param logIndex
     * @param caller
     * @param account
     * @param ext
     * @return
     * @throws TException
     * @see
     */
    @Override
    public ResStr getWatermarkSwitchMsg(long logIndex, String caller, String account, String ext) throws TException {
        // Fetches the watermark-switch message for an account. It involves no ticket, cardNo or
        // sn: only the working check and the two account checks run before the handler call.
        String logFlag = getClassName() + ".getWatermarkSwitchMsg";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}",logIndex,logFlag,caller,account,ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        try {
            ResStr res = null;

            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            res = uimHandler.getWatermarkSwitchMsg(logIndex, account);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    /**
     *
     * @param logIndex
     * @param caller
     * @param cardNo
     * @param sn
     * @param ext
     * @return
     * @throws TException
     * @see
     */
    @Override
    public ResStr JudgeAccount(long logIndex, String caller, String cardNo, String sn, String ext) throws TException {
        // Asks the handler to judge the account behind a card. cardNo (40006) and sn (40020) must
        // be non-blank, and only cardNo is passed on.
        String logFlag = getClassName() + ".judgeAccount";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, ext:{}",logIndex,logFlag,caller,cardNo,ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }

        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空",null);
        }

        try {
            ResStr res = null;
            res = uimHandler.judgeAccount(logIndex, cardNo);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }


    /**
     *
     * @param logIndex
     * @param caller
     * @param cardNo
     * @param sn
     * @param strJsonReq
     * @param ext
     * @return
     * @throws TException
     * @see
     */
    @Override
    public ResStr JudgeComplete(long logIndex, String caller, String cardNo, String sn, String strJsonReq, String ext) throws TException {
        // Validates strJsonReq into req through judgeComplete_checkParam inside the try, then
        // hands cardNo, sn and req to the handler. Parameter errors are logged and returned
        // unchanged, while unexpected exceptions become INNER_ERROR with "exception happened!".
        String logFlag = getClassName() + ".judgeComplete";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, ext:{}",logIndex,logFlag,caller,cardNo,ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        try {
            JudgeCompleteReq req = new JudgeCompleteReq();
            // 对请求参数进行校验
            ResStr res = judgeComplete_checkParam(logIndex, cardNo, sn, strJsonReq, req);
            if (0 != res.getRes()) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }
            res = uimHandler.judgeComplete(logIndex, cardNo, sn, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }



    /**
     * Checks the body (40001), cardNo (40006) and sn (40020), then parses with
     * JudgeCompleteReq.fromJSONStr instead of calling fastjson directly. account must be non-blank
     * (40002) and pass isSystemAccount (41001), and deviceName must be non-blank (40005).
     */
    private ResStr judgeComplete_checkParam(long logIndex,String cardNo,String sn, String strJsonReq, JudgeCompleteReq req){
        String logFlag = getClassName() + ".modifyAccount_checkParam";

        ResStr res = new ResStr(0, null, null);

        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }
        if(StringUtils.isBlank(sn)){
            return new ResStr(40020, "签名证书SN为空",null);
        }
        try {
            // 检测 初始密码
            JudgeCompleteReq tmpReq = JudgeCompleteReq.fromJSONStr(logIndex, strJsonReq);
            // Only null fails here. An empty password string is accepted and copied into req,
            // unlike the blank tests used for every other password in this class.
            if (null == tmpReq.getPasswd()) {
                return new ResStr(40003, "密码为空", null);
            }
            req.setPasswd(tmpReq.getPasswd());

            if (StringUtils.isBlank(tmpReq.getAccount())) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }
            // The account comes from the JSON body, not from a method parameter, so this is the
            // only place it is validated before the handler sees it.
            if (!rmc.getCommonUtils().isSystemAccount(tmpReq.getAccount())) {
                return new ResStr(41001,"帐号格式非法",null); 
            }
            req.setAccount(tmpReq.getAccount());
            if(StringUtils.isBlank(tmpReq.getDeviceName())){
                return new ResStr(40005,"设备名为空",null);
            }
            req.setDeviceName(tmpReq.getDeviceName());
        } catch (Exception ex) {
            logger.error(
                    "[lid:{}][{}] exeception happened! we cann't parse: {}  to JudgeCompleteReq object! detail: {}", logIndex,
                    logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    /**
     *
     * 简单描述: 刷新ticket
     *
     * @param logIndex
     * @param caller
     * @param ticket
     * @param account
     * @param strJsonReq
     * @param ext
     * @return
     * @throws TException
     * @see
     */
    @Override
    public ResStr RefreshTicket(long logIndex, String caller, String ticket, String account, String strJsonReq, String ext) throws TException {
        // Exchanges an old ticket for a new one. The ticket argument must be non-blank, and
        // refreshTicket_checkParam copies oldTicket, pnToken and clientType out of the JSON. The
        // handler receives account and req, not the ticket argument.
        String logFlag = getClassName() + ".RefreshTicket";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}",logIndex,logFlag,caller,account,ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }
        // 对请求参数进行校验
        if (StringUtils.isBlank(ticket)) {
            return new ResStr(40035, "ticket为空", null);
        }

        RefreshTicketReq req = new RefreshTicketReq();
        // 对请求参数进行检测
        ResStr res = refreshTicket_checkParam(logIndex, account, strJsonReq, req);
        if (0 != res.getRes()) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return res;
        }

        try {
            res = uimHandler.refreshTicket(logIndex, account, req);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr getForceBindMobileMsg(long logIndex, String caller, String account, String cardNo, String ext) throws TException {
        // Fetches the forced-bind-mobile message. cardNo must be non-blank, then the account
        // checks (40002, 41001) run inside the try, and the handler receives account and cardNo.
        // getModifyLogoutMsg and getBindDeviceMsg below follow the same shape.
        String logFlag = getClassName() + ".getForceBindMobileMsg";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}",logIndex, logFlag, caller, account, ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }

        try {
            ResStr res = null;

            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            res = uimHandler.getForceBindMobileMsg(logIndex, account, cardNo);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr getModifyLogoutMsg(long logIndex, String caller, String account, String cardNo, String ext) throws TException {
        // Same checks and argument order as getForceBindMobileMsg; the only difference is the
        // handler method that builds the logout message.
        String logFlag = getClassName() + ".getModifyLogoutMsg";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}",logIndex, logFlag, caller, account, ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }

        try {
            ResStr res = null;

            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            res = uimHandler.getModifyLogoutMsg(logIndex, account, cardNo);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr getBindDeviceMsg(long logIndex, String caller, String account, String cardNo, String ext) throws TException {
        // Same checks and argument order as getForceBindMobileMsg, forwarding account and cardNo
        // to the handler's bind-device message lookup.
        String logFlag = getClassName() + ".getBindDeviceMsg";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}",logIndex, logFlag, caller, account, ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }

        try {
            ResStr res = null;

            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isSystemAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }

            res = uimHandler.getBindDeviceMsg(logIndex, account, cardNo);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr getPushMsg(long logIndex, String caller, String account, String cardNo, String msgType, String ext) throws TException {
        // Fetches a push message of a given msgType. cardNo is required, and the account is
        // checked with isValidAccount and then resolved to a system account through
        // getSysAccountByRegex before the handler call. msgType is forwarded without a check.
        String logFlag = getClassName() + ".getPushMsg";
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        logger.info("[lid:{}][{}]>> caller:{}, account:{}, cardNo:{}, msgType:{}, ext:{}",logIndex, logFlag, caller, account, cardNo, msgType, ext);
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空",null);
        }

        try {
            ResStr res = null;

            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }
            if (!rmc.getCommonUtils().isValidAccount(account)) {
                logger.error("[lid:{}][{}]<<  parameter error! Invalid account!", logIndex, logFlag);
                return new ResStr(41001, "帐号格式非法", null);
            }
            // 查询对应的系统帐号
            String sysAccount=rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex,account);
            res = uimHandler.getPushMsg(logIndex, sysAccount, cardNo, msgType);
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
            return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
        }finally {
            mTimer.stop();
        }
    }

    /**
     *
     * 简单描述: 刷新ticket接口入参检测
     *
     * @param logIndex
     * @param account
     * @param strJsonReq
     * @return
     */
    private ResStr refreshTicket_checkParam(long logIndex, String account, String strJsonReq, RefreshTicketReq req) {
        // Checks the body (40001), account (40002) and isSystemAccount (41001), then parses the
        // JSON. A blank oldTicket gives 41014, a blank pnToken 40015, and a clientType that is not
        // a key of CLIENT_TYPES 41009. The fields are copied into req only after all three pass.
        String logFlag = getClassName() + ".modifyMobile_checkParam";

        ResStr res = new ResStr(0, null, null);

        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isSystemAccount(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        try {
            RefreshTicketReq tmpReq = (RefreshTicketReq)JSON.parseObject(strJsonReq,RefreshTicketReq.class);

            if (StringUtils.isBlank(tmpReq.getOldTicket())) {
                return new ResStr(41014, "无效的Ticket", null);
            }
            if (StringUtils.isBlank(tmpReq.getPnToken())) {
                return new ResStr(40015, "推送标识为空", null);
            }
            if (!UisConstants.CLIENT_TYPES.containsKey(tmpReq.getClientType())) {
                return new ResStr(41009, "客户端类型不在枚举范围内", null);
            }
            req.setOldTicket(tmpReq.getOldTicket());
            req.setPnToken(tmpReq.getPnToken());
            req.setClientType(tmpReq.getClientType());
        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to RefreshTicketReq object! detail: {}", logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }

    @Override
    public ResStr echo(long logIndex, String caller, String srcStr, String ext) throws TException {
        // Returns srcStr as the message of a SUCCESS result. It relies on rmc.isWorking() rather
        // than this class's flag, and it needs a caller that CommonUtils.strIsValid accepts.
        // srcStr itself is not checked.
        String logFlag = getClassName() + ".echo";
        // Logged at debug level on entry, unlike the other methods, which log their arguments at
        // info level.
        logger.debug("[lid:{}][{}] >> caller:{}, srcStr:{}", logIndex, logFlag, caller, srcStr);
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        if (!CommonUtils.strIsValid(caller)) {
            logger.error("[lid:{}][{}]  parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // The timer starts only after the working and caller checks, so rejected calls are not
        // timed; the try holds only logging and object creation.
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            logger.info("[lid:{}][{}] << res:{}", logIndex,logFlag, srcStr);
            return new ResStr(RPCReturnValues.SUCCESS, srcStr, null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr checkAccountActivation(long logIndex, String caller, List<String> accounts, String ext) throws TException {
        // Checks activation for a list of accounts. rmc must be working, and both
        // Utils.checkString(caller) and Utils.checkCollection(accounts) must pass, or
        // PARAMETER_ERROR is returned. The list and ext go to the handler unchanged.
        String logFlag = getClassName() + ".checkAccountActivation";
        logger.info("[lid:{}][{}] >> caller:{}, accounts:{}", logIndex, logFlag, caller, accounts);
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        if (!Utils.checkString(caller) || !Utils.checkCollection(accounts)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            // Unlike most methods, the handler here also receives ext.
            ResStr res = uimHandler.checkAccountActivation(logIndex, accounts, ext);

            logger.info("[lid:{}][{}]<< res:{}; value:{}", logIndex,logFlag,res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr checkIsEcssUser(long logIndex, String caller, String sn, String ext) throws TException {
        // Reports whether an sn belongs to an ECSS user, as JSON with a single key, flag, set to 1
        // or 0. caller and sn must pass Utils.checkString.
        String logFlag = getClassName() + ".checkIsEcssUser";
        logger.info("[lid:{}][{}] >> caller:{}, sn:{}", logIndex, logFlag, caller, sn);
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        if (!Utils.checkString(caller) || !Utils.checkString(sn)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            boolean flag = false;
            // The lookup runs with the sn and a null account. A first result of 4 sets the flag
            // without a second call. Otherwise the || makes a second lookup and tests it for 5.
            // For example, results 3 then 5 give {"flag":1}, while 3 then 3 give {"flag":0}.
            if(4==rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex,sn,null)
                    ||5==rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex,sn,null)){
                flag = true;
            }
            // The map holds a single entry and fastjson serialises it into the message field, so
            // the client parses JSON rather than a bare number.
            Map<String,Object> res = new HashMap<>(2);
            res.put("flag",flag?1:0);
            logger.info("[lid:{}][{}]<< res:{}; value:{}", logIndex,logFlag,RPCReturnValues.SUCCESS, res);
            return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(res), null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr getAccountInfoByEcssUid(long logIndex, String caller, String ticket,
                                      String fromUid, String toUid, String ext) throws TException {
        // Resolves account info between two ECSS uids by calling the ECSS operator directly, not
        // the handler. caller, fromUid and toUid must pass Utils.checkString.
        String logFlag = getClassName() + ".getAccountInfoByEcssUid";
        logger.info("[lid:{}][{}] >> caller:{}, fromUid:{}, toUid:{}", logIndex, logFlag, caller, fromUid, toUid);
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        if (!Utils.checkString(caller) || !Utils.checkString(fromUid) || !Utils.checkString(toUid)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            // The operator builds the ResStr itself, and it is returned unchanged; ext is
            // forwarded with both uids.
            ResStr res = rmc.getEcssSyncOperator().getAccountInfoByEcssUid(logIndex, fromUid, toUid, ext);

            logger.info("[lid:{}][{}]<< res:{}; value:{}", logIndex,logFlag,res.res, res.value);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr getSearchSetting(long logIndex, String caller, String ticket, String ext) throws TException {
        // Returns search settings that the handler looks up from the ticket alone. The map the
        // handler returns is serialised to JSON as the message. The ticket is masked in the log,
        // and caller and ticket must be non-blank.
        String logFlag = getClassName() + ".getSearchSetting";
        logger.info("[lid:{}][{}] get search setting, caller:{}, ticket:{}", logIndex, logFlag, caller, "******");
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        if (StringUtils.isBlank(caller) || StringUtils.isBlank(ticket)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
           Map<String, Object> res = uimHandler.getSearchSetting(logIndex, ticket);
           logger.info("[lid:{}][{}]<< get search setting success, res:{}", logIndex,logFlag,res);
            return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(res), null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY, transferName = "updateSearchSetting")
    @AsmGenerated(flag = "updateSearchSetting", preClass = UisPreload.class)
    public ResStr updateSearchSetting(long logIndex, String caller, @Ticket String ticket, String type, String status, String ext) throws TException {
        // Updates one search setting. caller, ticket, type and status must be non-blank, type must
        // be "1" or "2", and status must be "1" or "0". The comparison is on exact strings, so "
        // 1" or "01" is rejected. There is no working check in this method.
        String logFlag = getClassName() + ".updateSearchSetting";
        logger.info("[lid:{}][{}] update search setting, caller:{}, ticket:{}, type:{}, status:{}", logIndex, logFlag, caller, "******", type, status);

        if (StringUtils.isBlank(caller) || StringUtils.isBlank(ticket) || StringUtils.isBlank(type) || StringUtils.isBlank(status)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        if(!"1".equals(type)&&!"2".equals(type)) {
            logger.warn("[lid:{}][{}] parameter error!", logIndex, logFlag, RPCReturnValues.PARAMETER_ERROR);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        if(!"1".equals(status)&&!"0".equals(status)){
            logger.warn("[lid:{}][{}] parameter error!", logIndex, logFlag, RPCReturnValues.PARAMETER_ERROR);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            boolean res = uimHandler.updateSearchSetting(logIndex, ticket, type, status);
            // A true result returns SUCCESS with the message "true"; false returns INNER_ERROR
            // with "false", so the client sees the outcome in both code and message.
            if(res) {
                logger.info("[lid:{}][{}]<< update search setting success, res:{}", logIndex, logFlag,res);
                return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(res), null);
            }
            logger.info("[lid:{}][{}]<< update search setting fail, res:{}", logIndex, logFlag,res);
            return new ResStr(RPCReturnValues.INNER_ERROR, JSON.toJSONString(res), null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr checkTicket(long logIndex, String caller, String ticket, String account, int deviceType, String ext) throws TException {
        // Validates a ticket for an account and device type. caller, ticket and account must be
        // non-blank and deviceType must be a key of CLIENT_TYPES, else PARAMETER_ERROR. An invalid
        // ticket still returns SUCCESS: the outcome is the message, "true" or "false".
        String logFlag = getClassName() + ".checkTicket";
        logger.info("[lid:{}][{}] check account ticket, caller:{}, ticket:{}, account:{}, deviceType:{}",
                logIndex, logFlag, caller, "******", account, deviceType);

        if (StringUtils.isBlank(caller) || StringUtils.isBlank(ticket) ||
                StringUtils.isBlank(account) || !UisConstants.CLIENT_TYPES.containsKey(deviceType)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            boolean res = uimHandler.checkTicket(logIndex, ticket, account, deviceType);
            logger.info("[lid:{}][{}]<< check account ticket success, res:{}", logIndex,logFlag,res);
            return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(res), null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr getAccountByMobile(long logIndex, String caller, String mobile, String ext) throws TException {
        // Looks up an account by mobile through the account/device operator directly. caller and
        // mobile must be non-blank and isValidMobile must accept the number. No match gives
        // NO_CONTENT with a null message; a match is serialised to JSON and returned with SUCCESS.
        String logFlag = getClassName() + ".getAccountInfoByMobile";
        logger.info("[lid:{}][{}] caller:{}, mobile:{}", logIndex, logFlag, caller, mobile);

        if (StringUtils.isBlank(caller) || StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "Parameter error!", null);
        }

        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "Invalid mobile number!", null);
        }

        // 假如不是国际通用手机号，则需要加入+86前缀
        if (rmc.getCommonUtils().isChineseMobile(mobile) && mobile.length()== UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
            mobile = "+86-" + mobile;
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByMobile(logIndex, mobile);
            if (accountInfo == null) {
                logger.warn("[lid:{}][{}] cann't get information with mobile:{}", logIndex,logFlag,mobile);
                return new ResStr(RPCReturnValues.NO_CONTENT,null,null);
            }
            String accountInfoJson = JSON.toJSONString(accountInfo);
            // An empty JSON string is treated as INNER_ERROR rather than returned as data.
            if (!Utils.checkString(accountInfoJson)) {
                logger.warn("[lid:{}][{}] Failed to parse object into JSON String. mobile:{}", logIndex, logFlag, mobile);
                return new ResStr(RPCReturnValues.INNER_ERROR, null,null);
            }
            return new ResStr(RPCReturnValues.SUCCESS, accountInfoJson, null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr setUpdatePasswdCycle(long logIndex, String caller, String ecCode, long time, String ext) throws TException {
        // Sets an enterprise's password update cycle. ecCode must be non-blank and time must be at
        // least -1, so -1 is accepted while -2 gives PARAMETER_ERROR. The ecCode must also exist
        // according to isEcCodeExist, which is checked inside the try, so a lookup exception
        // becomes INNER_ERROR.
        String logFlag = getClassName() + ".setUpdatePasswdCycle";
        logger.info("[lid:{}][{}] caller:{}, ecCode:{}, time:{}", logIndex,logFlag,caller,ecCode,time);
        // 检测参数合法性
        if (StringUtils.isBlank(ecCode) || time < -1) {
            logger.error("[lid:{}][{}] parameter error!", logIndex,logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "Parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            // 验证企业code合法性
            if (!rmc.getAccountDeviceInfoOperator().isEcCodeExist(logIndex, ecCode)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex,logFlag);
                return new ResStr(RPCReturnValues.PARAMETER_ERROR, "ecCode not exists!", null);
            }
            // A false result from the handler is reported as INNER_ERROR, which is the same code
            // an exception produces.
            boolean flag = uimHandler.updatePasswdCycle(logIndex, ecCode, time);
            if (flag) {
                return new ResStr(RPCReturnValues.SUCCESS, null,null);
            }
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error",null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr queryUpdatePasswdCycle(long logIndex, String caller, String ecCode, String ext) throws TException {
        // Returns {"cycleTime": value} for an existing ecCode, where value is whatever
        // getUpdatePasswdCycle returns. A blank ecCode gives PARAMETER_ERROR, and an unknown one
        // also gives PARAMETER_ERROR with "ecCode not exists!".
        String logFlag = getClassName() + ".queryUpdatePasswdCycle";
        logger.info("[lid:{}][{}] caller:{}, ecCode:{}", logIndex,logFlag,caller,ecCode);
        // 检测参数合法性
        if (StringUtils.isBlank(ecCode)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex,logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "Parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            // 验证企业code合法性
            if (!rmc.getAccountDeviceInfoOperator().isEcCodeExist(logIndex, ecCode)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex,logFlag);
                return new ResStr(RPCReturnValues.PARAMETER_ERROR, "ecCode not exists!", null);
            }
           JSONObject cycleTimeJson = new JSONObject();
            // The cycle value is placed into the JSON object as returned by the handler, without
            // any conversion here.
            cycleTimeJson.put("cycleTime", uimHandler.getUpdatePasswdCycle(logIndex, ecCode));
            return new ResStr(RPCReturnValues.SUCCESS, JSONObject.toJSONString(cycleTimeJson), null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr getAccountPasswdExpiredTime(long logIndex, String caller, String account, String ext) throws TException {
        // Returns the handler's ResStr for the account's password expiry unchanged. Only a blank
        // account is rejected, and the result is not logged by this method.
        String logFlag = getClassName() + ".getAccountPasswdExpiredTime";
        logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex,logFlag,caller,account);
        // 检测参数合法性
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex,logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "Parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            ResStr res = uimHandler.getPasswdExpiredTimeByAccount(logIndex, account);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResStr setLastUpdatePasswdTime(long logIndex, String caller, String account, long time, String ext) throws TException {
        // Records the time of the last password change. account must be non-blank and time
        // non-negative, so time 0 is accepted and -1 rejected. A true result from the handler
        // gives SUCCESS with a null message, and false gives INNER_ERROR.
        String logFlag = getClassName() + ".setLastUpdatePasswdTime";
        logger.info("[lid:{}][{}] caller:{}, account:{}, time:{}", logIndex,logFlag,caller,account,time);
        // 检测参数合法性
        if (StringUtils.isBlank(account) || time < 0) {
            logger.error("[lid:{}][{}] parameter error!", logIndex,logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "Parameter error!", null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            boolean flag = uimHandler.setLastUpdatePasswdTime(logIndex, account, time);
            if (flag) {
                return new ResStr(RPCReturnValues.SUCCESS, null,null);
            }
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error",null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
        } finally {
            mTimer.stop();
        }
    }

    @Override
    public ResMapStrStr getAccountsByThirdIds(long logIndex, String caller, List<String> ids, String ext) throws TException {
        // Maps third-party ids to accounts through the account/device operator and returns the map
        // in a ResMapStrStr. Errors carry a null map. A null or empty id list gives
        // PARAMETER_ERROR; individual ids are not checked.
        String          logFlag = getClassName() + ".getAccountsByThirdIds";
        logger.info("[lid:{}][{}] >> caller:{},ids:{}",logIndex, logFlag,caller, JSONObject.toJSONString(ids));
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResMapStrStr(RPCReturnValues.SERVER_UNWORKING, null, null);
        }
        // 检测传入参数合法性
        if (null == ids || 0 == ids.size()) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResMapStrStr(RPCReturnValues.PARAMETER_ERROR, null, null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        try {
            // The operator's map is logged as JSON and returned as is, so ids it cannot resolve
            // appear in the result only as the operator decides.
            Map<String, String> res = rmc.getAccountDeviceInfoOperator().getAccountsByThirdIds(logIndex, ids);
            logger.info("[lid:{}][{}]<< value:{}",logIndex,logFlag,JSON.toJSONString(res));
            return new ResMapStrStr(RPCReturnValues.SUCCESS, res, null);
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail",logIndex, logFlag, e);
            return new ResMapStrStr(RPCReturnValues.INNER_ERROR, null, null);
        }finally {
            mTimer.stop();
        }
    }

    @Override
    public ResListStr querySameEcAccounts(long logIndex, String caller, String account, String ext) throws TException {
        // Returns the handler's ResListStr of accounts in the same enterprise as the given
        // account. A blank account gives PARAMETER_ERROR and an exception gives INNER_ERROR, each
        // with a null list.
        String logFlag = getClassName() + ".querySameEcAccounts";
        logger.info("[lid:{}][{}] caller:{}, account:{}", logIndex,logFlag,caller,account);
        // 检测参数合法性
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex,logFlag);
            // 请求参数异常
            return new ResListStr(RPCReturnValues.PARAMETER_ERROR, null, null);
        }

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class,logFlag);
        try {
            // The handler's result is returned without logging or changes; no working check guards
            // this call.
            ResListStr res = uimHandler.querySameEcAccounts(logIndex, account);
            return res;
        }catch (Exception e){
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            // 服务器内部错误
            return new ResListStr(RPCReturnValues.INNER_ERROR, null, null);
        } finally {
            mTimer.stop();
        }
    }
}
