/*
 * Exposes the user-information Thrift interface and validates each request before handing it to an
 * ExternalHandler that does the real work. Spring builds the bean with a resource manager and
 * configuration, then calls init, which creates the handler and sets the isWorking flag that every
 * business RPC checks first; shutdown clears that flag again. Each RPC follows the same path: it
 * starts a metrics timer, logs its arguments, rejects the call when the service is not working or
 * the arguments fail simple checks, and otherwise forwards to the handler and logs the result. Any
 * exception is turned into an INNER_ERROR response, so it never reaches the Thrift caller, and the
 * timer is stopped in a finally block on every exit path.
 */
package com.ralvalor.atp.uis.service;

import com.ralvalor.atp.uis.basic.pojo.SearchDatas;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.handler.ExternalHandler;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.stub.UserInfoExternalStub;
import com.ralvalor.atp.uis.transfer.UisPreload;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.MetricsTool;
import com.ralvalor.thrift.datatype.Account;
import com.ralvalor.thrift.datatype.ResBool;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResLongListStr;
import com.ralvalor.thrift.datatype.ResMapStrList;
import com.ralvalor.thrift.datatype.ResMapStrStr;
import com.ralvalor.thrift.datatype.ResRegisterResult;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.transfer.annotation.AsmGenerated;
import com.ralvalor.transfer.annotation.TransferMethod;
import com.ralvalor.transfer.constant.TranferTypeEnum;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 对外提供服务
 */
@Service
public class ExternalImpl implements UserInfoExternalStub.Iface {

    /**
     * One logger is shared by all methods; each line carries the [lid:logIndex][logFlag] prefix so
     * that all entries for one request can be matched up by its log index.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExternalImpl.class);
    /**
     * Gate read at the start of each RPC except echo. It is false until init has initialised the
     * handler successfully and becomes false again after shutdown, so calls in those windows get
     * SERVER_UNWORKING.
     */
    private boolean isWorking = false;

    /**
     * Stays null until init runs; every business RPC forwards to this object once its own checks
     * pass, and shutdown checks it for null before use.
     */
    private ExternalHandler externalHandler = null;
    
    /**
     * Passed to the handler during init and also read directly by echo to decide whether the
     * service is up.
     */
    private final ResourceManageCenter rmc;
	/**
	 * Used only to initialise the handler in init.
	 */
	private final Config cfg;
    
    /**
     * 构造函数
     * @param rmc ResourceManageCenter
     * @param cfg Cfg
     */
    @Autowired
    public ExternalImpl(ResourceManageCenter rmc, Config cfg) {
        // The constructor only stores the injected dependencies; the handler is not created until
        // init runs after construction.
        this.rmc = rmc;
        this.cfg = cfg;
    }
    
    /**
     * 获取当前类名
     * @return String
     */
    private String getClassName() {
        // Used as the prefix of every logFlag, so echo logs under "ExternalImpl.echo" and init
        // under "ExternalImpl.init".
        return ExternalImpl.class.getSimpleName();
    }

    /**
     * Service服务初始化方法
     */
    @PostConstruct
    public void init() {
        final String logFlag = getClassName() + ".init";
        // No request log index exists at startup, so init uses the fixed LOG_INDEX_INIT constant;
        // shutdown passes the same constant to the handler.
        final long logIndex = UisConstants.LOG_INDEX_INIT;
        // A fresh handler is created on each init call and replaces any earlier reference.
        externalHandler = new ExternalHandler();
        // The handler's own init result becomes the working flag, so the RPCs accept traffic only
        // if the handler reports success.
        isWorking = externalHandler.init(logIndex,cfg, rmc);
        if (!isWorking) {
            logger.error("[lid:{}][{}]  ExternalHandler initialized fail!", logIndex, logFlag);
            // When the handler cannot start, the whole JVM is stopped instead of leaving a bean
            // that would answer SERVER_UNWORKING to every call; the exit status passed is 0.
            System.exit(0);
        }
    }

