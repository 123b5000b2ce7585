/*
 * Implements the login Thrift interface. Each RPC logs its arguments, times itself with
 * MetricsTool, refuses work when the service is not ready, validates its input, and hands the
 * checked request to LoginHandler or to an operator from ResourceManageCenter. It returns a ResStr
 * whose res field is the result code. init must run first: it builds the LoginHandler and sets the
 * isWorking flag that most methods check, while the QR-code and accredit-code methods consult
 * rmc.isWorking() instead. JSON request strings are parsed by private parseAndCheck helpers that
 * copy checked fields into a request object the caller created, and the first failed check decides
 * the error code. The QR-code authorization methods share state keyed by authorizeId through
 * QrcodeLoginOperator, and the submit methods take a Redis lock on that key.
 */
package com.ralvalor.atp.uis.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.req.pojo.AccountLoginReq;
import com.ralvalor.atp.uis.basic.req.pojo.AccountPwdLoginReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendAccreditDeviceReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendMobileResetPwdReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsAccreditDevice;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsAuthCodeReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsResetPwdReq;
import com.ralvalor.atp.uis.basic.req.pojo.CreateAuthorizeIdReq;
import com.ralvalor.atp.uis.basic.req.pojo.MobileLoginReq;
import com.ralvalor.atp.uis.basic.req.pojo.QrcodeLoginReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.handler.LoginHandler;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.transfer.UisPreload;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.contactclient.common.Utils;
import com.ralvalor.lock.DistributeLock;
import com.ralvalor.lock.RedisDistributeLock;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.transfer.annotation.AsmGenerated;
import com.ralvalor.transfer.annotation.TransferMethod;
import com.ralvalor.transfer.constant.TranferTypeEnum;

import java.util.ArrayList;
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

/**
 * 登陆服务
 */
@Service
public class LoginImpl implements UserInfoLoginStub.Iface {
    private static final Logger logger = LoggerFactory.getLogger(LoginImpl
            .class);

    // 服务是否正常工作
    private boolean isWorking = false;

    // 账号的业务处理类
    private LoginHandler loginHandler = null;

    // 资源管理器
    private final ResourceManageCenter rmc;

    // 配置加载类
    private final Config cfg;

    /**
     * Spring injects both collaborators through this constructor. rmc supplies the helpers used
     * throughout (CommonUtils, EcssSyncOperator, TicketOperator, QrcodeLoginOperator,
     * XpushClient), while cfg is only handed to LoginHandler in init.
     */
    @Autowired
    public LoginImpl(ResourceManageCenter rmc, Config cfg) {
        this.rmc = rmc;
        this.cfg = cfg;
    }

    /**
     * Returns a fixed literal rather than the runtime class name, so log flags and metric names
     * such as LoginImpl.mobileLogin stay the same in a subclass or after a rename.
     */
    private String getClassName(){
        return "LoginImpl";
    }

    /**
     * Runs once after construction and injection. It creates the LoginHandler, passes it the
     * configuration and resource manager, and takes the handler's boolean result as the isWorking
     * flag that gates most RPC methods.
     */
    @PostConstruct
    public void init() {
        String logFlag = getClassName() + ".init";
        long logIndex = UisConstants.LOG_INDEX_INIT;

        loginHandler = new LoginHandler();

        isWorking = loginHandler.init(logIndex, cfg, rmc);

        // A handler that fails to initialize ends the JVM at once with exit status 0, so the
        // process does not stay up answering every flag-gated call with SERVER_UNWORKING.
        if (!isWorking) {
            logger.error("[lid:{}][{}]  LoginHandler initialized fail!",
                    logIndex, logFlag);

            // 服务初始化错误时，立即退出服务
            System.exit(0);
        }
    }

    /**
     * Runs on container shutdown. Only a service that started successfully shuts the handler down.
     * Resetting isWorking afterwards makes later flag-gated RPCs return SERVER_UNWORKING and turns
     * a second call into a no-op.
     */
    @PreDestroy
    public void shutdown() {
        if (isWorking) {
            if (loginHandler != null) {
                loginHandler.shutdown(UisConstants.LOG_INDEX_INIT);
            }
            isWorking = false;
        }
    }