    /**
     * Service服务关闭析构方法
     */
    @PreDestroy
    public void shutdown() {
        // Guarded by the flag, so shutdown does nothing when init failed or when shutdown has
        // already run once.
        if (isWorking) {
            if (externalHandler != null) {
                externalHandler.shutdown(UisConstants.LOG_INDEX_INIT);
            }
            // After this, any request that is still arriving gets SERVER_UNWORKING instead of
            // reaching a handler that has been shut down.
            isWorking = false;
        }
    }

    /**
     * 查询给定的账户列表是否在线，以及获取对应的推送通道信息
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param accounts 数据内容
     * @param topic 主题（可选参数）
     * @param ext 扩展参数（可选参数）
     * @return ResListStr
     */
    @Override
    public ResListStr queryOnlinePnToken(long logIndex, String caller
            , List<String> accounts, String topic, String ext) {
        // The flag combines the class name and method name, giving
        // "ExternalImpl.queryOnlinePnToken" in the log prefix and as the metrics timer name.
        final String logFlag = getClassName() + ".queryOnlinePnToken";
        // The timer starts before any check, so rejected calls and failed calls are timed as well;
        // the finally block stops it on every return path.
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, accounts:{}, ext:{}"
                , logIndex, logFlag
                , caller, accounts, ext);

        ResListStr res;
        try {
            // The working check comes before argument validation, so a stopped service answers
            // SERVER_UNWORKING even to malformed requests, with a null value.
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResListStr(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }
            // A null or empty list is rejected with PARAMETER_ERROR before the handler is called;
            // the individual elements are not checked here.
            if ((null == accounts) || accounts.isEmpty()) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResListStr(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // Caller, accounts and topic are forwarded; ext is only logged.
            res = externalHandler.queryOnlinePnToken(logIndex, caller, accounts, topic);
            // The handler result is read directly here; a null result would throw here and be
            // answered as INNER_ERROR by the catch below.
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            // Any exception, including one from the handler, is logged with its full stack-trace
            // text and answered with INNER_ERROR and a null value instead of being thrown to the
            // Thrift client.
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResListStr(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            // Runs after every return above, both the early rejections and the exception path, so
            // each call records exactly one timing sample.
            mTimer.stop();
        }
    }
    
    /**
     * 查询设备的在线情况
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param accounts 数据内容
     * @param ext 扩展参数（可选参数）
     * @return ResMapStrList
     */
    @Override
    public ResMapStrList queryOnlineDevice(long logIndex, String caller
            , List<String> accounts, String ext) {
        // Same pattern as queryOnlinePnToken, but the handler returns a map-of-lists response
        // type.
        final String logFlag = getClassName() + ".queryOnlineDevice";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, accounts:{}, ext:{}"
                , logIndex, logFlag
                , caller, accounts, ext);

        ResMapStrList res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResMapStrList(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }
            // Null or empty account lists are rejected; a list holding one blank string still
            // passes through to the handler.
            if ((null == accounts) || accounts.isEmpty()) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResMapStrList(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // Only caller and accounts reach the handler; ext is only logged.
            res = externalHandler.queryOnlineDevice(logIndex, caller, accounts);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResMapStrList(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 查询群组内部成员的各自在线情况
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param accounts 数据内容
     * @param ext 扩展参数（可选参数）
     * @return ResListStr
     */
    @Override
    public ResListStr queryOnlineDevicesForGroup(long logIndex, String caller
            , List<String> accounts, String ext) {
        final String logFlag = getClassName() + ".queryOnlineDevicesForGroup";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        // The log prefix here has no space before "caller", unlike the other methods; the fields
        // logged are the same.
        logger.info("[lid:{}][{}]caller:{}, accounts:{}, ext:{}"
                , logIndex, logFlag
                , caller, accounts, ext);

        ResListStr res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResListStr(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }
            // The same null-or-empty rule applies to the group member list before it is forwarded.
            if ((null == accounts) || accounts.isEmpty()) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResListStr(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // The handler returns a list of strings for the group, and the response is passed back
            // unchanged.
            res = externalHandler.queryOnlineDevicesForGroup(logIndex, caller, accounts);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResListStr(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 查询账号是否存在（也就是是否认证过）
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param accounts 数据内容
     * @param ext 扩展参数（可选参数）
     * @return ResListStr
     */
    @Override
    public ResListStr checkAccountExist(long logIndex, String caller
            , List<String> accounts, String ext) {
        final String logFlag = getClassName() + ".checkAccountExist";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, accounts:{}, ext:{}"
                , logIndex, logFlag
                , caller, accounts, ext);

        ResListStr res;
        try {
            // The working check is done first, as in the other methods, so an unstarted service
            // never touches the account store.
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResListStr(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }
            // An empty or null list gives PARAMETER_ERROR with a null value.
            if ((null == accounts) || accounts.isEmpty()) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResListStr(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // Only the account list and log index are passed on; the caller identifier is used
            // here just for logging.
            res = externalHandler.checkAccountExist(logIndex, accounts);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResListStr(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 让设备离线
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param account 账号，account、cardno与sysId必须都包含有效字符串
     * @param cardno 设备编号
     * @param sysId 系统标识
     * @param ext 扩展参数（可选参数）
     * @return ResBool
     */
    @Override
    public ResBool relieveDevice(long logIndex, String caller
            , String account, String cardno, String sysId, String ext) {
        final String logFlag = getClassName() + ".relieveDevice";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        // The single account is logged under the "accounts" label; cardno and sysId are logged
        // beside it.
        logger.info("[lid:{}][{}] caller:{}, accounts:{}, cardno:{}, sysid:{}, ext:{}"
                , logIndex, logFlag
                , caller, account, cardno, sysId, ext);

        ResBool res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                // Boolean responses carry false as the value on every failure path, not null.
                res = new ResBool(RPCReturnValues.SERVER_UNWORKING, false, null);
                return res;
            }
            // StringUtils.isBlank treats null, "" and whitespace-only strings such as "  " as
            // missing, so any one of the three blank fields gives PARAMETER_ERROR with false.
            if (StringUtils.isBlank(account)
                    || StringUtils.isBlank(cardno)
                    || StringUtils.isBlank(sysId)) {
                res = new ResBool(RPCReturnValues.PARAMETER_ERROR, false, null);
                return res;
            }

            // Account, cardno and sysId are forwarded; caller and ext stay at this layer.
            res = externalHandler.relieveDevice(logIndex, account, cardno, sysId);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            // On an exception the response is INNER_ERROR with false, the same shape as the other
            // failure paths of this method.
            res = new ResBool(RPCReturnValues.INNER_ERROR, false, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 开户接口
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param accounts 账号信息
     * @param ext 扩展参数（可选参数）
     * @return ResRegisterResult
     */
    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY, transferName = "registerAccounts")
    @AsmGenerated(flag = "registerAccounts", preClass = UisPreload.class)
    public ResRegisterResult registerAccounts(long logIndex, String caller
            , List<Account> accounts, String ext) {
        final String logFlag = getClassName() + ".registerAccounts";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        // The format string has no separator between the accounts value and "ext:", so the two
        // appear run together in the log line.
        logger.info("[lid:{}][{}] caller:{}, accounts:{}ext:{}"
                , logIndex, logFlag
                , caller, accounts, ext);

        ResRegisterResult res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                // Registration results use a null value on failure, with the return code telling
                // the client what went wrong.
                res = new ResRegisterResult(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }

            // CollectionUtils.isEmpty covers both null and empty lists. The size cap is inclusive,
            // so 500 accounts are accepted and 501 are rejected before any registration happens.
            if (CollectionUtils.isEmpty(accounts) || accounts.size() > 500) {
                logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
                res = new ResRegisterResult(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // The whole batch goes to the handler in one call, which builds the registration
            // result that is returned.
            res = externalHandler.registerAccounts(logIndex, caller, accounts);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            // An exception anywhere in the batch call gives one INNER_ERROR for the whole request,
            // not a result for each account.
            res = new ResRegisterResult(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }
    
    /**
     * 根据登录账号获取数字账号
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param account 登录账号（手机号）
     * @param ext 扩展参数（可选参数）
     * @return ResStr
     */
    @Override
    public ResStr fetchMyDigitalAccount(long logIndex, String caller
            , String account, String ext) {
        final String logFlag = getClassName() + ".fetchMyDigitalAccount";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, account:{}, ext:{}"
                , logIndex, logFlag, caller,account, ext);

        ResStr res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                // Unlike the list-returning methods, string responses carry a readable message in
                // the value field on failure, here "Service is unworking!".
                res = new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
                return res;
            }

            // A blank login account is rejected with the message "parameter error!" in the value
            // field; this branch writes no error log.
            if (StringUtils.isBlank(account)) {
                res = new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
                return res;
            }
            
            // Caller and account are forwarded; the handler's response carries the result in its
            // value field.
            res = externalHandler.fetchMyDigitalAccount(logIndex, caller, account);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            // The internal-error message placed in the value field is Chinese text meaning server
            // internal error, the same text used by echo, queryAccountInf, queryAccInf and
            // modifySwitchStatus.
            res = new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * echo(用于测试和维持心跳)
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param srcStr 源内容
     * @param ext 扩展参数（可选参数）
     * @return ResStr
     */
    @Override
    public ResStr echo(long logIndex, String caller, String srcStr, String ext) {
        final String logFlag = getClassName() + ".echo";
        // Echo logs its request at debug level, while the other RPCs log at info level.
        logger.debug("[lid:{}][{}] >> caller:{}, srcStr:{}"
                , logIndex, logFlag, caller, srcStr);
        // Echo checks the resource manager's working state rather than this class's isWorking
        // flag, so it reports on the shared resources even when the handler is not involved.
        if (!rmc.isWorking()) {
            logger.warn("[lid:{}][{}] service is unworking!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.SERVER_UNWORKING, "Service is unworking!", null);
        }
        
        // Only the caller is validated, through CommonUtils.strIsValid; srcStr is not checked and
        // is echoed back as given.
        if ((!CommonUtils.strIsValid(caller))){
            logger.error("[lid:{}][{}]  parameter error!", logIndex, logFlag);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "parameter error!", null);
        }
        
        // The timer starts only after both checks pass, so echo calls that are rejected are not
        // timed, unlike the other RPCs.
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        try {
            logger.info("[lid:{}][{}] << res:{}", logIndex, logFlag, srcStr);
            // On success the value is exactly the srcStr received, with the SUCCESS return code.
            return new ResStr(RPCReturnValues.SUCCESS, srcStr, null);
        } catch (Exception e) {
            // The exception object is the last argument, so SLF4J logs it as a throwable with its
            // stack trace, not through a placeholder.
            logger.error("[lid:{}][{}] << exception happened! detail", logIndex, logFlag, e);
            return new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 查询账号的在线状态
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param accounts 数据内容
     * @param ext 扩展参数（可选参数）
     * @return ResMapStrList
     * @throws TException Thrift异常
     */
    @Override
    public ResMapStrList queryOnlineStatus(long logIndex, String caller, List<String> accounts,
            String ext) throws TException {
        final String logFlag = getClassName() + ".queryOnlineStatus";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, accounts:{}, ext:{}"
                , logIndex, logFlag
                , caller, accounts, ext);

        ResMapStrList res;
        try {
            // The same working gate as the other query methods, answering with a null map.
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResMapStrList(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }
            // CollectionUtils.isEmpty is the same null-or-empty rule that other methods write out
            // by hand.
            if (CollectionUtils.isEmpty(accounts)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResMapStrList(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // Caller and accounts are forwarded; the map response is logged and returned
            // unchanged.
            res = externalHandler.queryOnlineStatus(logIndex, caller, accounts);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResMapStrList(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 查询授权账号
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param cardnos 数据内容
     * @param ext 扩展参数（可选参数）
     * @return ResMapStrList
     */
    @Override
    public ResMapStrList queryAccreditionByCardno(long logIndex, String caller, List<String> cardnos,
            String ext) {
        final String logFlag = getClassName() + ".queryAccreditionByCardno";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, cardnos:{}, ext:{}"
                , logIndex, logFlag
                , caller, cardnos, ext);

        ResMapStrList res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResMapStrList(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }
            // The card numbers are held to the same rule as account lists: null or empty gives
            // PARAMETER_ERROR.
            if ((null == cardnos) || cardnos.isEmpty()) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResMapStrList(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }
 
            // Card numbers are passed to the handler as received, without the lowercasing that
            // resetAccountDevicesByCardNo applies.
            res = externalHandler.queryAccreditionByCardno(logIndex, caller, cardnos);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResMapStrList(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    
    /**
     * 条件查询账号
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param strJsonReq JSON格式的查询条件
     * @param pageNo 页码
     * @param pageSize 每页条数
     * @param ext 扩展参数（可选参数）
     * @return ResStr
     * @throws TException Thrift异常
     */
    @Override
    public ResStr queryAccountInf(long logIndex, String caller, String strJsonReq, int pageNo, int pageSize, String ext) throws TException {
        final String logFlag = getClassName() + ".queryAccountInf";
        final MetricsTool.MetricsTimer mTimer = 
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        // The raw JSON text is logged under the label "datas" before it is parsed.
        logger.info("[lid:{}][{}] caller:{}, datas:{}, pageNo:{}, pageSize:{}, ext:{}"
                , logIndex, logFlag, caller, strJsonReq, pageNo, pageSize, ext);

        ResStr res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                // This working-check failure returns a null value rather than a message, unlike
                // fetchMyDigitalAccount.
                res = new ResStr(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }

            // The empty SearchDatas works as an out-parameter: the parser fills it in, and it is
            // then passed to the handler.
            SearchDatas datas = new SearchDatas();
            // Parsing and validating the JSON query returns a ResStr whose res field reports the
            // outcome.
            res = queryAccountInf_ParseAndCheckParam(logIndex, strJsonReq, datas);
            // Any nonzero code from the parser is sent back to the client as it stands, including
            // whatever value the parser put in it; only a zero code goes on to the handler.
            if (res.getRes() != 0) {
                logger.error("[lid:{}][{}]<<  parameter error!", logIndex, logFlag);
                return res;
            }
            
            // pageNo and pageSize are forwarded as received together with the parsed search
            // conditions.
            res = externalHandler.queryAccountInf(logIndex, caller, datas, pageNo, pageSize);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
            return res;
        } finally {
            mTimer.stop();
        }
    }
    
    /**
     * Thin wrapper: SearchDatas.fromJSONStr parses strJsonReq into the given datas object and
     * returns the status response that queryAccountInf checks.
     */
    private ResStr queryAccountInf_ParseAndCheckParam(long logIndex, String strJsonReq, SearchDatas datas) {
        return SearchDatas.fromJSONStr(logIndex, strJsonReq, datas);
    }
    

    /**
     * 查询账号信息
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param accountId 账号ID
     * @param ext 扩展参数（可选参数）
     * @return ResStr
     * @throws TException Thrift异常
     */
    @Override
    public ResStr queryAccInf(long logIndex, String caller, long accountId, String ext) throws TException {
        final String logFlag = getClassName() + ".queryAccInf";
        final MetricsTool.MetricsTimer mTimer = 
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, accountId:{}, ext:{}"
                , logIndex, logFlag, caller, accountId, ext);

        ResStr res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                // The value stays null on the working-check failure; only the exception path adds
                // message text.
                res = new ResStr(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }

            // Only negative ids are rejected: -1 gives PARAMETER_ERROR, while 0 and any positive
            // id reach the handler.
            if (accountId < 0L) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResStr(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }
            
            // Caller and the numeric account id are forwarded, and the handler's string response
            // is returned as it is.
            res = externalHandler.queryAccInf(logIndex, caller, accountId);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 导入第三方账号
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param thirdAccounts 数据内容，accounts与thirdType必须都包含有效字符串
     * @param thirdType 第三方账号类型
     * @param ext 扩展参数（可选参数）
     * @return ResMapStrStr
     * @throws TException Thrift异常
     */
    @Override
    public ResMapStrStr importThirdPartyAccount(long logIndex, String caller, List<String> thirdAccounts,
            String thirdType, String ext) throws TException {
        final String logFlag = getClassName() + ".importThirdPartyAccount";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        // Both the list and the third-party type are logged before any check, so rejected requests
        // can still be traced.
        logger.info("[lid:{}][{}] caller:{}, thirdAccounts:{}, thirdType:{}, ext:{}"
                , logIndex, logFlag
                , caller, thirdAccounts, thirdType, ext);

        ResMapStrStr res;
        try {
            // A string-to-string map response is used here; its value is null on every failure
            // path.
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResMapStrStr(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }
            // The request is rejected if the type is blank, the list is null or empty, or the list
            // holds more than 500 entries; exactly 500 passes.
            if (StringUtils.isBlank(thirdType)
                    || CollectionUtils.isEmpty(thirdAccounts) 
                    || thirdAccounts.size() > 500) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResMapStrStr(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // Caller, the list and the type are all forwarded in one batch call.
            res = externalHandler.importThirdPartyAccount(logIndex, caller, thirdAccounts, thirdType);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResMapStrStr(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 删除第三方账号
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param thirdAccounts 数据内容，accounts与thirdType必须都包含有效字符串
     * @param thirdType 第三方账号类型
     * @param ext 扩展参数（可选参数）
     * @return ResListStr
     * @throws TException Thrift异常
     */
    @Override
    public ResListStr deleteThirdPartyAccount(long logIndex, String caller, List<String> thirdAccounts,
            String thirdType, String ext) throws TException {
        final String logFlag = getClassName() + ".deleteThirdPartyAccount";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        // The third-party type is not part of this log line, though it is checked and forwarded
        // below.
        logger.info("[lid:{}][{}]caller:{}, thirdAccounts:{}, ext:{}"
                , logIndex, logFlag
                , caller, thirdAccounts, ext);

        ResListStr res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}]service is unworking!", logIndex, logFlag);
                res = new ResListStr(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }
            // Same limits as the import: non-blank type, at least one account and no more than 500
            // accounts.
            if (StringUtils.isBlank(thirdType) 
                    || CollectionUtils.isEmpty(thirdAccounts) 
                    || thirdAccounts.size() > 500) {
                logger.error("[lid:{}][{}]parameter error!", logIndex, logFlag);
                res = new ResListStr(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // The handler returns a list of strings for the deletion, and it is passed back
            // unchanged.
            res = externalHandler.deleteThirdPartyAccount(logIndex, caller, thirdAccounts, thirdType);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResListStr(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 存储用户pntoken
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param account 账号
     * @param clientType 客户端类型
     * @param pnToken pnToken，account、clientType与pnToken必须都包含有效字符串
     * @param ext 扩展参数（可选参数）
     * @return ResBool
     * @throws TException Thrift异常
     */
    @Override
    public ResBool savePntoken(long logIndex, String caller, String account, String clientType,
            String pnToken, String ext) throws TException {
        final String logFlag = getClassName() + ".savePntoken";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, account:{}, clientType:{}, pnToken:{}, ext:{}"
                , logIndex, logFlag
                , caller, account, clientType, pnToken, ext);
        
        ResBool res;
        try {
            // Working check first; the failure response carries false as its value.
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResBool(RPCReturnValues.SERVER_UNWORKING, false, null);
                return res;
            }
            // All three of account, clientType and pnToken must be non-blank; null, "" or
            // whitespace in any one of them gives PARAMETER_ERROR with false.
            if (StringUtils.isBlank(account)
                    || StringUtils.isBlank(clientType)
                    || StringUtils.isBlank(pnToken)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResBool(RPCReturnValues.PARAMETER_ERROR, false, null);
                return res;
            }

            // The three validated strings and the caller are forwarded; ext is only logged.
            res = externalHandler.savePntoken(logIndex, caller, account, clientType, pnToken);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResBool(RPCReturnValues.INNER_ERROR, false, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 根据卡号重置账号设备
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param cardNo 卡号
     * @param rsaEncryptSn RSA加密证书序列号
     * @param rsaSignSn RSA签名证书序列号
     * @param sm2EncryptSn SM2加密证书序列号
     * @param sm2SignSn SM2签名证书序列号
     * @param ext 扩展参数（可选参数）
     * @return ResBool
     * @throws TException Thrift异常
     */
    @Override
    public ResBool resetAccountDevicesByCardNo(long logIndex, String caller, String cardNo,
            String rsaEncryptSn, String rsaSignSn, String sm2EncryptSn, String sm2SignSn, String ext)
            throws TException {
        final String logFlag = getClassName() + ".resetAccountDevicesByCardNo";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, cardNo:{}, rsaEncryptSn:{}, rsaSignSn:{}, sm2EncryptSn:{}, sm2SignSn:{}, ext:{}"
                , logIndex, logFlag
                , caller, cardNo, rsaEncryptSn, rsaSignSn, sm2EncryptSn, sm2SignSn, ext);
        
        ResBool res;
        try {
            // The working check returns false with SERVER_UNWORKING before the card number is
            // examined.
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResBool(RPCReturnValues.SERVER_UNWORKING, false, null);
                return res;
            }
            // Only the card number is required; the four certificate serial numbers are logged but
            // neither checked nor forwarded. The card number is lowercased before the handler
            // call, so "AB12" and "ab12" reach the handler as the same "ab12".
            if (StringUtils.isBlank(cardNo)) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResBool(RPCReturnValues.PARAMETER_ERROR, false, null);
                return res;
            }

            //全转小写，防止因为大小写而影响数据库查询
            res = externalHandler.resetAccountDevicesByCardNo(logIndex, caller, cardNo.toLowerCase());
            // Boolean result from the handler is logged and returned as is.
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResBool(RPCReturnValues.INNER_ERROR, false, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 获取订阅的设备
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param appId 应用标识
     * @param subscribeId 订阅标识
     * @param start 起始位置
     * @param stop 结束位置
     * @param ext 扩展参数（可选参数）
     * @return ResLongListStr
     * @throws TException Thrift异常
     */
    @Override
    public ResLongListStr getSubscribeDevices(long logIndex, String caller, String appId,
            String subscribeId, int start, int stop, String ext) throws TException {
        final String logFlag = getClassName() + ".getSubscribeDevices";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        // subscribeId is not in this log line, while appId, start and stop are.
        logger.info("[lid:{}][{}] caller:{}, appId:{}, start:{}, stop:{}, ext:{}"
                , logIndex, logFlag
                , caller, appId, start, stop, ext);
        
        ResLongListStr res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                // Failure responses set the long value to -1 and leave both list fields null.
                res = new ResLongListStr(RPCReturnValues.SERVER_UNWORKING, -1L, null, null);
                return res;
            }
            // start must be at least 0 and stop at least -1, and a positive start may not be
            // greater than stop. Worked cases: start 0 with stop -1 passes; start 3 with stop 3
            // passes; start 5 with stop 3 fails; start 5 with stop -1 fails because 5 > -1; start
            // -1 always fails.
            if (StringUtils.isBlank(appId)
                    || start < 0
                    || (start > 0 && start > stop)
                    || stop < -1) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResLongListStr(RPCReturnValues.PARAMETER_ERROR, -1L, null, null);
                return res;
            }

            // start and stop are forwarded with the caller.
            res = externalHandler.getSubscribeDevices(logIndex, caller, start, stop);
            // The long value of the response is logged here, not the list contents.
            logger.info("[lid:{}][{}]result: {}; valueLong:{}", logIndex, logFlag, res.res, res.getValueLong());
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResLongListStr(RPCReturnValues.INNER_ERROR, -1L, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 获取订阅的账号
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param appId 应用标识
     * @param subscribeId 订阅标识
     * @param start 起始位置
     * @param stop 结束位置
     * @param ext 扩展参数（可选参数）
     * @return ResLongListStr
     * @throws TException Thrift异常
     */
    @Override
    public ResLongListStr getSubscribeAccounts(long logIndex, String caller, String appId,
            String subscribeId, int start, int stop, String ext) throws TException {
        final String logFlag = getClassName() + ".getSubscribeAccounts";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, appId:{}, start:{}, stop:{}, ext:{}"
                , logIndex, logFlag
                , caller, appId, start, stop, ext);
        
        ResLongListStr res;
        try {
            // Same working gate and -1 long value as getSubscribeDevices.
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResLongListStr(RPCReturnValues.SERVER_UNWORKING, -1L, null, null);
                return res;
            }
            // Same range rules as getSubscribeDevices: start >= 0, stop >= -1, and a positive
            // start must not be greater than stop.
            if (StringUtils.isBlank(appId)
                    || start < 0
                    || (start > 0 && start > stop)
                    || stop < -1) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResLongListStr(RPCReturnValues.PARAMETER_ERROR, -1L, null, null);
                return res;
            }

            // start and stop are forwarded with the caller, and the handler returns the subscribed
            // accounts in the long-plus-list response.
            res = externalHandler.getSubscribeAccounts(logIndex, caller, start, stop);
            logger.info("[lid:{}][{}]result: {}; valueLong:{}", logIndex, logFlag, res.res, res.getValueLong());
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResLongListStr(RPCReturnValues.INNER_ERROR, -1L, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     * 按手机号开户接口
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param accounts 账号信息
     * @param ext 扩展参数（可选参数）
     * @return ResRegisterResult
     * @throws TException Thrift异常
     */
    @Override
    @TransferMethod(transferType = TranferTypeEnum.TRANFER_TYPE_COPY, transferName = "registerAccountsBymobile")
    @AsmGenerated(flag = "registerAccountsBymobile", preClass = UisPreload.class)
    public ResRegisterResult registerAccountsBymobile(long logIndex, String caller,
            List<Account> accounts, String ext) throws TException {
        final String logFlag = getClassName() + ".registerAccountsBymobile";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        logger.info("[lid:{}][{}] caller:{}, accounts:{}ext:{}"
                , logIndex, logFlag
                , caller, accounts, ext);

        ResRegisterResult res;
        try {
            // Working gate first, with a null result on failure.
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResRegisterResult(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }

            // Same batch limit as registerAccounts: 1 to 500 accounts inclusive, and null counts
            // as empty.
            if (CollectionUtils.isEmpty(accounts) || accounts.size() > 500) {
                logger.error("[lid:{}][{}] parameter error! ", logIndex, logFlag);
                res = new ResRegisterResult(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // The batch goes to the mobile-number registration path of the handler.
            res = externalHandler.registerAccountsBymobile(logIndex, caller, accounts);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResRegisterResult(RPCReturnValues.INNER_ERROR, null, null);
            return res;
        } finally {
            mTimer.stop();
        }
    }

    /**
     *修改ecCode，clientType的开关状态
     * @param logIndex 日志索引
     * @param caller 访问方标识
     * @param switchType 类型
     * @param ecCode ecCode
     * @param switchState 开启状态
     * @param ext 扩展参数（可选参数）
     * @return ResStr
     * @throws TException Thrift异常
     */
    @Override
    public ResStr modifySwitchStatus(long logIndex, String caller, int switchType, String ecCode,
            int switchState, String ext) throws TException {
        final String logFlag = getClassName() + ".modifySwitchStatus";
        final MetricsTool.MetricsTimer mTimer =
                MetricsTool.getAndStartTimer(ExternalImpl.class, logFlag);
        // The log line records ecCode and switchState with no separators around them; switchType
        // is not logged.
        logger.info("[lid:{}][{}] caller:{}, ecCode:{}switchState{}ext:{}"
                , logIndex, logFlag
                , caller, ecCode, switchState, ext);

        ResStr res;
        try {
            if (!isWorking) {
                logger.error("[lid:{}][{}] Service is unworking!", logIndex, logFlag);
                res = new ResStr(RPCReturnValues.SERVER_UNWORKING, null, null);
                return res;
            }

            // ecCode must be non-blank, and switchType and switchState must not be negative; 0 is
            // accepted for both, so switchType 0 with switchState 0 reaches the handler while
            // switchState -1 is rejected.
            if (StringUtils.isBlank(ecCode) || switchType < 0 || switchState < 0) {
                logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
                res = new ResStr(RPCReturnValues.PARAMETER_ERROR, null, null);
                return res;
            }

            // The three switch arguments are forwarded with the caller, and the handler's string
            // response is logged and returned.
            res = externalHandler.modifySwitchStatus(logIndex, caller,switchType,ecCode,switchState);
            logger.info("[lid:{}][{}]result: {}; value:{}", logIndex, logFlag, res.res, res.value);
            return res;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    , logIndex, logFlag, BasicException.getStackTrace(e));
            res = new ResStr(RPCReturnValues.INNER_ERROR, "服务器内部错误", null);
            return res;
        } finally {
            mTimer.stop();
        }
    }
}