    /**
     * 检查获取授权验证码请求参数
     *
     * @param logIndex 日志ID
     * @param cardNo 芯片ID
     * @param sn 签名证书SN
     * @param account 账号
     * @param mobile 验证手机
     * @return
     */
    private ResStr checkGetAccreditAuthCodeParams(final long logIndex, final String cardNo, final String sn,
                                                  final String account, String mobile) {
        // Checks the parameters shared by both accredit auth-code requests in a fixed order and
        // returns on the first failure: blank cardNo 40006, blank sn 40020, blank account 40002,
        // blank mobile 40004, then account format 41001 and mobile format 41002. For example, a
        // request with both cardNo and account blank gets 40006. The format checks run only after
        // all blank checks pass, so isValidAccount and isValidMobile never see a blank value.
        String logFlag = getClassName() + ".customizeAccount";

        // Code 0 with null message and value is the success marker. Callers test getRes() != 0 and
        // pass any other ResStr straight back to the client.
        ResStr res = new ResStr(0, null, null);

        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40002, "帐号为空", null);
        }

        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40004, "手机号为空", null);
        }

        // 检查帐号是否合法
        if (!rmc.getCommonUtils().isValidAccount(account)) {
            // Reached when CommonUtils rejects the account format. The mobile format is checked
            // next on the number as sent, before the caller adds any +86- prefix.
            return new ResStr(41001, "帐号格式非法", null);
        }

        // 检查手机号是否合法
        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            return new ResStr(41002, "手机号格式非法", null);
        }

        return res;
    }


    /**
     * 向指定的手机号发送一条短信验证码
     *
     * @param logIndex 日志ID
     * @param caller   调用者的名称或标识
     * @param cardNo   请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn       请求方身份证书的 sn
     * @param account  账号
     * @param mobile   手机号码
     * @param ext      预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr getAccreditAuthCode(final long logIndex, String caller,
                                      final String cardNo, final String sn,
                                      final String account, String mobile,
                                      String ext) throws TException {

        // Sends an accredit auth code using the fixed channel label XinDaJieAn. After the
        // readiness and parameter checks it normalizes a domestic mobile and forwards everything
        // to LoginHandler, returning the handler's ResStr unchanged.
        String logFlag = getClassName() + ".getAccreditAuthCode";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}; account:{}; mobile:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, account, mobile,
                ext);

        // The readiness and parameter checks sit inside the try, so the finally block also stops
        // the metrics timer on those early returns.
        try {

            // 检查服务是否已经正常启动
            if (!isWorking) {
                logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
                return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
            }

            // A non-zero code from the shared checker is returned as is, so the client sees the
            // specific parameter code rather than a generic error.
            ResStr res = checkGetAccreditAuthCodeParams(logIndex, cardNo, sn, account, mobile);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 国内手机号加上+86-前缀
            if (mobile.length() == UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
                // Domestic numbers matching UisConstants.MOBILE_LENGTH and MOBILE_PREFIX get a
                // +86- prefix, so the handler receives one form for them. Any other validated
                // format is forwarded unchanged. This reassignment is why mobile is not final.
                mobile = "+86-" + mobile;
            }

            // The channel label is a fixed literal here. getNewAccreditAuthCode passes the
            // caller's channelType in the same position.
            res = loginHandler.getAccreditAuthCode(logIndex, cardNo, sn, account, mobile, "XinDaJieAn");

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;

        } catch (Exception e) {
            // Any exception from the checks or the handler is logged with its stack trace and
            // falls through to the INNER_ERROR response below.
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        // Reached only after an exception, because every normal path returns inside the try.
        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 发送带有channelType的授权验证码短信
     *
     * @param logIndex 日志ID
     * @param caller 调用者的名称或标识
     * @param cardNo 请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn 请求方身份证书的 sn
     * @param account 账号
     * @param mobile 手机号码
     * @param channelType 渠道类型
     * @param ext 扩展字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr getNewAccreditAuthCode(final long logIndex, String caller, final String cardNo, final String sn,
                                         final String account, String mobile, final String channelType, String ext) throws TException {
        // Variant of getAccreditAuthCode that requires a caller-supplied channelType, sends it to
        // the handler, and folds the handler's result code into two values for the client.
        String logFlag = getClassName() + ".getNewAccreditAuthCode";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}; account:{}; mobile:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, account, mobile,
                ext);

        // This check runs before the readiness check and outside the try, so a blank channelType
        // gets 41050 even while the service is not working.
        if (StringUtils.isBlank(channelType)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(41050, "渠道类型为空", null);
        }

        try {

            // 检查服务是否已经正常启动
            if (!isWorking) {
                logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
                return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
            }

            ResStr res = checkGetAccreditAuthCodeParams(logIndex, cardNo, sn, account, mobile);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 国内手机号加上+86-前缀
            if (mobile.length() == UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
                mobile = "+86-" + mobile;
            }

            // channelType goes to the handler in place of the fixed label used by
            // getAccreditAuthCode.
            res = loginHandler.getAccreditAuthCode(logIndex, cardNo, sn, account, mobile, channelType);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            // Result codes are folded after the original is logged: 0 and 200 both become 200, and
            // anything else becomes SERVICE_ERROR while the value is kept. For example, a handler
            // result of 41002 reaches the client as SERVICE_ERROR, and a 0 reaches it as 200.
            if (res.res != 0 && res.res != 200) {
            	res.res = RPCReturnValues.SERVICE_ERROR;
            } else {
            	res.res = 200;
            }
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 校验设备标识码
     *
     * @param logIndex
     * @param caller
     * @param cardNo
     * @param sn
     * @param imei
     * @param account
     * @param ext
     * @return
     * @throws TException
     */
    @Override
    public ResStr checkDeviceImei(final long logIndex, String caller, final String cardNo, final String sn, final String imei,
                                  final String account, String ext) throws TException {

        // Checks a device identifier for an account. Readiness, then blank cardNo (40006), sn
        // (40020), account (40002) and imei (40037) are all checked before the try. Unlike the
        // auth-code methods, account is only checked for blank here, not for format.
        String logFlag = getClassName() + ".checkDeviceImei";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}; account:{}; imei:{}; ext:{}", logIndex, logFlag, caller, cardNo, sn, account, imei,
                ext);

        // 检查服务是否已经正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查芯片ID是否为空
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 检查签名证书SN是否为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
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

            // The handler receives the raw imei and account, and its ResStr is returned unchanged.
            ResStr res = loginHandler.checkDeviceImei(logIndex, cardNo, sn, account, imei);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 手机验证码登录
     *
     * @param logIndex   日志ID
     * @param caller     调用者的名称或标识
     * @param cardNo     请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn         请求方身份证书的 sn
     * @param strJsonReq 手机验证码登录信息json字符串
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    @AsmGenerated(flag = "mobileLogin", preClass = UisPreload.class)
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY, transferName = "mobileLogin")
    public ResStr mobileLogin(final long logIndex, final String caller, final String cardNo,
                              final String sn, final String strJsonReq, final String ext) throws TException {

        // Mobile auth-code login. It parses the JSON request into a MobileLoginReq, refuses two
        // ECSS binding states for the sn and mobile, and then lets LoginHandler perform the login.
        String logFlag = getClassName() + ".mobileLogin";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}; strJsonReq:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }


        try {

            // Created empty and filled in place by the parser. req.getMobile() is read only after
            // a zero result code.
            MobileLoginReq req = new MobileLoginReq();

            // Blank cardNo or sn is rejected before the JSON is parsed. A parse exception
            // propagates to the catch below and becomes INNER_ERROR.
            ResStr res = checkMobileLoginParams(logIndex, cardNo, sn, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 检查该sn是否已绑定ecss授权设备
            if (4 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getMobile())) {
                // Reached when checkIsAuthorUser returns 4 for this sn and the parsed mobile. The
                // login is refused with 41030 before any login work.
                logger.error("[lid:{}][{}]<<  current sn-card is authorize sn!", logIndex, logFlag);
                return new ResStr(41030, "The sn has been bound to the ecss sn", null);
            }

            // 检查该用户是否已经授权设备
            if (5 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getMobile())) {
                // Reached from a separate checkIsAuthorUser call with the same arguments. A result
                // of 5 refuses the login with 41020, and any other result lets the login continue.
                logger.warn("[lid:{}][{}]<<  current account is authorize user!", logIndex, logFlag);
                return new ResStr(41020, "The sn has been bound to the ecss user", null);
            }

            // The handler gets the parsed request object, not the raw JSON string.
            res = loginHandler.mobileLogin(logIndex, cardNo, sn, req);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 检查手机号登录参数函数
     *
     * @param logIndex   日志信息ID
     * @param cardNo     请求方的身份标识 一般为身份芯片的唯一编号
     * @param sn         请求方身份证书的 sn
     * @param strJsonReq 参数
     * @param req        解析后的参数
     * @return ResStr 对象，包含接口调用的错误码, 无value
     * @throws Exception 异常
     */
    private ResStr checkMobileLoginParams(long logIndex, String cardNo,
                                          String sn, String strJsonReq, MobileLoginReq req)
            throws Exception {
        // Validates the two identity fields here and delegates JSON parsing and field checks to
        // MobileLoginReq.fromJsonStr. That method writes into the caller's req and decides the
        // returned code. The declared Exception lets parse failures reach the RPC method's catch
        // block.
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }
        return MobileLoginReq.fromJsonStr(logIndex, strJsonReq, req);
    }


    /**
     * 帐号密码登录
     *
     * @param logIndex   日志信息ID
     * @param caller     调用者的名称或标识
     * @param cardNo     请求方的身份标识 一般为身份芯片的唯一编号
     * @param sn         请求方身份证书的 sn
     * @param strJsonReq 账号密码json字符串
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY, transferName = "accountLogin")
    @AsmGenerated(flag = "accountLogin", preClass = UisPreload.class)
    public ResStr accountLogin(final long logIndex, final String caller, final String cardNo, final String sn,
                               final String strJsonReq, final String ext) throws TException {

        // Account and password login. It follows the same flow as mobileLogin, but the JSON
        // becomes an AccountLoginReq and the ECSS binding checks are keyed by the account instead
        // of a mobile.
        String logFlag = getClassName() + ".accountLogin";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        // 请求中带有密码，不记录请求参数
        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}; ext:{}", logIndex, logFlag, caller, cardNo, sn, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }


        try {

            // Filled in place by parseAndCheckAccountLoginParams. Its account is read only after
            // that helper returned code 0.
            AccountLoginReq req = new AccountLoginReq();

            ResStr res = parseAndCheckAccountLoginParams(logIndex, cardNo, sn, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 检查该sn是否已绑定ecss授权设备
            if (4 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getAccount())) {
                // checkIsAuthorUser returned 4 for this sn and account, so the login is refused
                // with 41030. A result of 5 from the next call gives 41020 instead.
                logger.warn("[lid:{}][{}]<<  current sn-card is authorize sn!", logIndex, logFlag);
                return new ResStr(41030, "The sn has been bound to the ecss sn", null);
            }

            // 检查该用户是否已经授权设备
            if (5 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getAccount())) {
                logger.warn("[lid:{}][{}]<<  current account is authorize user!", logIndex, logFlag);
                return new ResStr(41020, "The sn has been bound to the ecss user", null);
            }

            // Only requests that passed parsing and both binding checks reach the handler.
            res = loginHandler.accountLogin(logIndex, cardNo, sn, req);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * Rejects blank cardNo (40006) or sn (40020). Otherwise it returns whatever
     * AccountLoginReq.fromJSONStr decides while filling req. Thrown exceptions are left to
     * accountLogin's catch.
     */
    private ResStr parseAndCheckAccountLoginParams(long logIndex, String cardNo, String sn, String strJsonReq, AccountLoginReq req)
            throws Exception {

        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }


        return AccountLoginReq.fromJSONStr(logIndex, strJsonReq, req);
    }


    /**
     * 登录时校验手机验证码
     *
     * @param logIndex   日志ID
     * @param caller     调用者的名称或标识
     * @param cardNo     请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn         请求方身份证书的 sn
     * @param strJsonReq json字符串格式请求参数，其中包含手机号，内部验证码，短信验证码
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr checkSmsAuthCode(final long logIndex, String caller, final String cardNo, final String sn, final String strJsonReq, String ext)
            throws TException {

        // Checks an SMS auth code during login. parseAndCheckSmsAuthCodeParams parses and
        // normalizes the JSON request, the ECSS binding checks run on the normalized mobile, and
        // LoginHandler does the verification.
        String logFlag = getClassName() + ".checkSmsAuthCode";

        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}; strJsonReq:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        try {

            // Receives only checked fields, and the mobile stored in it may already carry the +86-
            // prefix.
            CheckSmsAuthCodeReq req = new CheckSmsAuthCodeReq();

            ResStr res = parseAndCheckSmsAuthCodeParams(logIndex, cardNo, sn, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // This check runs on req.getMobile(), so for a domestic number checkIsAuthorUser sees
            // the prefixed form. A result of 4 refuses the request with 41030.
            if (4 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getMobile())) {
                logger.error("[lid:{}][{}]<<  current sn-card is authorize sn!", logIndex, logFlag);
                return new ResStr(41030, "The sn has been bound to the ecss sn", null);
            }

            // 检查该用户是否已经授权设备
            if (5 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getMobile())) {
                // A result of 5 from a second call refuses the request with 41020.
                logger.warn("[lid:{}][{}]<<  current account is authorize user!", logIndex, logFlag);
                return new ResStr(41020, "The account has been bound to the ecss user", null);
            }


            res = loginHandler.checkSmsAuthCode(logIndex, cardNo, sn, req);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * Parses the JSON into a throwaway object and copies each field into req only after it passes
     * its check. The order is innerAuthCode (40007), authCode (40008), mobile blank (40004),
     * mobile format (41002). A failure leaves req partly filled, so callers ignore req unless the
     * code is 0. Blank cardNo, sn or JSON string are rejected earlier with 40006, 40020 and 40001.
     */
    private ResStr parseAndCheckSmsAuthCodeParams(final long logIndex, String cardNo, String sn, String strJsonReq, CheckSmsAuthCodeReq req) {
        ResStr res = new ResStr(0, null, null);
        String logFlag = getClassName() + ".checkSmsAuthCode_checkParam";

        if (StringUtils.isBlank(cardNo)) {
            logger.error("[lid:{}][{}] parameter error! cardNo: {}", logIndex, logFlag, cardNo);
            return new ResStr(40006, "芯片ID为空", null);
        }

        if (StringUtils.isBlank(sn)) {
            logger.error("[lid:{}][{}] parameter error! sn:{}", logIndex, logFlag, sn);
            return new ResStr(40020, "签名证书SN为空", null);
        }

        // An empty or whitespace body is a parameter error. Anything non-blank goes to the parser,
        // where malformed JSON throws and ends as INNER_ERROR rather than 40001.
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        try {
            // fastjson maps the JSON fields onto a CheckSmsAuthCodeReq by property name. Fields
            // absent from the JSON stay null and fail the blank checks below.
            CheckSmsAuthCodeReq joReq = JSON.parseObject(strJsonReq, CheckSmsAuthCodeReq.class);

            // 获取 innerAuthCode 字段
            if (StringUtils.isBlank(joReq.getInnerAuthCode())) {
                // The whole request string is logged here so the failing payload can be seen.
                logger.error("[lid:{}][{}] parameter error! Cann't get [innerAuthCode] from your parameter:{}", logIndex, logFlag, strJsonReq);
                return new ResStr(40007, "内部验证码为空", null);
            }
            req.setInnerAuthCode(joReq.getInnerAuthCode());

            // 获取 authCode 字段
            if (StringUtils.isBlank(joReq.getAuthCode())) {
                logger.error("[lid:{}][{}] parameter error! Cann't get [authCode] from your parameter:{}", logIndex, logFlag, strJsonReq);
                return new ResStr(40008, "短信验证码为空", null);
            }
            req.setAuthCode(joReq.getAuthCode());

            // 获取 mobile 字段
            if (StringUtils.isBlank(joReq.getMobile())) {
                logger.error("[lid:{}][{}] parameter error! mobile is invalid! your parameter:{}", logIndex, logFlag, strJsonReq);
                return new ResStr(40004, "手机号为空", null);
            }

            // 检查手机号是否合法，如果不合法，直接返回错误
            if (!rmc.getCommonUtils().isValidMobile(joReq.getMobile())) {
                // The format check sees the number exactly as sent, before the prefix is added, so
                // isValidMobile is applied to the unprefixed form.
                logger.error("[lid:{}][{}] parameter error! mobile is invalid! your parameter:{}", logIndex, logFlag, strJsonReq);
                return new ResStr(41002, "手机号格式非法", null);
            }

            // 国内手机号加上+86-前缀
            if (joReq.getMobile().length() == UisConstants.MOBILE_LENGTH && joReq.getMobile().startsWith(UisConstants.MOBILE_PREFIX)) {
                // Numbers whose length equals MOBILE_LENGTH and that start with MOBILE_PREFIX are
                // stored with +86-. If those constants describe an 11-digit number starting with
                // 1, 13900000000 becomes +86-13900000000. Other numbers are stored unchanged.
                req.setMobile("+86-" + joReq.getMobile());
            } else {
                req.setMobile(joReq.getMobile());
            }

            // Code 0, with req now holding innerAuthCode, authCode and the normalized mobile.
            return res;
        } catch (Exception ex) {
            // 强制转换异常处理
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to CheckSmsAuthCodeReq object! detail: {}", logIndex, logFlag, strJsonReq,
                    BasicException.getStackTrace(ex));
        }

        // Reached only from the catch block, so a parse failure or other exception is reported as
        // INNER_ERROR, not as a parameter error.
        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 短信验证码重置密码
     *
     * @param logIndex   日志ID
     * @param caller     调用者的名称或标识
     * @param cardNo     请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn         请求方身份证书的 sn
     * @param strJsonReq json字符串参数
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr checkSmsResetPwd(final long logIndex, String caller, final String cardNo, final String sn, final String strJsonReq, String ext)
            throws TException {
        // Resets a password through an SMS-verified flow. The JSON is parsed and normalized into
        // CheckSmsResetPwdReq, the two ECSS binding states for the mobile are refused, and
        // LoginHandler verifies and resets.
        String logFlag = getClassName() + ".checkSmsResetPwd";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        // 请求中带有密码，不记录请求参数
        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, ext:{}", logIndex, logFlag, caller, cardNo, ext);

        // 检查服务器是否正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        try {

            // 10.解析 strJsonReq 为 CheckSmsResetPwdReq 以及一些逻辑的相关检查
            CheckSmsResetPwdReq req = new CheckSmsResetPwdReq();
            // The helper checks cardNo, sn and the body, then mobile, innerAuthCode and passwd.
            // Any non-zero code is passed back unchanged.
            ResStr res = parseAndCheckSmsResetPwdParams(logIndex, cardNo, sn, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 检查该sn是否已绑定ecss授权设备
            if (4 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getMobile())) {
                // checkIsAuthorUser returned 4 for the sn and normalized mobile, so the reset is
                // refused with 41030 before the handler runs.
                logger.error("[lid:{}][{}]<<  current sn-card is authorize sn!", logIndex, logFlag);
                return new ResStr(41030, "The sn has been bound to the ecss sn", null);
            }

            // 检查该用户是否已经授权设备
            if (5 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getMobile())) {
                logger.warn("[lid:{}][{}]<<  current account is authorize user!", logIndex, logFlag);
                return new ResStr(41020, "The sn has been bound to the ecss user", null);
            }

            // 20.短信重设密码
            res = loginHandler.checkSmsResetPwd(logIndex, cardNo, req);

            // The handler was called with cardNo and req only. sn served for validation and the
            // binding checks but is not forwarded.
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            // 30.返回
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * Field order is mobile (blank 40004, format 41002, then +86- normalization), innerAuthCode
     * (40007), then passwd (40003). Each value is copied into req only after its check passes.
     * Parse errors and other exceptions return INNER_ERROR from inside the catch, and success
     * falls through to the 0 result.
     */
    private ResStr parseAndCheckSmsResetPwdParams(final long logIndex, String cardNo, String sn, String strJsonReq, CheckSmsResetPwdReq req) {
        ResStr res = new ResStr(0, null, null);
        String logFlag = getClassName() + ".checkSmsResetPwd_checkParam";

        // 检查芯片是否有效
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 签名证书SN为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        // post过来的requestParam参数不能为空
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        // 解析 requestParam 参数并进行检查
        try {
            // 1.强制转换requestParam 为 CheckSmsResetPwdReq 对象
            CheckSmsResetPwdReq joReq = JSON.parseObject(strJsonReq, CheckSmsResetPwdReq.class);

            // 2.从req 中获取手机号
            String mobile = joReq.getMobile();

            // 3.检查mobile 是否有效
            if (StringUtils.isBlank(mobile)) {
                // mobile is blank at this point, so the logged value is empty or null.
                logger.error("[lid:{}][{}] parameter error! mobile error! mobile in your request mobile is blank: {}}", logIndex, logFlag, mobile);
                return new ResStr(40004, "手机号为空", null);
            }

            // 检查手机号是否合法，如果不合法，直接返回错误
            if (!rmc.getCommonUtils().isValidMobile(mobile)) {
                logger.error("[lid:{}][{}] parameter error! mobile error! mobile in your request is: {}", logIndex, logFlag, mobile);
                return new ResStr(41002, "手机号格式非法", null);
            }

            // 4.给正在等待的变量赋值，国内手机号加上+86-前缀
            if (mobile.length() == UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
                // Same normalization as the other helpers: a matching domestic number gains +86-,
                // and every other valid number is kept as sent.
                req.setMobile("+86-" + mobile);
            } else {
                req.setMobile(mobile);
            }

            // 5.从req 中获取 innerAuthCode
            String innerAuthCode = joReq.getInnerAuthCode();

            // 6.检查 innerAuthCode 是否有效
            if (StringUtils.isBlank(innerAuthCode)) {
                logger.error("[lid:{}][{}] parameter error! innerAuthCode error! innerAuthCode in your request is: {}", logIndex, logFlag, innerAuthCode);
                return new ResStr(40007, "内部验证码为空", null);
            }

            // 7.给等待赋值的变量赋值
            req.setInnerAuthCode(innerAuthCode);

            // 8.从req 中获取 passwd
            String pwd = joReq.getPasswd();

            // 9.检查 pwd 是否有效
            if (StringUtils.isBlank(pwd)) {
                return new ResStr(40003, "密码为空", null);
            }

            // 10.给等待赋值的变量赋值
            req.setPasswd(pwd);
        } catch (Exception ex) {
            // 1.强制转换异常处理
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to CheckSmsResetPwdReq object! detail: {}", logIndex, logFlag,
                    strJsonReq, BasicException.getStackTrace(ex));
            // JSON that cannot be mapped onto CheckSmsResetPwdReq ends here with INNER_ERROR.
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        // Code 0, with req holding the normalized mobile, innerAuthCode and passwd.
        return res;
    }


    /**
     * 用户登录时校验好友手机号以及重置密码
     *
     * @param logIndex   日志ID
     * @param caller     调用者的名称或标识
     * @param cardNo     请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn         请求方身份证书的 sn
     * @param strJsonReq json字符串参数
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr checkFriendMobileResetPwd(final long logIndex, String caller, final String cardNo, final String sn, final String strJsonReq, String ext)
            throws TException {
        // Password reset confirmed through friends' mobiles. The JSON is parsed into
        // CheckFriendMobileResetPwdReq, the ECSS binding checks run against the account rather
        // than a mobile, and LoginHandler verifies and resets.
        String logFlag = getClassName() + ".checkFriendMobileResetPwd";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        // 请求中带有密码，不记录请求参数
        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, ext:{}", logIndex, logFlag, caller, cardNo, ext);

        // 检查服务器是否正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        try {

            // 10.解析 strJsonReq 为 CheckFriendMobileResetPwdReq 以及一些逻辑的相关检查
            CheckFriendMobileResetPwdReq req = new CheckFriendMobileResetPwdReq();
            // Blank cardNo, sn or body, and an invalid account, passwd or innerAuthCode, all stop
            // here with their own codes.
            ResStr res = parseAndCheckFriendMobileResetPwdParams(logIndex, cardNo, sn, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 检查该sn是否已绑定ecss授权设备
            if (4 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getAccount())) {
                // A result of 4 for this sn and account refuses the reset with 41030. A result of
                // 5 from the next call gives 41020.
                logger.error("[lid:{}][{}]<<  current sn-card is authorize sn!", logIndex, logFlag);
                return new ResStr(41030, "The sn has been bound to the ecss sn", null);
            }

            // 检查该用户是否已经授权设备
            if (5 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, req.getAccount())) {
                logger.warn("[lid:{}][{}]<<  current account is authorize user!", logIndex, logFlag);
                return new ResStr(41020, "The sn has been bound to the ecss user", null);
            }

            // 20.校验好友手机号并重设密码
            res = loginHandler.checkFriendMobileResetPwd(logIndex, cardNo, req);

            // As in checkSmsResetPwd, only cardNo and req reached the handler.
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            // 30.返回
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * Required fields, checked in this order: account blank (40002) and format (41001), passwd
     * (40003), innerAuthCode (40007). Each value passes into req only after its check. Parse
     * exceptions return INNER_ERROR from the catch, and success returns the 0 result.
     */
    private ResStr parseAndCheckFriendMobileResetPwdParams(final long logIndex, String cardNo, String sn, String strJsonReq,
                                                           CheckFriendMobileResetPwdReq req) {
        ResStr res = new ResStr(0, null, null);
        String logFlag = getClassName() + ".checkSmsResetPwd_checkParam";

        // 检查芯片是否有效
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 签名证书SN为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        // post过来的requestParam参数不能为空
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        // 解析 requestParam 参数并进行检查
        try {
            // 1.强制转换requestParam 为 CheckFriendMobileResetPwdReq 对象
            CheckFriendMobileResetPwdReq joReq = JSON.parseObject(strJsonReq, CheckFriendMobileResetPwdReq.class);

            // 2.从req 中获取 account，并对其正确性进行检查
            String account = joReq.getAccount();
            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error! account is blank!", logIndex, logFlag);
                return new ResStr(40002, "帐号为空", null);
            }

            // 检查账号是否合法，如果不合法，直接返回错误
            if (!rmc.getCommonUtils().isValidAccount(account)) {
                logger.error("[lid:{}][{}] parameter error! account is invalid! account: {}", logIndex, logFlag, account);
                return new ResStr(41001, "帐号格式非法", null);
            }

            // The account is stored only after both the blank and the format check succeed.
            req.setAccount(account);

            // 3.从req 中获取 passwd，并对其正确性进行检查
            String password = joReq.getPasswd();
            if (StringUtils.isBlank(password)) {
                logger.error("[lid:{}][{}] parameter error! password is blank!", logIndex, logFlag);
                return new ResStr(40003, "密码为空", null);
            }
            req.setPasswd(password);

            // 5.从req 中获取 innerAuthCode
            String innerAuthCode = joReq.getInnerAuthCode();

            // 6.检查 innerAuthCode 是否有效
            if (StringUtils.isBlank(innerAuthCode)) {
                logger.error("[lid:{}][{}] parameter error! innerAuthCode is blank!", logIndex, logFlag);
                return new ResStr(40007, "内部验证码为空", null);
            }
            req.setInnerAuthCode(innerAuthCode);
        } catch (Exception ex) {
            // 1.强制转换异常处理
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to RefreshTicketReq object! detail: {}",
                    logIndex, logFlag, strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }


    /**
     * 校验手机号与帐号的归属关系
     *
     * @param logIndex 日志ID
     * @param caller 调用者的名称或标识
     * @param cardNo 请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn 请求方身份证书的 sn
     * @param strJsonReq json字符串参数，包含账号信息，手机号列表
     * @param ext 扩展字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr checkFriendMobile(final long logIndex, String caller, final String cardNo,
                                    final String sn, final String strJsonReq, String ext)
            throws TException {
        // Verifies friends' mobiles against an account. The JSON becomes a CheckFriendMobileReq
        // with a normalized mobile list, and LoginHandler judges the match. This flow makes no
        // ECSS binding check.
        String logFlag = getClassName() + ".checkFriendMobile";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}, strJsonReq:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);

        // 检查服务器是否正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        try {

            // 10.解析 strJsonReq 为 CheckFriendMobileReq 以及一些逻辑的相关检查
            CheckFriendMobileReq req = new CheckFriendMobileReq();
            // The helper validates every friend mobile and the list size, and its first failing
            // code is returned unchanged.
            ResStr res = parseAndCheckFriendMobileParams(logIndex, cardNo, sn, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 20.好友手机号校验
            res = loginHandler.checkFriendMobile(logIndex, cardNo, sn, req);

            // The handler received cardNo, sn and the parsed request, and its result is returned
            // unchanged.
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            // 30.返回
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * Parses the JSON, validates the account, and then builds a normalized copy of the mobiles
     * list that replaces the original in req. A null or empty list gives 40004. The first invalid
     * entry gives 41007 for the whole request. A count rejected by checkFriendMobileCount gives
     * 41006.
     */
    private ResStr parseAndCheckFriendMobileParams(final long logIndex, String cardNo, String sn, String strJsonReq,
                                                   CheckFriendMobileReq req) {

        String logFlag = getClassName() + ".checkFriendMobile_checkParam";
        ResStr res = new ResStr(0, null, null);

        // 检查芯片是否有效
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 签名证书SN为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        // post过来的requestParam参数不能为空
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error {} !", logIndex, logFlag, strJsonReq);
            return new ResStr(40001, "请求参数为空", null);
        }

        // 解析 requestParam 参数并进行检查
        try {
            // 1.强制转换requestParam 为 CheckFriendMobileReq 对象
            CheckFriendMobileReq joReq = JSON.parseObject(strJsonReq, CheckFriendMobileReq.class);

            // 2.从req 中获取 account，并检查其正确性
            String account = joReq.getAccount();
            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error! account is invalid! account: {}", logIndex, logFlag, account);
                return new ResStr(40002, "帐号为空", null);
            }

            if (!rmc.getCommonUtils().isValidAccount(account)) {
                return new ResStr(41001, "帐号格式非法", null);
            }
            req.setAccount(account);

            // 3.从req 中获取 mobiles，对其正确性进行检查
            List<String> mobiles = joReq.getMobiles();
            // Both null and an empty list fall to the 40004 branch below.
            if (mobiles != null && mobiles.size() > 0) {
                List<String> realMobiles = new ArrayList<>();
                // Entries are checked in list order, so with two bad numbers the error comes from
                // the first. No partial list is stored, because setMobiles runs only after the
                // loop and the count check.
                for (String mobile : mobiles) {
                    // 检查手机号是否合法，如果不合法，直接返回错误
                    if (!rmc.getCommonUtils().isValidMobile(mobile)) {
                        // A bad friend number gets 41007, distinct from the 41002 used when a
                        // single request mobile is malformed.
                        return new ResStr(41007, "好友手机号格式非法", null);
                    }
                    // 给真实的好友手机号赋值
                    if (mobile.length() == 11 && mobile.startsWith("1")) {
                        // Here the domestic rule uses literals: length 11 and a leading 1. For
                        // example, [13900000000, +44-7700900000] becomes [+86-13900000000,
                        // +44-7700900000], provided both entries passed isValidMobile.
                        realMobiles.add("+86-" + mobile);
                    } else {
                        realMobiles.add(mobile);
                    }
                }

                // 检查好友个数的个数是否在规定的范围内
                if (!rmc.getCommonUtils().checkFriendMobileCount(realMobiles.size())) {
                    // The count is taken after normalization and includes duplicates, so the same
                    // number sent twice counts as two.
                    return new ResStr(41006, "好友手机号个数非法", null);
                }
                req.setMobiles(realMobiles);
            } else {
                return new ResStr(40004, "手机号为空", null);
            }
        } catch (Exception ex) {
            // 1.强制转换异常处理
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to CheckFriendMobileReq object! detail: {}", logIndex, logFlag,
                    strJsonReq, BasicException.getStackTrace(ex));
            // Parsing or mapping failures end with INNER_ERROR.
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        return res;
    }


    /**
     * 创建授权ID
     *
     * @param logIndex 日志ID
     * @param caller 调用者的名称或标识
     * @param cardNo 请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn 请求方身份证书的 sn
     * @param strJsonReq json字符串参数
     * @param ext 扩展字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr createAuthorizeId(final long logIndex, String caller, final String cardNo, final String sn, final String strJsonReq, String ext)
            throws TException {
        // Creates an authorize id. cardNo and sn are checked here before the try. The JSON body is
        // validated into a CreateAuthorizeIdReq, which LoginHandler uses together with cardNo and
        // sn.
        String logFlag = getClassName() + ".createAuthorizeId";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}, strJsonReq:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);

        // 检查服务器是否正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        // 检查芯片是否有效
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 签名证书SN为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        try {

            // 10.解析 strJsonReq 为 CreateAuthorizeIdReq 以及一些逻辑的相关检查
            CreateAuthorizeIdReq req = new CreateAuthorizeIdReq();
            // This helper does not look at cardNo or sn, which is why they are checked above.
            ResStr res = parseAndCheckCreateAuthorizeIdParams(logIndex, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 20.创建授权Id
            res = loginHandler.createAuthorizeId(logIndex, cardNo, sn, req);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            // 30.返回
            return res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "exception happened!", null);
    }


    /**
     * Required fields, in order: account (40002 blank, 41001 format), pnToken (40015),
     * innerAuthCode (40007), deviceName (40005). oldAuthorizeId and clientType are optional and
     * copied only when present and non-blank. When absent, req keeps whatever default
     * CreateAuthorizeIdReq gives those fields.
     */
    private ResStr parseAndCheckCreateAuthorizeIdParams(final long logIndex, String strJsonReq, CreateAuthorizeIdReq req) {
        String logFlag = getClassName() + ".createAuthorizeId_checkParam";
        ResStr res = new ResStr(0, null, null);
        // post过来的requestParam参数不能为空
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        // 解析 requestParam 参数并进行检查
        try {
            // 1.强制转换requestParam 为 CreateAuthorizeIdReq 对象
            CreateAuthorizeIdReq joReq = JSON.parseObject(strJsonReq, CreateAuthorizeIdReq.class);

            // 2.从req 中获取 account，并检查其正确性
            String account = joReq.getAccount();
            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error! account is void! account: {}", logIndex, logFlag, account);
                return new ResStr(40002, "帐号为空", null);
            }

            // 检查账号是否合法，如果不合法，直接返回错误
            if (!rmc.getCommonUtils().isValidAccount(account)) {
                logger.error("[lid:{}][{}] parameter error! account is invalid! account: {}", logIndex, logFlag, account);
                return new ResStr(41001, "帐号格式非法", null);
            }

            // 给等待的变量赋值
            req.setAccount(account);

            // 3.从req 中获取 pnToken，对其正确性进行检查
            String pnToken = joReq.getPnToken();
            if (StringUtils.isBlank(pnToken)) {
                logger.error("[lid:{}][{}] parameter error! pnToken is blank!", logIndex, logFlag);
                return new ResStr(40015, "推送标识为空", null);
            }
            // 给等待的变量赋值
            req.setPnToken(pnToken);

            // 5.从req 中获取 innerAuthCode
            String innerAuthCode = joReq.getInnerAuthCode();

            // 6.检查 innerAuthCode 是否有效
            if (StringUtils.isBlank(innerAuthCode)) {
                logger.error("[lid:{}][{}] parameter error! innerAuthCode is blank!", logIndex, logFlag);
                return new ResStr(40007, "内部验证码为空", null);
            }
            req.setInnerAuthCode(innerAuthCode);

            // 7.从req 中获取 deviceName，对其正确性进行检查
            String deviceName = joReq.getDeviceName();
            if (StringUtils.isBlank(deviceName)) {
                logger.error("[lid:{}][{}] parameter error! deviceName is blank", logIndex, logFlag);
                return new ResStr(40005, "设备名为空", null);
            }
            // 给等待的变量赋值
            req.setDeviceName(deviceName);

            // 如果有旧的授权Id，进行相关的检查

            if (StringUtils.isNotBlank(joReq.getOldAuthorizeId())) {
                // Optional field: a request without oldAuthorizeId is still valid, and the field
                // in req stays unset.
                String oldAuthorizeId = joReq.getOldAuthorizeId();

                if (StringUtils.isBlank(oldAuthorizeId)) {
                    logger.error("[lid:{}][{}] parameter error! deviceName is blank", logIndex, logFlag);
                    return new ResStr(40001, "oldAuthorizeId为空", null);
                }
                req.setOldAuthorizeId(oldAuthorizeId);

            }

            // 如果有客户端的类型
            if (StringUtils.isNotBlank(joReq.getClientType())) {
                // clientType is carried as a string and is not checked against any list here.
                String clientType = joReq.getClientType();

                if (StringUtils.isBlank(clientType)) {
                    logger.error("[lid:{}][{}] parameter error! deviceName is blank", logIndex, logFlag);
                    return new ResStr(40001, "clientType为空", null);
                }
                req.setClientType(clientType);
            }

        } catch (Exception ex) {
            // 1.强制转换异常处理
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to CreateAuthorizeIdReq object! detail: {}", logIndex, logFlag,
                    strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }


        // Code 0, with req holding the four required fields and any optional ones that were
        // present.
        return res;
    }


    /**
     * 好友手机号授权设备校验
     *
     * @param logIndex 日志ID
     * @param caller 调用者的名称或标识
     * @param cardNo 请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn 请求方身份证书的 sn
     * @param strJsonReq json字符串参数
     * @param ext 扩展字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr checkFriendAccreditDevice(final long logIndex, String caller, final String cardNo, final String sn, final String strJsonReq, String ext)
            throws TException {
        // Accredits a device through friends' mobiles. The JSON is parsed into
        // CheckFriendAccreditDeviceReq with account, innerAuthCode, deviceName and a normalized
        // mobile list, and LoginHandler decides using cardNo and sn as well.
        String logFlag = getClassName() + ".checkFriendAccreditDevice";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}, strJsonReq:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, strJsonReq, ext);

        // 检查服务器是否正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        try {

            // 10.解析 strJsonReq 为 CheckFriendAccreditDeviceReq 以及一些逻辑的相关检查
            CheckFriendAccreditDeviceReq req = new CheckFriendAccreditDeviceReq();
            // Blank cardNo, sn or body, and every field error, come back from the helper with
            // their specific code.
            ResStr res = parseAndCheckFriendAccreditDeviceParams(logIndex, cardNo, sn, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 20.好友手机号授权设备校验
            res = loginHandler.checkFriendAccreditDevice(logIndex, cardNo, sn, req);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            // 30.返回
            return res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * Applies the same account and mobile-list rules as parseAndCheckFriendMobileParams, plus
     * required innerAuthCode (40007) and deviceName (40005), which are checked before the list.
     * Unlike the other helpers, success returns from inside the try, so leaving the catch reaches
     * the INNER_ERROR return at the end.
     */
    private ResStr parseAndCheckFriendAccreditDeviceParams(final long logIndex, String cardNo, String sn, String strJsonReq,
                                                           CheckFriendAccreditDeviceReq req) {

        String logFlag = getClassName() + ".checkFriendAccreditDevice_checkParam";
        ResStr res = new ResStr(0, null, null);

        // 检查芯片是否有效
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 签名证书SN为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        // post过来的requestParam参数不能为空
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        // 解析 requestParam 参数并进行检查
        try {
            // 1.强制转换requestParam 为 CheckFriendAccreditDeviceReq 对象
            CheckFriendAccreditDeviceReq joReq = JSON.parseObject(strJsonReq, CheckFriendAccreditDeviceReq.class);

            // 2.从req 中获取 account，并检查其正确性
            String account = joReq.getAccount();
            // A blank account returns 40002 without a log line, while a malformed one is logged.
            if (StringUtils.isBlank(account)) {
                return new ResStr(40002, "帐号为空", null);
            }

            // 检查账号是否合法，如果不合法，直接返回错误
            if (!rmc.getCommonUtils().isValidAccount(account)) {
                logger.error("[lid:{}][{}] parameter error! account is invalid! account: {}", logIndex, logFlag, account);
                return new ResStr(41001, "帐号格式非法", null);
            }

            // 给等待的变量赋值
            req.setAccount(account);

            // 3.从req 中获取 innerAuthCode，对其正确性进行检查
            String innerAuthCode = joReq.getInnerAuthCode();
            if (StringUtils.isBlank(innerAuthCode)) {
                logger.error("[lid:{}][{}] parameter error! innerAuthCode is blank", logIndex, logFlag);
                return new ResStr(40007, "内部验证码为空", null);
            }
            req.setInnerAuthCode(innerAuthCode);

            // 5.从 req 中获取 deviceName
            String deviceName = joReq.getDeviceName();

            // 6.检查 deviceName是否有效
            if (StringUtils.isBlank(deviceName)) {
                logger.error("[lid:{}][{}] parameter error! deviceName is blank", logIndex, logFlag);
                return new ResStr(40005, "设备名为空", null);
            }
            req.setDeviceName(deviceName);

            // 7.从req 中获取mobiles，并对其正确性进行检查
            List<String> mobiles = joReq.getMobiles();

            // A null or empty list is logged together with the whole request and returns 40004.
            if (mobiles != null && mobiles.size() > 0) {
                List<String> realMobiles = new ArrayList<>();
                for (String mobile : mobiles) {
                    // 检查手机号是否合法，如果不合法，直接返回错误
                    if (!rmc.getCommonUtils().isValidMobile(mobile)) {
                        return new ResStr(41007, "好友手机号格式非法", null);
                    }

                    // Literal domestic rule: an 11-character number starting with 1 gains +86-, so
                    // 13900000000 becomes +86-13900000000.
                    if (mobile.length() == 11 && mobile.startsWith("1")) {
                        realMobiles.add("+86-" + mobile);
                    } else {
                        realMobiles.add(mobile);
                    }
                }

                // 检查好友个数的个数是否在规定的范围内
                if (!rmc.getCommonUtils().checkFriendMobileCount(realMobiles.size())) {
                    // Checked on the size of the normalized list, so duplicates are counted.
                    return new ResStr(41006, "好友手机号个数非法", null);
                }
                req.setMobiles(realMobiles);
                // Success code 0, returned only after req holds every field, including the
                // normalized list.
                return res;
            } else {
                logger.error("[lid:{}][{}] parameter error! your request cann't get *valid* mobile from your request:{}", logIndex, logFlag,
                        strJsonReq);
                return new ResStr(40004, "手机号为空", null);
            }

        } catch (Exception ex) {
            // 1.强制转换异常处理
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to CheckFriendAccreditDeviceReq object! detail: {}", logIndex,
                    logFlag, strJsonReq, BasicException.getStackTrace(ex));
        }

        // Reached only when an exception was caught above.
        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 校验短信授权设备
     *
     * @param logIndex 日志ID
     * @param caller 调用者的名称或标识
     * @param cardNo 请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn 请求方身份证书的 sn
     * @param strJsonReq json字符串参数
     * @param ext 扩展字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr checkSmsAccreditDevice(final long logIndex, String caller, final String cardNo, final String sn, final String strJsonReq, String ext)
            throws TException {
        // Accredits a device through an SMS code. cardNo and sn are checked before the try, the
        // JSON body is validated into a CheckSmsAccreditDevice, and LoginHandler performs the
        // check with cardNo and sn.
        String logFlag = getClassName() + ".checkSmsAccreditDevice";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, strJsonReq:{}, ext:{}", logIndex, logFlag, caller, cardNo, strJsonReq, ext);

        // 检查服务器是否正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查芯片是否有效
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 签名证书SN为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        try {

            // 10.解析 strJsonReq 为 CheckSmsAccreditDevice 以及一些逻辑的相关检查
            CheckSmsAccreditDevice req = new CheckSmsAccreditDevice();
            // The helper covers the body only: account, mobile, innerAuthCode, deviceName and
            // authCode.
            ResStr res = parseAndCheckSmsAccreditDeviceParams(logIndex, strJsonReq, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }

            // 20.校验短信授权设备
            res = loginHandler.checkSmsAccreditDevice(logIndex, cardNo, sn, req);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            // 30.返回
            return res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 校验账号设备是否已经绑定过
     *
     * @param logIndex 日志ID
     * @param caller 调用者的名称或标识
     * @param cardNo 请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn 请求方身份证书的 sn
     * @param account 账号
     * @param ext 扩展字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr checkAccountDevice(final long logIndex, String caller, final String cardNo, final String sn, final String account, String ext)
            throws TException {
        // Asks whether an account's device is already bound. cardNo, sn and account (blank and
        // format) are checked before the try, but only cardNo and account are forwarded to the
        // handler.
        String logFlag = getClassName() + ".checkAccountDevice";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, account:{}, ext:{}", logIndex, logFlag, caller, cardNo, account, ext);

        // 检查服务器是否正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查芯片是否有效
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 签名证书SN为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error! account is void! account: {}", logIndex, logFlag, account);
            return new ResStr(40002, "帐号为空", null);
        }

        if (!rmc.getCommonUtils().isValidAccount(account)) {
            logger.error("[lid:{}][{}] parameter error! account is invalid! account: {}", logIndex, logFlag, account);
            return new ResStr(41001, "帐号格式非法", null);
        }

        try {
            // 检查账号设备是否已经绑定
            ResStr res = loginHandler.checkAccountDevice(logIndex, cardNo, account);

            // The handler's result is logged and returned without change.
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            // 返回
            return res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * Field order: account (40002, 41001), mobile (40004, 41002, then +86- normalization),
     * innerAuthCode (40007), deviceName (40005), authCode (40008). Each field reaches req only
     * after its own checks. Parse exceptions return INNER_ERROR inside the catch.
     */
    private ResStr parseAndCheckSmsAccreditDeviceParams(final long logIndex, String strJsonReq, CheckSmsAccreditDevice req) {

        String logFlag = getClassName() + ".checkSmsAccreditDevice_checkParam";
        ResStr res = new ResStr(0, null, null);

        // post过来的requestParam参数不能为空
        if (StringUtils.isBlank(strJsonReq)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(40001, "请求参数为空", null);
        }

        // 解析 requestParam 参数并进行检查
        try {
            // 1.强制转换requestParam 为 CheckSmsAccreditDevice 对象
            CheckSmsAccreditDevice joReq = JSON.parseObject(strJsonReq, CheckSmsAccreditDevice.class);

            // 2.从req 中获取 account，并检查其正确性
            String account = joReq.getAccount();
            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] parameter error! account is void! account: {}", logIndex, logFlag, account);
                return new ResStr(40002, "帐号为空", null);
            }

            // 检查账号是否合法，如果不合法，直接返回错误
            if (!rmc.getCommonUtils().isValidAccount(account)) {
                logger.error("[lid:{}][{}] parameter error! account is invalid! account: {}", logIndex, logFlag, account);
                return new ResStr(41001, "帐号格式非法", null);
            }

            // 给等待的变量赋值
            req.setAccount(account);

            // 3.从req 中获取 mobile，对其正确性进行检查
            String mobile = joReq.getMobile();
            if (StringUtils.isBlank(mobile)) {
                logger.error("[lid:{}][{}] parameter error! mobile is blank", logIndex, logFlag);
                return new ResStr(40004, "手机号为空", null);
            }

            if (!rmc.getCommonUtils().isValidMobile(mobile)) {
                logger.error("[lid:{}][{}] parameter error! mobile is invalid! mobile: {}", logIndex, logFlag, mobile);
                return new ResStr(41002, "手机号格式非法", null);
            }

            // 给等待的变量赋值，国内手机号加上+86-前缀
            if (mobile.length() == UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
                // Domestic numbers matching MOBILE_LENGTH and MOBILE_PREFIX are stored with +86-,
                // and other valid numbers are stored as sent.
                req.setMobile("+86-" + mobile);
            } else {
                req.setMobile(mobile);
            }

            // 5.从req 中获取 innerAuthCode
            String innerAuthCode = joReq.getInnerAuthCode();

            // 6.检查 innerAuthCode 是否有效
            if (StringUtils.isBlank(innerAuthCode)) {
                logger.error("[lid:{}][{}] parameter error! innerAuthCode is blank", logIndex, logFlag);
                return new ResStr(40007, "内部验证码为空", null);
            }
            // 给等待的变量赋值
            req.setInnerAuthCode(innerAuthCode);

            // 7.从req 中获取 deviceName，对其正确性进行检查
            String deviceName = joReq.getDeviceName();
            if (StringUtils.isBlank(deviceName)) {
                logger.error("[lid:{}][{}] parameter error! deviceName is blank", logIndex, logFlag);
                return new ResStr(40005, "设备名为空", null);
            }
            // 给等待的变量赋值
            req.setDeviceName(deviceName);

            // 7.从req 中获取 authCode，对其正确性进行检查
            String authCode = joReq.getAuthCode();
            if (StringUtils.isBlank(authCode)) {
                logger.error("[lid:{}][{}] parameter error! authCode is blank", logIndex, logFlag);
                return new ResStr(40008, "短信验证码为空", null);
            }
            // 给等待的变量赋值
            req.setAuthCode(authCode);

        } catch (Exception ex) {
            // 1.强制转换异常处理
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to CheckSmsAccreditDevice object! detail: {}", logIndex, logFlag,
                    strJsonReq, BasicException.getStackTrace(ex));
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        }

        // Code 0, with every required field set in req.
        return res;
    }


    /**
     * 该接口用于获取登陆或重置密码所需要的短信验证码
     *
     * @param logIndex 日志ID
     * @param caller   调用者的名称或标识
     * @param cardNo   请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn       请求方身份证书的 sn
     * @param mobile   手机号码
     * @param type     短信码类型
     * @param ext      预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr getLoginOrResetPwdAuthCode(final long logIndex, String caller, final String cardNo,
                                             final String sn, String mobile, final int type, String ext) throws TException {

        // Requests an SMS code for login or password reset. cardNo, sn, blank mobile and mobile
        // format are checked before the try, and a domestic mobile is prefixed. The int type is
        // then converted with SmsType.fromInt for the handler call, which uses the fixed channel
        // label XinDaJieAn.
        String logFlag = getClassName() + ".getLoginOrResetPwdAuthCode";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}, mobile:{}, type:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, mobile, type, ext);

        // 检查服务是否已经正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        // 检查芯片是否可用
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 验证签名证书SN是否为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        // 验证手机号是否为空
        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40004, "手机号为空", null);
        }

        // 检查手机号是否合法
        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}] parameter error! mobile is invalid! mobile: {}", logIndex, logFlag, mobile);
            return new ResStr(41002, "手机号格式非法", null);
        }

        // 国内手机号加上+86-前缀
        if (mobile.length() == UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
            // Prefixing comes after the format check, so isValidMobile sees the number as sent.
            // Other valid formats pass through unchanged.
            mobile = "+86-" + mobile;
        }

        // SmsType.fromInt runs inside the try, so any exception it throws for an unexpected type
        // value ends as INNER_ERROR.
        try {

            // 获取短信验证码
            ResStr res = loginHandler.getLoginOrResetPwdAuthCode(logIndex, cardNo, sn, mobile, SmsType.fromInt(logIndex, type), "XinDaJieAn");

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 获取带渠道类型的登录短信验证码
     *
     * @param logIndex 日志ID
     * @param caller 调用者的名称或标识
     * @param cardNo 请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn 请求方身份证书的 sn
     * @param mobile 手机号码
     * @param type 短信码类型
     * @param channelType 渠道类型
     * @param ext 扩展字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr getNewLoginOrResetPwdAuthCode(final long logIndex, String caller, final String cardNo,
                                                final String sn, String mobile, final int type, final String channelType, String ext)
            throws TException {

        // Same as getLoginOrResetPwdAuthCode, except that channelType is required (41050) and the
        // result code is folded to 200 or SERVICE_ERROR.
        String logFlag = getClassName() + ".getNewLoginOrResetPwdAuthCode";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}, mobile:{}, type:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, mobile, type, ext);

        // 检查服务是否已经正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        // 检查芯片是否可用
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }
        // 验证签名证书SN是否为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }

        // 验证手机号是否为空
        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(40004, "手机号为空", null);
        }
        //验证渠道类型是否为空
        if (StringUtils.isBlank(channelType)) {
            // channelType is checked after the blank-mobile check and before the mobile format
            // check, so a blank mobile reports 40004 even if channelType is also blank.
            logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
            return new ResStr(41050, "渠道类型为空", null);
        }
        // 检查手机号是否合法
        if (!rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}] parameter error! mobile is invalid! mobile: {}", logIndex, logFlag, mobile);
            return new ResStr(41002, "手机号格式非法", null);
        }

        // 国内手机号加上+86-前缀
        if (mobile.length() == UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
            mobile = "+86-" + mobile;
        }

        try {
            // 获取短信验证码
            ResStr res = loginHandler.getLoginOrResetPwdAuthCode(logIndex, cardNo, sn, mobile, SmsType.fromInt(logIndex, type), channelType);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            // 0 and 200 both become 200. Any other code, for example 500, becomes SERVICE_ERROR
            // with the value kept.
            if (res.res != 0 && res.res != 200) {
            	res.res = RPCReturnValues.SERVICE_ERROR;
            } else {
            	res.res = 200;
            }
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);

    }


    /**
     * 注销
     *
     * @param logIndex   日志ID
     * @param caller     调用者的名称或标识
     * @param cardNo     请求方的身份标识，一般为身份芯片的唯一编号
     * @param ticket     登录成功时得到的ticket
     * @param account    登录成功时的 account
     * @param clientType 客户端类型
     * @param pnToken    推送token
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    public ResStr logout(final long logIndex, String caller, final String ticket, final String account, final int clientType, String pnToken, final String cardNo,
                         String ext) throws TException {

        // Logs a session out after proving that the ticket belongs to the stated account. The
        // ticket is looked up through TicketOperator and must resolve to a LoginCacheBean whose
        // account equals the request account. The handler then logs out that account with the
        // given client type, push token and cardNo.
        String logFlag = getClassName() + ".logout";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, ticket:{}, account:{}; clientType:{}, pnToken:{}, ext:{}", logIndex, logFlag, caller, ticket, account,
                clientType, pnToken, ext);

        // 检查服务是否已经正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        try {
            // 检查ticket
            if (StringUtils.isBlank(ticket)) {
                // A blank ticket is refused with 40035 before any cache lookup.
                return new ResStr(40035, "ticket为空", null);
            }

            // 校验ticket对应的登录账号与请求账号一致
            LoginCacheBean loginCacheBean = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
            // Three cases give 41014: no cached login for the ticket, a cached login without an
            // account, or a different account. For example, a ticket cached for user01 and
            // presented with account user02 is refused, and a null request account never matches.
            if (loginCacheBean == null || !Utils.checkString(loginCacheBean.getAccount())
                    || !loginCacheBean.getAccount().equals(account)) {
                logger.warn("[lid:{}][{}]<< ticket does not match account:{}", logIndex, logFlag, account);
                return new ResStr(41014, "Invalid ticket", null);
            }

            // 执行退出操作
            ResStr res = loginHandler.logout(logIndex, account, clientType, pnToken, cardNo);

            // The handler's ResStr is returned unchanged.
            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));

        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 回显请求字符串
     *
     * @param logIndex
     * @param caller
     * @param srcStr
     * @param ext
     * @return
     * @throws TException
     */
    @Override
    public ResStr echo(final long logIndex, String caller, final String srcStr, String ext) throws TException {
        // Liveness echo. It checks rmc.isWorking() rather than the isWorking flag, requires a
        // valid caller, and returns srcStr as the value with SUCCESS. The timer starts only after
        // both checks, so rejected calls are not timed.
        String logFlag = getClassName() + ".echo";

        logger.debug("[lid:{}][{}] >> caller:{}, srcStr:{}", logIndex, logFlag, caller, srcStr);


        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }


        // 检查其他输入参数
        if (!CommonUtils.strIsValid(caller)) {
            // CommonUtils.strIsValid decides whether caller is valid. srcStr itself is not checked
            // and may be echoed back as null.
            logger.error("[lid:{}][{}]  parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        try {
            logger.info("[lid:{}][{}] << res:{}", logIndex, logFlag, srcStr);

            return new ResStr(RPCReturnValues.SUCCESS, srcStr, null);

        } catch (Exception e) {
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 帐号密码登录
     *
     * @param logIndex   日志信息ID
     * @param caller     调用者的名称或标识
     * @param strJsonReq 账号密码json字符串
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    @Deprecated
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY, transferName = "accountPwdLogin")
    @AsmGenerated(flag = "accountPwdLogin", preClass = UisPreload.class)
    public ResStr accountPwdLogin(final long logIndex, String caller,
                                  final String strJsonReq, String ext) throws TException {

        // Deprecated password login over a raw JSON object with keys account and pwd. Its error
        // responses carry codes only, with a null message. The log flag and metric name are the
        // same as accountLogin's.
        String logFlag = getClassName() + ".accountLogin";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        // 请求中带有密码，不记录请求参数
        logger.info("[lid:{}][{}] caller:{}, ext:{}", logIndex, logFlag, caller, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}]  Service is unworking!", logIndex, logFlag);

            return new ResStr(RPCReturnValues.SERVER_UNWORKING, null, null);
        }

        try {
            // A null result from str2Json is answered with 40001.
            JSONObject jo = CommonUtils.str2Json(logIndex, strJsonReq);
            if (jo == null) {
                logger.error("[lid:{}][{}] Cann't get param from:{}", logIndex, logFlag, strJsonReq);

                return new ResStr(40001, null, null);
            }

            // Values are read by key, and a missing key reads as null and fails the blank check.
            String account = jo.getString("account");
            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] Cann't get account from request", logIndex, logFlag);

                return new ResStr(40002, null, null);
            }

            String pwd = jo.getString("pwd");
            if (StringUtils.isBlank(pwd)) {
                logger.error("[lid:{}][{}] Cann't get pwd from:{}", logIndex, logFlag, strJsonReq);

                return new ResStr(40003, null, null);
            }

            // Only account and pwd go to the handler. Any other keys in the JSON are not read.
            ResStr res = loginHandler.accountPwdLogin(logIndex, account, pwd);

            logger.info("[lid:{}][{}] result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, null, null);
    }


    /**
     * 校验授权码
     *
     * @param logIndex   日志信息ID
     * @param ticket     登录验证票据
     * @param strJsonReq 请求参数
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    @Deprecated
    public ResStr checkAccreditCode(final long logIndex, String ticket,
                                    final String strJsonReq, String ext) throws TException {

        // Deprecated. The JSON body is parsed into an AccountPwdLoginReq outside the try, then the
        // handler checks the accredit code using the ticket and that request.
        String logFlag = getClassName() + ".checkAccreditCode";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);

        logger.info("[lid:{}][{}] strJsonReq:{}, ext:{}", logIndex, logFlag, strJsonReq, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);

            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        AccountPwdLoginReq req = new AccountPwdLoginReq();

        AccountPwdLoginReq.fromJSONStr(logIndex, strJsonReq, req);

        try {
            ResStr res = loginHandler.checkAccreditCode(logIndex, ticket, req);

            logger.info("[lid:{}][{}] result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "1", null);
    }


    /**
     * 确认授权
     *
     * @param logIndex   日志信息ID
     * @param ticket     登录验证票据
     * @param strJsonReq 请求参数
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    @Deprecated
    public ResStr confirmAccredit(final long logIndex, String ticket,
                                  final String strJsonReq, String ext) throws TException {

        // Deprecated. Same shape as checkAccreditCode, but it forwards the ticket and the parsed
        // AccountPwdLoginReq to LoginHandler.confirmAccredit.
        String logFlag = getClassName() + ".confirmAccredit";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);

        logger.info("[lid:{}][{}] strJsonReq:{}, ext:{}", logIndex, logFlag, strJsonReq, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);

            return new ResStr(RPCReturnValues.SERVER_UNWORKING, null, null);
        }

        AccountPwdLoginReq req = new AccountPwdLoginReq();

        AccountPwdLoginReq.fromJSONStr(logIndex, strJsonReq, req);

        try {

            ResStr res = loginHandler.confirmAccredit(logIndex, ticket, req);

            logger.info("[lid:{}][{}] result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, null, null);
    }


    /**
     * 通过授权码获得ticket
     *
     * @param logIndex   日志信息ID
     * @param strJsonReq 请求参数
     * @param ext        预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    @Deprecated
    public ResStr getTicketByAccreditCode(final long logIndex,
                                          final String strJsonReq, String ext) throws TException {

        // Deprecated. Exchanges an accredit code for a ticket by passing the parsed
        // AccountPwdLoginReq to LoginHandler.getTicketByAccreditCode. No ticket is needed on
        // input.
        String logFlag = getClassName() + ".getTicketByAccreditCode";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);

        logger.info("[lid:{}][{}] strJsonReq:{}, ext:{}", logIndex, logFlag, strJsonReq, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);

            return new ResStr(RPCReturnValues.SERVER_UNWORKING, null, null);
        }

        AccountPwdLoginReq req = new AccountPwdLoginReq();

        AccountPwdLoginReq.fromJSONStr(logIndex, strJsonReq, req);

        try {

            ResStr res = loginHandler.getTicketByAccreditCode(logIndex, req);

            logger.info("[lid:{}][{}] result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, null, null);
    }


    /**
     * 刷新ticket
     *
     * @param logIndex 日志信息ID
     * @param ticket   登录验证票据
     * @param ext      预留字段
     * @return ResStr 对象，包含接口调用的错误码
     * @throws TException
     */
    @Override
    @Deprecated
    public ResStr refreshTicket(final long logIndex, String ticket, String ext) throws TException {

        // Deprecated. Passes the ticket straight to LoginHandler.refreshTicket. Beyond the
        // readiness flag no input is checked here, so a blank ticket is left for the handler to
        // judge.
        String logFlag = getClassName() + ".refreshTicket";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);

        logger.info("[lid:{}][{}] ticket:{}, ext:{}", logIndex, logFlag, ticket, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);

            return new ResStr(RPCReturnValues.SERVER_UNWORKING, null, null);
        }

        try {
            ResStr res = loginHandler.refreshTicket(logIndex, ticket);

            logger.info("[lid:{}][{}] result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, null, null);
    }
	/**
     * 授权码登录
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param accreditCode
     *            授权码
     * @param cardNo
     *            请求方的身份标识
     * @param sn
     *            证书SN
     * @param reqStr
     *            请求信息，json字符串格式
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr accreditCodeLogin(long logIndex, String caller, String accreditCode, String cardNo, String sn, String reqStr, String ext)
            throws TException {
        // Logs in with an accredit code. Readiness comes from rmc.isWorking(), all five string
        // inputs must pass Utils.checkString, and the ECSS check must not return 6 for the sn. The
        // JSON is parsed with AccountLoginReq.fromJSONStrButAccount, and LoginHandler finishes the
        // login with the code, cardNo, sn, request and ext.
        String logFlag = getClassName() + ".accreditCodeLogin";
        logger.info("[lid:{}][{}] >> caller:{}, accreditCode:{}, cardNo:{}, sn:{}, reqStr:{}", logIndex, logFlag, caller, accreditCode, cardNo, sn,
                reqStr);

        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查其他输入参数
        if (!(Utils.checkString(caller) && Utils.checkString(accreditCode) && Utils.checkString(cardNo) && Utils.checkString(sn) && Utils
                .checkString(reqStr))) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }
        // 检查该sn是否为ecss授权用户
        if (6 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, null)) {
        	// checkIsAuthorUser is called without an account, so the result depends on the sn
        	// alone. A result of 6 refuses the login with 41021. The timer starts only after this
        	// check.
        	logger.error("[lid:{}][{}] current account is not authorize user!", logIndex, logFlag);
            return new ResStr(41021, "sn is not ecss user", null);
        }
        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        try {
            AccountLoginReq req = new AccountLoginReq();
            // A non-zero code from the parser is returned as is.
            ResStr res = AccountLoginReq.fromJSONStrButAccount(logIndex, reqStr, req);
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<< parameter error!", logIndex, logFlag);
                return res;
            }

            res = loginHandler.accreditCodeLogin(logIndex, accreditCode, cardNo, sn, req, ext);
            logger.info("[lid:{}][{}]<< res:{}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            // The exception is passed as the last logger argument with no placeholder left for it,
            // so SLF4J prints its stack trace.
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
    }


    /**
     * 退出
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param account
     *            登录成功时的ID
     * @param deviceType
     *            设备类型
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY, transferName = "clearAccountInfo")
    @AsmGenerated(flag = "clearAccountInfo", preClass = UisPreload.class)
    public ResStr clearAccountInfo(long logIndex, String caller, String account, String deviceType, String ext) throws TException {
        // Clears an account's stored state for one device type. The deviceType string must parse
        // as an int and must map to a non-blank value in the push client's clientTypeChange before
        // LoginHandler clears the data. rmc is passed along to the handler.
        String logFlag = getClassName() + ".clearAccountInfo";
        logger.info("[lid:{}][{}] >> caller:{}, account:{}, deviceType:{}", logIndex, logFlag, caller, account, deviceType);

        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查其他输入参数
        if (!(Utils.checkString(caller) && Utils.checkString(account) && Utils.checkString(deviceType))) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // Initialized here only because the parse that assigns it sits in a try.
        int type = 0;
        try {
            // Non-numeric input such as abc throws NumberFormatException and is answered with
            // PARAMETER_ERROR, not INNER_ERROR.
            type = Integer.parseInt(deviceType);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] deviceType is invalid!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }
        // A number that clientTypeChange maps to a blank string is rejected the same way, so a
        // value such as 7 passes only if the push client maps type 7.
        if (StringUtils.isBlank(rmc.getXpushClient().clientTypeChange(type))) {
            logger.error("[lid:{}][{}] deviceType is invalid!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        try {
            // Only validated input reaches this point, and the timer covers only the handler call.
            ResStr res = loginHandler.clearAccountInfo(logIndex, rmc, account, type, ext);
            logger.info("[lid:{}][{}]<< res:{}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
    }


    /**
     * 通过设备信息生成授权ID
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param deviceInfo
     *            设备信息json字符串格式
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr getQrcodeAuthorizeId(long logIndex, String caller, String deviceInfo, String ext) throws TException {
        // Creates an authorize id from a JSON device description. The JSON is validated into a
        // flat string map, QrcodeLoginOperator.createAuthorizeId builds the id from it, and that
        // result is returned directly.
        String logFlag = getClassName() + ".getQrcodeAuthorizeId";
        logger.info("[lid:{}][{}] caller:{}, deviceInfo:{}", logIndex, logFlag, caller, deviceInfo);

        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        // 检查其他输入参数
        if (StringUtils.isBlank(caller) || StringUtils.isBlank(deviceInfo)) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);

        try {
            // 8 is only the initial capacity; the helper may put up to eleven entries and the map
            // grows as needed.
            Map<String, String> deviceInfoMap = new HashMap<String, String>(8);
            ResStr res = checkGetQrcodeAuthorizeIdParams(logIndex, logFlag, deviceInfo, deviceInfoMap);
            // Success is tested against RPCReturnValues.SUCCESS, and any other result from the
            // helper is returned unchanged.
            if (res.getRes() != RPCReturnValues.SUCCESS) {
                return res;
            }
            // 创建授权id
            return rmc.getQrcodeLoginOperator().createAuthorizeId(logIndex, deviceInfoMap);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
        } finally {
            mTimer.stop();
        }
        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }


    /**
     * 检查获取授权ID传入的参数
     * 
     * @param logIndex
     * @param logFlag
     * @param deviceInfo
     * @param deviceInfoMap
     * @return
     */
    private ResStr checkGetQrcodeAuthorizeIdParams(long logIndex, String logFlag, String deviceInfo, Map<String, String> deviceInfoMap) {
        // Checks the device JSON field by field and copies each accepted value into deviceInfoMap,
        // returning on the first error. The order is: unparsable JSON, cardNo, sn, the two ECSS
        // states for the sn, clientModel, osVersion, clientVersion, resource, the three enumerated
        // ints, then deviceName. On an error the map is left partly filled. All values are stored
        // as strings, so the enumerated ints become their decimal text.
        JSONObject deviceInfoObj = CommonUtils.str2Json(logIndex, deviceInfo);
        if (deviceInfoObj == null) {
            logger.error("[lid:{}][{}] Failed to parse deviceInfo into json object!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // 芯片号
        String cardNo = deviceInfoObj.getString("cardNo");
        if (StringUtils.isBlank(cardNo)) {
            logger.error("[lid:{}][{}] Cann't get cardNo from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(40006, "芯片ID为空", null);
        }
        deviceInfoMap.put("cardNo", cardNo);

        // SN
        String sn = deviceInfoObj.getString("sn");
        if (StringUtils.isBlank(sn)) {
            logger.error("[lid:{}][{}] Cann't get sn from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(40020, "签名证书SN为空", null);
        }
        // 检查登录的sn-card 是否是授权用户
        if (4 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, null)) {
            // The sn is checked without an account. A result of 4 refuses with 41030, and a result
            // of 5 from the later call refuses with 41020, both before the sn is put into the map.
            logger.error("[lid:{}][{}]<<  current sn-card is authorize sn!", logIndex, logFlag);
            return new ResStr(41030, "The sn has been bound to the ecss sn", null);
        }

        // 检查该用户是否已经授权设备
        if (5 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, null)) {
            logger.warn("[lid:{}][{}]<<  current account is authorize user!", logIndex, logFlag);
            return new ResStr(41020, "The sn has been bound to the ecss user.", null);
        }

        deviceInfoMap.put("sn", sn);

        // 型号
        String clientModel = deviceInfoObj.getString("clientModel");
        if (StringUtils.isBlank(clientModel)) {
            logger.error("[lid:{}][{}] Cann't get clientModel from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(40036, "客户端型号为空", null);
        }
        deviceInfoMap.put("clientModel", clientModel);

        // 操作系统版本号
        String osVersion = deviceInfoObj.getString("osVersion");
        if (StringUtils.isBlank(osVersion)) {
            logger.error("[lid:{}][{}] Cann't get osVersion from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(40018, "客户端操作系统版本号为空", null);
        }
        deviceInfoMap.put("osVersion", osVersion);

        // 安通+客户端版本号
        String clientVersion = deviceInfoObj.getString("clientVersion");
        if (StringUtils.isBlank(clientVersion)) {
            logger.error("[lid:{}][{}] Cann't get clientVersion from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(40017, "安通+客户端版本号为空", null);
        }
        deviceInfoMap.put("clientVersion", clientVersion);

        // 客户端唯一标识
        String resource = deviceInfoObj.getString("resource");
        if (StringUtils.isBlank(resource)) {
            logger.error("[lid:{}][{}] Cann't get resource from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(40019, "客户端唯一标识为空", null);
        }
        deviceInfoMap.put("resource", resource);

        // 客户端类型
        int clientType = deviceInfoObj.getIntValue("clientType");
        // getIntValue reads a missing key as 0, so a device JSON without clientType passes only
        // when CLIENT_TYPES has a key 0. loginType and osName below behave the same way.
        if (!UisConstants.CLIENT_TYPES.containsKey(clientType)) {
            logger.error("[lid:{}][{}] Cann't get clientType from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(41009, "客户端类型不在枚举范围内", null);
        }
        // Stored as text, so clientType 2 becomes the string 2.
        deviceInfoMap.put("clientType", clientType + "");

        // 登录类型
        int loginType = deviceInfoObj.getIntValue("loginType");
        if (!UisConstants.LOGIN_TYPES.containsKey(loginType)) {
            logger.error("[lid:{}][{}] Cann't get loginType from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(41010, "登录类型不在枚举范围内", null);
        }
        deviceInfoMap.put("loginType", loginType + "");

        // 操作系统
        int osName = deviceInfoObj.getIntValue("osName");
        if (!UisConstants.OS_NAMES.containsKey(osName)) {
            logger.error("[lid:{}][{}] Cann't get osName from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(41011, "操作系统名称不在枚举范围内", null);
        }
        deviceInfoMap.put("osName", osName + "");

        String deviceName = deviceInfoObj.getString("deviceName");
        if (StringUtils.isBlank(deviceName)) {
            logger.error("[lid:{}][{}] Cann't get deviceName from:{}", logIndex, logFlag, deviceInfo);
            return new ResStr(40005, "设备名称为空", null);
        }
        deviceInfoMap.put("deviceName", deviceName);
        // the QR login reads the IMEI back from these fields (QrcodeLoginReq, login.version 2)
        if (StringUtils.isNotBlank(deviceInfoObj.getString("imei"))) {
            // imei is optional and stored only when non-blank. No error is returned when it is
            // missing.
            deviceInfoMap.put("imei", deviceInfoObj.getString("imei"));
        }

        // All required fields passed, and the map holds them as strings.
        return new ResStr(RPCReturnValues.SUCCESS, null, null);
    }


    /**
     * 提交输入授权码的请求id
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param authorizeId
     *            授权ID
     * @param isAuthorized
     *            是否通过授权
     * @param reqId
     *            输入授权码的请求ID
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr submitCkmsReqId(long logIndex, String caller, String authorizeId, int isAuthorized, String reqId, String ext) throws TException {
        // Records the phone-side decision for an authorize id. With isAuthorized 1 it accredits
        // the device, logs the waiting client in and returns the stored login result. With 0 it
        // saves reqId for a later request. Both branches run while holding a Redis lock keyed by
        // the authorize id, which submitAuthAccount and submitAuthorizeResult also take for the
        // same id.
        String logFlag = getClassName() + ".submitCkmsReqId";
        logger.info("[lid:{}][{}] caller:{}, authorizeId:{}, isAuthorized:{}, reqId:{}", logIndex, logFlag, caller, authorizeId, isAuthorized, reqId);

        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查其他输入参数
        if (StringUtils.isBlank(caller) || StringUtils.isBlank(authorizeId) || isAuthorized < 0 || isAuthorized > 1) {
            // isAuthorized must be 0 or 1, so 2 or -1 gives PARAMETER_ERROR. reqId is checked
            // later, and only in the 0 branch.
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        // The key comes from QrcodeLoginOperator, so the three submit methods lock the same key
        // for a given authorizeId.
        String lockKey = rmc.getQrcodeLoginOperator().getLockKey(authorizeId);
        DistributeLock lock = new RedisDistributeLock(lockKey);
        try {
            // tryLock is called with 10 and 2. When it returns false the call fails with
            // INNER_ERROR instead of going on without the lock.
            if (!lock.tryLock(10, 2)) {
                logger.warn("[lid:{}] [{}] Failed to set lock, key:{}", logIndex, logFlag, lockKey);
                return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to lock the key!", null);
            }
            // Each step in this branch returns the first non-SUCCESS ResStr unchanged, and later
            // steps run only after the earlier ones succeeded.
            if (isAuthorized == 1) {
                // 授权本设备
                ResStr res = loginHandler.autoAccreditDevice(logIndex, authorizeId);
                if (res.res != RPCReturnValues.SUCCESS) {
                    return res;
                }

                // 获取登录信息
                res = rmc.getQrcodeLoginOperator().getLoginInfo(logIndex, authorizeId);
                if (res.res != RPCReturnValues.SUCCESS) {
                    return res;
                }

                // 获得请求信息
                QrcodeLoginReq req = new QrcodeLoginReq();
                // The value from getLoginInfo is JSON that QrcodeLoginReq.fromJSONStr parses back
                // into a request object.
                res = QrcodeLoginReq.fromJSONStr(logIndex, res.value, req);
                if (res.getRes() != RPCReturnValues.SUCCESS) {
                    logger.error("[lid:{}][{}] failed to get login info!", logIndex, logFlag);
                    return res;
                }

                // 登录
                res = loginHandler.qrcodeLogin(logIndex, authorizeId, req);
                if (res.getRes() != RPCReturnValues.SUCCESS) {
                    return res;
                }

                // After qrcodeLogin succeeds, the login result is read back from the operator
                // rather than taken from the qrcodeLogin ResStr.
                res = rmc.getQrcodeLoginOperator().getLoginResult(logIndex, authorizeId);
                if (res.getRes() != RPCReturnValues.SUCCESS) {
                    return res;
                }

                // 封装返回消息
                JSONObject resp = new JSONObject();
                // The response has the shape {"type":1,"loginInfo":{...}}, where loginInfo is the
                // stored result parsed into a JSON object.
                resp.put("type", 1);
                resp.put("loginInfo", JSON.parseObject(res.getValue()));
                return new ResStr(RPCReturnValues.SUCCESS, resp.toJSONString(), null);
            } else {
                // The 0 branch only saves reqId. A blank reqId is a parameter error, caught while
                // the lock is held, and the finally block still releases the lock.
                if (StringUtils.isBlank(reqId)) {
                    logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
                    return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
                }
                // 保存请求ID
                return rmc.getQrcodeLoginOperator().saveReqId(logIndex, authorizeId, reqId);
            }
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
        } finally {
            // Unlocks only when the hold count shows this lock was taken, so a failed tryLock is
            // not followed by unLock.
            if (lock.getHoldCount() > 0) {
                lock.unLock();
            }
            mTimer.stop();
        }
        return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
    }


    /**
     * 获取用户名和登录信息
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param authorizeId
     *            授权ID
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr getAuthorizedResult(long logIndex, String caller, String authorizeId, String ext) throws TException {
        // Tells the waiting client whether an authorize id has been authorized. A stored ticket
        // means authorized, and the response carries isAuthorized 1 plus the login result.
        // Otherwise the authorize status must read successfully, and the response carries
        // isAuthorized 0 and, when one was saved, the authorizing account. Only authorizeId is
        // checked, so caller may be blank.
        String logFlag = getClassName() + ".getAuthorizedResult";
        logger.info("[lid:{}][{}] caller:{}, authorizeId:{}", logIndex, logFlag, caller, authorizeId);

        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查其他输入参数
        if (StringUtils.isBlank(authorizeId)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "参数错误", null);
        }

        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);

        try {
            JSONObject resp = new JSONObject();
            // 能取到ticket表示已通过授权
            ResStr res = rmc.getQrcodeLoginOperator().getTicket(logIndex, authorizeId);
            // Any non-SUCCESS result from getTicket, including a missing ticket, falls through to
            // the not-yet-authorized path.
            if (res.getRes() == RPCReturnValues.SUCCESS) {
                resp.put("isAuthorized", 1);

                // When a ticket exists but the login result cannot be read, the operator's error
                // is returned instead of a partial response.
                ResStr loginRes = rmc.getQrcodeLoginOperator().getLoginResult(logIndex, authorizeId);
                if (loginRes.getRes() != RPCReturnValues.SUCCESS) {
                    // 未登录成功
                    return loginRes;
                }
                JSONObject loginResObj = JSON.parseObject(loginRes.getValue());
                resp.put("loginInfo", loginResObj);
                return new ResStr(RPCReturnValues.SUCCESS, resp.toJSONString(), null);
            }

            // 获取授权状态
            res = rmc.getQrcodeLoginOperator().getAuthorizeStatus(logIndex, authorizeId);
            // The status read must succeed, otherwise its error code is returned. Its value is not
            // used in the response.
            if (res.getRes() != RPCReturnValues.SUCCESS) {
                return res;
            }
            resp.put("isAuthorized", 0);

            // 获取授权账号
            res = rmc.getQrcodeLoginOperator().getAuthorizeAccount(logIndex, authorizeId);
            if (res.getRes() != RPCReturnValues.SUCCESS) {
                return res;
            }
            String authAccount = res.getValue();
            // The account key is added only when non-blank: {"isAuthorized":0,"account":"user01"}
            // once an account was saved, {"isAuthorized":0} before that.
            if (Utils.checkString(authAccount)) {
                resp.put("account", authAccount);
            }
            return new ResStr(RPCReturnValues.SUCCESS, resp.toJSONString(), null);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
        } finally {
            mTimer.stop();
        }
        return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
    }


    /**
     * 获取授权状态
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param authorizeId
     *            授权ID
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr getAuthorizedStatus(long logIndex, String caller, String authorizeId, String ext) throws TException {
        // Polls the state of an authorize id. A stored ticket returns {"status":1}. Otherwise the
        // empty response object is handed to QrcodeLoginOperator.getReqId, and that method's
        // ResStr is returned.
        String logFlag = getClassName() + ".getAuthorizedStatus";
        logger.info("[lid:{}][{}] caller:{}, authorizeId:{}", logIndex, logFlag, caller, authorizeId);

        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查其他输入参数
        if (StringUtils.isBlank(authorizeId)) {
            logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "参数错误", null);
        }

        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);

        try {
            JSONObject resp = new JSONObject();
            // 是否已授权
            ResStr res = rmc.getQrcodeLoginOperator().getTicket(logIndex, authorizeId);
            if (res.getRes() == RPCReturnValues.SUCCESS) {
                // 表示已授权
                resp.put("status", 1);
                return new ResStr(RPCReturnValues.SUCCESS, resp.toJSONString(), null);
            }

            // 没有获得授权，获取输入授权码请求信息
            return rmc.getQrcodeLoginOperator().getReqId(logIndex, authorizeId, resp);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
        } finally {
            mTimer.stop();
        }
        return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
    }


    /**
     * 在确认授权之前，需要先提交登录用户信息
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param ticket
     *            登录票据
     * @param authorizeId
     *            授权ID
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr submitAuthAccount(long logIndex, String caller, String ticket, String authorizeId, String ext) throws TException {
        // Binds the account behind a ticket to an authorize id and logs the waiting client in,
        // holding the same per-id Redis lock as the other submit methods. Each step returns on
        // failure: the auth info must exist (861), no ticket may be stored yet (41026), and the
        // ticket must resolve to a login with an account and an sn. A previously saved account
        // must match, and the sn must pass the two ECSS checks. Then the account is saved and the
        // stored login request is replayed through LoginHandler.qrcodeLogin.
        String logFlag = getClassName() + ".submitAuthAccount";
        logger.info("[lid:{}][{}] caller:{}, ticket:{}, authorizeId:{}", logIndex, logFlag, caller, ticket, authorizeId);

        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查其他输入参数
        if (!(Utils.checkString(caller) && Utils.checkString(authorizeId) && Utils.checkString(ticket))) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        String lockKey = rmc.getQrcodeLoginOperator().getLockKey(authorizeId);
        DistributeLock lock = new RedisDistributeLock(lockKey);
        try {
            if (!lock.tryLock(10, 2)) {
                logger.warn("[lid:{}] [{}] Failed to set lock, key:{}", logIndex, logFlag, lockKey);
                return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to lock the key!", null);
            }

            // 判断二维码是否已被使用
            Map<String, String> authInfo = rmc.getQrcodeLoginOperator().getAuthInfo(logIndex, authorizeId);
            // A null map means the operator holds nothing for this id, which is reported with code
            // 861.
            if (authInfo == null) {
                logger.error("[lid:{}][{}] authorizeid has expired! authorizeid:{}", logIndex, logFlag, authorizeId);
                return new ResStr(861, "authorizeid has expired!", null);
            }
            String currTicket = authInfo.get("ticket");
            // A non-blank ticket in the auth info means login already happened for this id, so a
            // second submission gets 41026.
            if (Utils.checkString(currTicket)) {
                logger.error("[lid:{}][{}] Already authorized and login success! currTicket:{}", logIndex, logFlag, currTicket);
                return new ResStr(41026, "Already authorized", null);
            }

            // 获取登录账号
            LoginCacheBean loginCacheBean = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
            if (loginCacheBean == null) {
                logger.warn("[lid:{}][{}] failed to get login account!", logIndex, logFlag);
                return new ResStr(41014, "Invalid ticket", null);
            }
            String authAccount = loginCacheBean.getAccount();
            if (!Utils.checkString(authAccount)) {
                logger.warn("[lid:{}][{}] Login account is invalid!", logIndex, logFlag);
                return new ResStr(40002, "Login account is null.", null);
            }
            // 本次登录账号应该与前面的授权账号一致
            String currAccount = authInfo.get("account");
            // Only a previously saved account is compared. For example, a saved user01 with a
            // ticket for user02 gives 41027, while an id with no saved account accepts any
            // ticket's account.
            if (Utils.checkString(currAccount) && !currAccount.equals(authAccount)) {
                logger.error("[lid:{}][{}] Authorized account inconsistent! currAccount:{}, authAccount:{}", logIndex, logFlag,
                        currAccount, authAccount);
                return new ResStr(41027, "Authorized account inconsistent.", null);
            }
            // sn comes from the ticket's cached login, not from the request. A missing sn returns
            // 40002, the same code as a missing account.
            String sn = loginCacheBean.getSn();
            if (!Utils.checkString(sn)) {
                logger.warn("[lid:{}][{}] Login sn is invalid!", logIndex, logFlag);
                return new ResStr(40002, "Login sn is null.", null);
            }
            // 检查登录的sn-card 是否是授权用户
            if (4 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, authAccount)) {
                // checkIsAuthorUser returned 4 for this sn and account, so the binding is refused
                // with 41030 before anything is saved.
                logger.error("[lid:{}][{}]<<  current sn-card is authorize sn!", logIndex, logFlag);
                return new ResStr(41030, "The sn has been bound to the ecss sn", null);
            }

            // 检查该用户是否已经授权设备
            if (5 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, authAccount)) {
                logger.warn("[lid:{}][{}]<<  current account is authorize user!", logIndex, logFlag);
                return new ResStr(41020, "The account has been bound to the ecss user.", null);
            }

            // 保存授权账号
            ResStr res = rmc.getQrcodeLoginOperator().saveAuthAccount(logIndex, authorizeId, authAccount);
            // The account is saved before the login replay. A failed save stops here with the
            // operator's code.
            logger.info("[lid:{}][{}] res:{}; value:{}", logIndex, logFlag, res.res, res.value);
            if (res.res != RPCReturnValues.SUCCESS) {
                return res;
            }

            // 获取登录信息
            res = rmc.getQrcodeLoginOperator().getLoginInfo(logIndex, authorizeId);
            if (res.res != RPCReturnValues.SUCCESS) {
                return res;
            }

            // 获得请求信息
            QrcodeLoginReq req = new QrcodeLoginReq();
            // The stored login request JSON is parsed back into a QrcodeLoginReq for the replay.
            res = QrcodeLoginReq.fromJSONStr(logIndex, res.value, req);
            if (res.getRes() != RPCReturnValues.SUCCESS) {
                logger.error("[lid:{}][{}] failed to get login info!", logIndex, logFlag);
                return res;
            }

            // The qrcodeLogin result is returned as is. Unlike submitCkmsReqId, no login result is
            // read back here.
            res = loginHandler.qrcodeLogin(logIndex, authorizeId, req);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
        } finally {
            if (lock.getHoldCount() > 0) {
                lock.unLock();
            }
            mTimer.stop();
        }
        return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
    }


    /**
     * 提交授权结果，授权设备并完成登录
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param authorizeId
     *            授权ID
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr submitAuthorizeResult(long logIndex, String caller, String authorizeId, String ext) throws TException {
        // Completes authorization for an authorize id without a ticket. Holding the per-id lock,
        // it refuses ids that already have a ticket (41026), accredits the device, reloads the
        // stored login request and runs LoginHandler.qrcodeLogin, returning that result directly.
        String logFlag = getClassName() + ".submitAuthorizeResult";
        logger.info("[lid:{}][{}] caller:{}, authorizeId:{}", logIndex, logFlag, caller, authorizeId);

        // 检查服务是否已经正常启动
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查其他输入参数
        if (!(Utils.checkString(caller) && Utils.checkString(authorizeId))) {
            logger.error("[lid:{}][{}] parameter error! caller:{}, authorizeid:{}", logIndex, logFlag, caller, authorizeId);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }
        // 开始记录方法运行时间
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(UserInfoManagerImpl.class, logFlag);
        String lockKey = rmc.getQrcodeLoginOperator().getLockKey(authorizeId);
        DistributeLock lock = new RedisDistributeLock(lockKey);
        try {
            if (!lock.tryLock(10, 2)) {
                logger.warn("[lid:{}] [{}] Failed to set lock, key:{}", logIndex, logFlag, lockKey);
                return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to lock the key!", null);
            }

            // 判断二维码是否已被使用
            ResStr res = rmc.getQrcodeLoginOperator().getTicket(logIndex, authorizeId);
            // A SUCCESS from getTicket means the id was already used. Any other result continues
            // to accreditation.
            if (res.getRes() == RPCReturnValues.SUCCESS) {
                return new ResStr(41026, "Already authorized", null);
            }

            // 授权设备
            res = loginHandler.autoAccreditDevice(logIndex, authorizeId);
            if (res.res != RPCReturnValues.SUCCESS) {
                return res;
            }

            // 获取登录信息
            res = rmc.getQrcodeLoginOperator().getLoginInfo(logIndex, authorizeId);
            if (res.res != RPCReturnValues.SUCCESS) {
                return res;
            }

            // 获得请求信息
            QrcodeLoginReq req = new QrcodeLoginReq();
            res = QrcodeLoginReq.fromJSONStr(logIndex, res.value, req);
            if (res.getRes() != RPCReturnValues.SUCCESS) {
                logger.error("[lid:{}][{}] failed to get login info!", logIndex, logFlag);
                return res;
            }

            res = loginHandler.qrcodeLogin(logIndex, authorizeId, req);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, Utils.getStackTrace(e));
        } finally {
            if (lock.getHoldCount() > 0) {
                lock.unLock();
            }
            mTimer.stop();
        }
        return new ResStr(RPCReturnValues.INNER_ERROR, "Internal Server Error", null);
    }


    /**
     * 获得账号信息并授权设备
     * 
     * @param logIndex
     *            日志ID
     * @param caller
     *            调用者的名称
     * @param cardNo
     *            请求方的身份标识，一般为身份芯片的唯一编号
     * @param sn
     *            请求方身份证书的 sn
     * @param clientType
     *            设备类型
     * @param deviceName
     *            设备名称
     * @param ext
     *            预留字段
     * @return
     * @throws TException
     */
    @Override
    public ResStr getAccountInfoAndAuthorize(long logIndex, String caller, String cardNo, String sn, int clientType, String deviceName, String ext)
            throws TException {
        // Passes cardNo, sn, clientType and deviceName to LoginHandler.getAccountInfoAndAuthorize
        // after the readiness flag and a Utils.checkString test on cardNo and sn. clientType and
        // deviceName are not checked here.
        String logFlag = getClassName() + ".getAccountInfoAndAuthorize";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}; ext:{}", logIndex, logFlag, caller, cardNo, sn, ext);

        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查参数是否合法
        if(!(Utils.checkString(cardNo) && Utils.checkString(sn))) {
        	logger.error("[lid:{}][{}] parameter error! caller:{}, cardNo:{}, sn:{}", logIndex, logFlag, caller, cardNo, sn);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }

        try {
            ResStr res = loginHandler.getAccountInfoAndAuthorize(logIndex, cardNo, sn, clientType, deviceName);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }
    /**
     * 帐号状态校验
     * @param logIndex
     * @param caller
     * @param phoneNumber
     * @param ext
     * @return
     * @throws TException
     */
    @Override
    public ResStr accountStatusVerify(long logIndex, String caller, String phoneNumber, String ext) throws TException {
        // Checks an account's status by phone number. Only the readiness flag and
        // Utils.checkString on phoneNumber are applied, so the number is neither format-checked
        // nor prefixed before LoginHandler.getAccountEffectiveStatus sees it.
        String logFlag = getClassName() + ".accountStatusVerify";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, phoneNumber:{}, ext:{}", logIndex, logFlag, caller, phoneNumber, ext);

        // 检查服务是否已经正常启动
        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查参数是否合法
        if(!Utils.checkString(phoneNumber)) {
        	logger.error("[lid:{}][{}] parameter error! caller:{}, phoneNumber:{}", logIndex, logFlag, caller, phoneNumber);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }
        
        try {
            ResStr res = loginHandler.getAccountEffectiveStatus(logIndex, phoneNumber);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
    }
    
    @Override
	public ResStr verifyVersionValidity(long logIndex, String caller, String account, String label, String ext)
			throws TException {
        // Checks version validity for an account and label. Both must pass Utils.checkString, and
        // label must be one of two literals before LoginHandler.verifyVersionValidity is called.
        String logFlag = getClassName() + ".verifyVersionValidity";

        // 记录本接口的调用耗时
        MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, account:{}, label:{}, ext:{}", logIndex, logFlag, caller, account, label, ext);

        // 检查服务是否已经正常启动
        if (!isWorking) {
            // 服务初始化的时候出现异常
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }

        // 检查参数是否合法
        if(!Utils.checkString(account) || !Utils.checkString(label)) {
        	logger.error("[lid:{}][{}] parameter error! caller:{}, account:{}, label:{} ", logIndex, logFlag, caller, account, label);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }
        // Only the exact labels XinDaJieAn and ChargeClientLabel are accepted. equals is
        // case-sensitive, so xindajiean is rejected with PARAMETER_ERROR.
        if(!"XinDaJieAn".equals(label) && !"ChargeClientLabel".equals(label)) {
        	logger.error("[lid:{}][{}] parameter label error! caller:{}, label:{} ", logIndex, logFlag,   caller, label);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }
        
        try {
            ResStr res = loginHandler.verifyVersionValidity(logIndex, account, label);

            logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);

            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        } finally {
            mTimer.stop();
        }

        return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
	}
	@Override
		public ResStr accountSourceValidityVerify(long logIndex, String caller, String account, String sn, String sourceCode, String ext) throws TException {
		 	  // Validates a login source code. sourceCode is required, along with at least one of
		 	  // account and sn. A non-blank sn takes precedence and is checked with
		 	  // verifySnLoginSource; otherwise the account goes to verifyAccountSourceValidity.
		 	  String logFlag = getClassName() + ".accountSourceValidityVerify";

		     // 记录本接口的调用耗时
		     MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);
		     logger.info("[lid:{}][{}]>> caller:{}, account:{},sn:{}, sourceCode:{}, ext:{}", logIndex, logFlag, caller, account,sn, sourceCode, ext);
		     // 检查服务是否已经正常启动
		     if (!isWorking) {
		         // 服务初始化的时候出现异常
		         logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
		         return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
		     }
		     // 检查参数是否合法,account和sn不能同时为空
		     if((!Utils.checkString(account) && !Utils.checkString(sn)) || !Utils.checkString(sourceCode)) {
		     	 // Reached when account and sn both fail Utils.checkString, or when sourceCode
		     	 // does, so a request with only sn and sourceCode is accepted.
		     	 logger.error("[lid:{}][{}] parameter error! caller:{}, account:{},sn:{}, sourceCode:{} ", logIndex, logFlag, caller, account,sn, sourceCode);
		         return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
		     }
		     
		     try {
		    	 ResStr res;
		    	 // Example: account user01, sn S1 and code C take the sn route, and account is
		    	 // ignored. With sn blank, user01 is verified by account.
		    	 if(StringUtils.isNotBlank(sn)) {
		    		 res = loginHandler.verifySnLoginSource(logIndex, sn, sourceCode);
		    	 }else {
		    		 res = loginHandler.verifyAccountSourceValidity(logIndex, account, sourceCode);
		    	 }
		         logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
		         return res;
		     } catch (Exception e) {
		         logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
		     } finally {
		         mTimer.stop();
		     }
		     return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
		}
	
	/**
	 * 账号来源合法性校验
	 */
	@Override
	public ResStr accountSourceValidityVerifyFJDX(long logIndex, String caller, String account, String sn, String sourceCode,
			String ext) throws TException {
		  // Same rules and routing as accountSourceValidityVerify, logged and timed under its own
		  // flag: sn wins when non-blank, otherwise the account is verified.
		  String logFlag = getClassName() + ".accountSourceValidityVerifyFJDX";

	     // 记录本接口的调用耗时
	     MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);
	     logger.info("[lid:{}][{}]>> caller:{}, account:{},sn:{}, sourceCode:{}, ext:{}", logIndex, logFlag, caller, account,sn, sourceCode, ext);
	     // 检查服务是否已经正常启动
	     if (!isWorking) {
	         // 服务初始化的时候出现异常
	         logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
	         return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
	     }
	     // 检查参数是否合法,account和sn不能同时为空
	     if((!Utils.checkString(account) && !Utils.checkString(sn)) || !Utils.checkString(sourceCode)) {
	     	 logger.error("[lid:{}][{}] parameter error! caller:{}, account:{},sn:{}, sourceCode:{} ", logIndex, logFlag, caller, account,sn, sourceCode);
	         return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
	     }
	     
	     try {
	    	 ResStr res;
	    	 if(StringUtils.isNotBlank(sn)) {
	    		 res = loginHandler.verifySnLoginSource(logIndex, sn, sourceCode);
	    	 }else {
	    		 res = loginHandler.verifyAccountSourceValidity(logIndex, account, sourceCode);
	    	 }
	         logger.info("[lid:{}][{}]<< result: {}; value:{}", logIndex, logFlag, res.res, res.value);
	         return res;
	     } catch (Exception e) {
	         logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
	     } finally {
	         mTimer.stop();
	     }
	     return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
	}

	/**
	 * 查询账号的EC关系
	 */
	@Override
	public ResStr accountEcRelationship(long logIndex, String caller, String account, String ext) throws TException {
		// Looks up an account's EC relationship and rewrites the phoneNumber in the handler's JSON
		// value. An 11-digit number starting with 1 gains +86 with no hyphen, unlike the +86- form
		// this class uses for request mobiles. The handler's result code is kept.
		String logFlag = getClassName() + ".accountEcRelationship";

	     // 记录本接口的调用耗时
	     MetricsTool.MetricsTimer mTimer = MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);
	     logger.info("[lid:{}][{}]>> caller:{}, account:{}, ext:{}", logIndex, logFlag, caller, account, ext);
	     // 检查服务是否已经正常启动
	     if (!isWorking) {
	         // 服务初始化的时候出现异常
	         logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
	         return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
	     }
	     // 检查参数是否合法
	     if(!Utils.checkString(account)) {
	     	 logger.error("[lid:{}][{}] parameter error! caller:{}, account:{} ", logIndex, logFlag, caller, account);
	         return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
	     }
	     
	     try {
	    	 ResStr res = loginHandler.accountEcRelationship(logIndex, account);
	    	 // The handler's value is parsed as a JSON object whatever its result code. A value
	    	 // that does not yield an object ends in the catch block with INNER_ERROR.
	    	 JSONObject resObj = JSON.parseObject(res.value);
	    	 String mobile = resObj.getString("phoneNumber");
	    	 // Example: 13900000000 becomes +8613900000000, while +44-7700900000 or a blank value
	    	 // is put back unchanged.
	    	 if(!StringUtils.isBlank(mobile) && (mobile.length() == 11) && mobile.startsWith("1")){ //拼接86
	    		 mobile = "+86" + mobile;
	    	 } 
	    	 resObj.put("phoneNumber", mobile);
	    	 // The rewritten JSON replaces the value in the handler's own ResStr, which is then
	    	 // returned.
	    	 res.setValue(resObj.toJSONString());
	    	 logger.info("[lid:{}][{}] success, result:{}", logIndex, logFlag, res.value);
	         return res;
	     } catch (Exception e) {
	         logger.error("[lid:{}][{}]<< exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
	     } finally {
	         mTimer.stop();
	     }
	     return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
	}

	@Override
	public ResStr authenticatedIdentityAuthCode(long logIndex, String caller, String cardNo, String sn, String mobile,
			String channelType, String ext) throws TException {
		// Requests an identity-authentication code. Only the readiness flag, cardNo and sn are
		// checked, so mobile and channelType go to the handler as sent, without format checks or
		// +86- prefixing. There is no try block here, so an exception from the handler propagates
		// out of this method.
		String logFlag = getClassName() + ".authenticatedIdentityAuthCode";
        MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}, mobile:{}, channelType:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, mobile, channelType,ext);

        // 检查服务是否已经正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        // 检查芯片是否可用
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 验证签名证书SN是否为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }
        ResStr resStr = loginHandler.authenticatedIdentityAuthCode(logIndex, cardNo, sn, mobile, channelType);
		return resStr;
	}

	@Override
	public ResStr certificationIdentity(long logIndex, String caller, String cardNo, String sn, String account,
			String authCode, String mobile, String innerAuthCode, String ext) throws TException {
        // Certifies identity with an SMS code. Readiness, cardNo and sn are checked, then account,
        // authCode, mobile and innerAuthCode go to LoginHandler.certificationIdentity unchanged.
        // sn is required here but is not forwarded, and there is no try block around the handler
        // call.
        String logFlag = getClassName() + ".certificationIdentity";
        MetricsTool.getAndStartTimer(LoginImpl.class, logFlag);

        logger.info("[lid:{}][{}]>> caller:{}, cardNo:{}, sn:{}, mobile:{}, account:{}, ext:{}", logIndex, logFlag, caller, cardNo, sn, mobile,account,
                ext);

        // 检查服务是否已经正常启动
        if (!isWorking) {
            logger.error("[lid:{}][{}]<<  Service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking", null);
        }

        // 检查芯片是否可用
        if (StringUtils.isBlank(cardNo)) {
            return new ResStr(40006, "芯片ID为空", null);
        }

        // 验证签名证书SN是否为空
        if (StringUtils.isBlank(sn)) {
            return new ResStr(40020, "签名证书SN为空", null);
        }
        ResStr resStr = loginHandler.certificationIdentity(logIndex, cardNo, account, authCode, mobile, innerAuthCode);
    	// Logs the handler's result code, then returns its ResStr unchanged.
    	logger.info("[lid:{}][{}]>> certificationIdentity success, code:{}!", logIndex, logFlag,resStr.res);
        return resStr;
	}
	
}
