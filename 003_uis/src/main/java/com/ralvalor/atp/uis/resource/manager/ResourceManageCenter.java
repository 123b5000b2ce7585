/*
 * Builds and owns the service's shared collaborators, which other code reaches through the
 * getters. Spring creates the bean with the injected Config, and then the @PostConstruct init
 * method sets things up in a fixed order: the job thread pool, the common utilities, the data
 * center, the message receiver, then the ID, push, SMS, auth-code, account, contact, ticket,
 * report, team and QR-code parts, and last the SMS settings copied into UisConstants. The first
 * step that fails makes init return false. The isWorking flag turns true only after every step
 * succeeds, and that flag controls whether executeAsynJob accepts work and whether shutdown closes
 * the ID and XPush clients.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.config.ConfigKeys;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.mqclient.RabbitMqReceiver;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.manager.atecs.TeamClient;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.smssclient.start.SMSSClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 本地工具管理中心
 *      统一管理所有本中的所有工具
 */
@Component
public class ResourceManageCenter {
    private final static Logger logger = LoggerFactory.getLogger(ResourceManageCenter.class);

    //全局状态机
    private boolean isWorking = false;

    //服务的全局配置
    private final Config cfg;

    //全局唯一ID生成服务客户端
    private GlobalIdGenClient globalIdGenClient ;

    //XPush服务客户端
    private XPushClient xpushClient ;

    //短信网关客户端
    private SMSSClient smsClient;

    //授权码操作类
    private AuthCodeOperator authCodeOperator;

    //帐号和设备信息操作
    private final AccountDeviceInfoOperator accountDeviceInfoOperator = new AccountDeviceInfoOperator();

    //ECSS帐号待同步信息操作
    private final EcssSyncOperator ecssSyncOperator = new EcssSyncOperator();

    //联系人服务
    private ContactService contactService;

    //人员状态服务
    private IdentityStatusService identityStatusService;

    //操作凭证相关操作
    private TicketOperator ticketOperator = null;

    //服务报告相关操作
    private ReportOperator reporterClient;

    //业务小组操作
    private TeamClient teamClient;

    //公共工具
    private CommonUtils commonUtils = null;

    //短信消息模板ID
    private String smsTemplateId;

    //帐号生成器
    private AccountGenerator accountGenerator = null;

    //异步job处理线程池操作句柄
    private ExecutorService jobHandler;

    //二维码登录
    private final QrcodeLoginOperator qrcodeLoginOperator = new QrcodeLoginOperator();

    /**
     * Returns a fixed literal that is joined with a method name to form log tags such as
     * "ResourceManageCenter.init".
     */
    private static String getClassName(){
        return "ResourceManageCenter";
    }

    @Autowired
    public ResourceManageCenter(Config cfg){
        this.cfg = cfg;
    }

    //初始化本地数据
    private boolean initLocalData(long logIndex){
        // Reads the worker count and builds the job pool, and also stores the login version that
        // init checks later. The caller must run this before executeAsynJob can be used, because
        // jobHandler stays null until then.
        String logFlag = getClassName()+".initLocalData";
        //异步线程数量
        int asynThreadNum = cfg.getInt("async.thread.num");
        // Zero or negative counts are rejected here with a log line. Passing them on would make
        // the ThreadPoolExecutor constructor throw IllegalArgumentException.
        if (asynThreadNum <= 0){
            logger.error("[lid:{}][{}] Configure data error! {} = {}",logIndex,logFlag,"async.thread.num",asynThreadNum);
            return false;
        }
        // When login.version is not set, the global value defaults to "1". The AcsOperator step in
        // init only runs when it is "2", so this assignment has to happen before that check.
        UisConstants.LOGIN_VERSION = cfg.getString("login.version","1");
        // Core size equals max size, so this is a fixed pool and the zero keep-alive never
        // applies. For example, with 4 threads and 10 submitted jobs, 4 run and 6 wait in the
        // unbounded queue. CallerRunsPolicy only runs a job on the submitting thread if the
        // executor rejects it.
        jobHandler = new ThreadPoolExecutor(asynThreadNum,asynThreadNum, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.CallerRunsPolicy());
        // A true result only means the pool and login version are set; nothing external has been
        // contacted yet.
        return true;
    }

    /**
     * Every step returns false on its first failure and leaves isWorking false. Spring ignores the
     * boolean, so the bean still exists, but executeAsynJob refuses jobs and shutdown does
     * nothing. Parts started before the failing step stay as they are.
     */
    @PostConstruct
    public boolean init(){
        String logFlag = getClassName()+".init";
        // All startup log lines share one fixed log index, so they can be grouped together.
        long logIndex = UisConstants.LOG_INDEX_INIT;
        //首先还原服务的运转状态
        this.isWorking = false;

        //初始化基本数据
        logger.info("[lid:{}][{}] Will initialize local data!",logIndex,logFlag);
        // Runs first because later steps need both the login version and the job pool.
        if (!initLocalData(logIndex)){
            logger.error("[lid:{}][{}] Local data initialized fail!",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] Local data initialized success!\n",logIndex,logFlag);

        //初始化公共方法类
        logger.info("[lid:{}][{}] Will initialize CommonUtils!",logIndex,logFlag);
        // Starts from a new CommonUtils each time init runs, and it must init successfully before
        // anything else is built.
        this.commonUtils = new CommonUtils();
        if (!commonUtils.init(logIndex,cfg)) {
            logger.error("[lid:{}][{}] CommonUtils initialized fail!", logIndex, logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] CommonUtils initialized success!\n",logIndex,logFlag);

        //初始化数据中心(要在初始化其他服务前先初始化数据中心)
        logger.info("[lid:{}][{}] Will initialize DataCenter!",logIndex,logFlag);
        // The data center must come before the auth-code step, because that step takes its Redis
        // client from DataCenter.
        if (!DataCenter.getInstance().init(logIndex,cfg)) {
            logger.error("[lid:{}][{}] init DataCenter fail!", logIndex, logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] DataCenter initialized success!\n",logIndex,logFlag);

        //初始化RabbitMq客户端
        logger.info("[lid:{}][{}] Will initialize RabbitMqReceiver!",logIndex,logFlag);
        // The receiver gets this manager while it is only partly set up. Any getter for a part
        // created later in init returns null until that step has run, and isWorking is still
        // false.
        if (!RabbitMqReceiver.getInstance().init(logIndex,this,cfg)) {
            logger.error("[lid:{}][{}] rabbitMq initialized fail!", logIndex, logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] RabbitMqReceiver initialized success!\n",logIndex,logFlag);

        //初始化全局ID生成器客户端
        logger.info("[lid:{}][{}] Will initialize ID generator Client!",logIndex,logFlag);
        // Keeps the shared singleton instance; getIDGClient returns this same reference.
        this.globalIdGenClient = GlobalIdGenClient.getInstance();
        if (!this.globalIdGenClient.init(logIndex,cfg)){
            return false;
        }
        logger.info("[lid:{}][{}] ID generator Client initialized success!\n",logIndex,logFlag);

        //初始化xpush客户端
        logger.info("[lid:{}][{}] Will initialize XPush Client!",logIndex,logFlag);
        this.xpushClient = XPushClient.getInstance();
        if (!this.xpushClient.init(logIndex,cfg)){
            logger.error("[lid:{}][{}] XPush client initialized fail!",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] XPush client initialized success!\n",logIndex,logFlag);

        //初始化acs操作对象
        if (UisConstants.LOGIN_VERSION.equals("2")){
            // This step only runs for login version "2". With the default "1" from initLocalData
            // it is skipped.
            if (!AcsOperator.getInstance().init(logIndex, cfg)){
                logger.error("[lid:{}][{}] init AcsOperator fail!",logIndex,logFlag);
                return false;
            }
        }

        //初始化pms操作对象
        int pmsmode = cfg.getInt("rpc.pms.mode");
        // The PMS operator is set up for any rpc.pms.mode value other than RPC_SWITCH_OFF.
        if( UisConstants.RPC_SWITCH_OFF != pmsmode ){
            if (!PmsOperator.getInstance().init(logIndex, cfg)){
                logger.error("[lid:{}][{}] init PmsOperator fail!",logIndex,logFlag);
                return false;
            }
        }

        //初始化http代理
        logger.info("[lid:{}][{}] Will initialize http Proxy", logIndex, logFlag);
        int isHttpEnable = cfg.getInt(ConfigKeys.HTTP_PROXY_ENABLE);
        // When the proxy is enabled, both host and port are required and written into UisConstants
        // static fields. When it is off, those fields are left as they were.
        if (UisConstants.PROXY_SWITCH_OFF != isHttpEnable) {
            String host = cfg.getString(ConfigKeys.HTTP_PROXY_HOST);
            if (!CommonUtils.strIsValid(host)) {
                logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, ConfigKeys.HTTP_PROXY_HOST, host);
                return false;
            }
            UisConstants.HTTP_PROXY_HOST = host;

            int port = cfg.getInt(ConfigKeys.HTTP_PROXY_PORT);
            if (!CommonUtils.portIsValid(port)) {
                logger.error("[lid:{}][{}] configure data fail! {} = {}", logIndex, logFlag, ConfigKeys.HTTP_PROXY_PORT, port);
                return false;
            }
            UisConstants.HTTP_PROXY_PORT = port;
        }
        logger.info("[lid:{}][{}] http Proxy initialized success!\n", logIndex, logFlag);

        //初始化短信网关客户端
        logger.info("[lid:{}][{}] Will initialize Short Message GateWay Client!",logIndex,logFlag);
        // The host, template ID and numeric port are checked first, whatever the gateway version.
        // The version then picks which extra settings are required.
        int smsGateway = cfg.getInt("sms.server.version");
        String smsGatewayHost = cfg.getString("sms.server.host");
        if (!CommonUtils.strIsValid(smsGatewayHost)){
            logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag,"sms.server.host",smsGatewayHost);
            return false;
        }
        this.smsTemplateId = cfg.getString("sms.template.id");
        if (!CommonUtils.strIsValid(smsTemplateId)){
            logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag,"sms.template.id",smsTemplateId);
            return false;
        }
        int smsGatewayPort = cfg.getInt("sms.server.port");
        if (!CommonUtils.portIsValid(smsGatewayPort)){
            logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag,"sms.server.port",smsGatewayPort);
            return false;
        }
        // For any version other than RPC_SWITCH_OFF, an SMSSClient is built and started. When the
        // version is off, smsClient stays null, so getSmsClient returns null and callers must
        // allow for that.
        if( UisConstants.RPC_SWITCH_OFF != smsGateway ){
            this.smsClient = new SMSSClient(smsGatewayHost,smsGatewayPort);
            if (!this.smsClient.init()){
                logger.error("[lid:{}][{}] Short Message GateWay client initialized fail! your parameter: smsGatewayHost:{}; smsGatewayPort:{}",
                        logIndex,logFlag,smsGatewayHost,smsGatewayPort);
                return false;
            }
        }else{
            // In this branch the port is read a second time as text, and the sid, token and appid
            // must each be valid strings.
            String smsGatePort = cfg.getString("sms.server.port");
            if (!CommonUtils.strIsValid(smsGatePort)){
                logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag,"sms.server.port",smsGatePort);
                return false;
            }
            String smsGatewaySid = cfg.getString("sms.server.sid");
            if (!CommonUtils.strIsValid(smsGatewaySid)){
                logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag,"sms.server.sid",smsGatewaySid);
                return false;
            }
            String smsGatewayToken = cfg.getString("sms.server.token");
            if (!CommonUtils.strIsValid(smsGatewayToken)){
                logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag,"sms.server.token",smsGatewayToken);
                return false;
            }
            String smsGatewayAppid = cfg.getString("sms.server.appid");
            if (!CommonUtils.strIsValid(smsGatewayAppid)){
                logger.error("[lid:{}][{}] configure data fail! {} = {}",logIndex,logFlag,"sms.server.appid",smsGatewayAppid);
                return false;
            }
        }
        logger.info("[lid:{}][{}] Short Message GateWay client initialized success!\n",logIndex,logFlag);

        //初始化授权码操作对象
        logger.info("[lid:{}][{}] Will initialize AuthCodeOperator",logIndex,logFlag);
        this.authCodeOperator = new AuthCodeOperator();
        // Takes the Redis client from DataCenter, which is why the data center is set up earlier.
        if (!this.authCodeOperator.init(logIndex,DataCenter.getInstance().getRedisClient(),cfg)){
            logger.error("[lid:{}][{}] AuthCodeOperator initialized fail! your parameter: smsGatewayHost:{}; smsGatewayPort:{}",
                    logIndex,logFlag,smsGatewayHost,smsGatewayPort);
            return false;
        }
        logger.info("[lid:{}][{}] AuthCodeOperator initialized success!\n",logIndex,logFlag);

        //初始化账号和设备绑定关系操作对象
        logger.info("[lid:{}][{}] Will initialize accountInfoOperator",logIndex,logFlag);
        // This operator is a final field created with the object, and it receives the manager
        // itself. The getter never returns null, even if this init failed.
        if (!this.accountDeviceInfoOperator.init(logIndex,this,cfg)){
            logger.error("[lid:{}][{}] accountInfoOperator initialized fail! ",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] accountInfoOperator initialized success!\n",logIndex,logFlag);

        //初始化帐号待同步信息操作对象
        logger.info("[lid:{}][{}] Will initialize personOperator",logIndex,logFlag);
        if (!this.ecssSyncOperator.init(logIndex,this,cfg)){
            logger.error("[lid:{}][{}] personOperator initialized fail! ",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] personOperator initialized success!\n",logIndex,logFlag);
        //初始化联系人服务
        logger.info("[lid:{}][{}] Will initialize contact service",logIndex,logFlag);
        // The contact service is always created, but it is only initialised when
        // contact.server.start is not RPC_SWITCH_OFF. With the switch off, getContactService
        // returns an object whose init never ran.
        this.contactService = new ContactService();

        int mode = cfg.getInt("contact.server.start");
        if( UisConstants.RPC_SWITCH_OFF != mode ) {
            if (!this.contactService.init(logIndex, cfg)) {
                logger.error("[lid:{}][{}] contact service initialized fail! ", logIndex, logFlag);
                return false;
            }
            logger.info("[lid:{}][{}] contact service initialized success!\n", logIndex, logFlag);
        }
        //初始化人员状态服务
        logger.info("[lid:{}][{}] Will initialize identityStatus service",logIndex,logFlag);
        // The identity-status service has no switch, so a failure here always stops startup.
        this.identityStatusService = new IdentityStatusService();
        if (!this.identityStatusService.init(logIndex,cfg)){
            logger.error("[lid:{}][{}] identityStatus service initialized fail! ",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] identityStatus service initialized success!\n",logIndex,logFlag);
        //初始化操作凭证相关操作
        logger.info("[lid:{}][{}] Will initialize ticket operator",logIndex,logFlag);
        // Obtained through the create factory, and it receives the manager so it can reach the
        // other parts.
        this.ticketOperator = TicketOperator.create();
        if (!this.ticketOperator.init(logIndex,this,cfg)){
            logger.error("[lid:{}][{}] ticket operator initialized fail! ",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] ticket operator initialized success!\n",logIndex,logFlag);

        //初始化帐号生成器
        this.accountGenerator = AccountGenerator.create();
        logger.info("[lid:{}][{}] Will initialize account generator",logIndex,logFlag);
        // The account generator is set up after the ticket operator and also receives the manager.
        if (!this.accountGenerator.init(logIndex,this,cfg)){
            logger.error("[lid:{}][{}] account generator initialized fail! ",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] account generator initialized success!\n",logIndex,logFlag);

        //初始化服务报告相关操作
        logger.info("[lid:{}][{}] Will initialize Reporter Client",logIndex,logFlag);
        // ReportOperator and TeamClient below are shared singletons, so init here configures the
        // global instance.
        this.reporterClient = ReportOperator.getInstance();
        if (!this.reporterClient.init(logIndex,cfg)){
            logger.error("[lid:{}][{}] Reporter Client initialized fail! ",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] Reporter Client initialized success!\n",logIndex,logFlag);

        //初始小组相关操作
        this.teamClient = TeamClient.getInstance();
        logger.info("[lid:{}][{}] Will initialize Team Client",logIndex,logFlag);
        if (!this.teamClient.init(logIndex,cfg)){
            logger.error("[lid:{}][{}] Team Client initialized fail! ",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] Team Client initialized success!\n",logIndex,logFlag);

        //初始化二维码登录服务
        logger.info("[lid:{}][{}] Will initialize qrcodeLoginOperator",logIndex,logFlag);
        // The QR-code operator is a final field like the account operator, so its getter never
        // returns null.
        if (!this.qrcodeLoginOperator.init(logIndex,this,cfg)){
            logger.error("[lid:{}][{}] qrcodeLoginOperator initialized fail! ",logIndex,logFlag);
            return false;
        }
        logger.info("[lid:{}][{}] qrcodeLoginOperator initialized success!\n",logIndex,logFlag);

        //阿里云短信配置
        String aliSmsAccessKeyId = cfg.getString("ali.sms.access.key.id");
        // The same check runs for each SMS setting in turn: it must be a valid string, and it is
        // then stored in a UisConstants static field. The first missing key fails init after every
        // other part has already started.
        if (!CommonUtils.strIsValid(aliSmsAccessKeyId)) {
            logger.error("configure data fail! {} = {}", "ali.sms.access.key.id", aliSmsAccessKeyId);
            return false;
        }
        UisConstants.ALI_SMS_ACCESS_KEY_ID = aliSmsAccessKeyId;

        String aliSmsAccessKeySecret = cfg.getString("ali.sms.access.key.secret");
        if (!CommonUtils.strIsValid(aliSmsAccessKeySecret)) {
            logger.error("configure data fail! {} = {}", "ali.sms.access.key.secret", aliSmsAccessKeySecret);
            return false;
        }
        UisConstants.ALI_SMS_ACCESS_KEY_SECRET = aliSmsAccessKeySecret;

        String aliSmsTemplateCodeCH = cfg.getString("ali.sms.template.code.ch");
        if (!CommonUtils.strIsValid(aliSmsTemplateCodeCH)) {
            logger.error("configure data fail! {} = {}", "ali.sms.template.code.ch", aliSmsTemplateCodeCH);
            return false;
        }
        UisConstants.ALI_SMS_TEMPLATE_CODE_CH = aliSmsTemplateCodeCH;

        String aliSmsTemplateCodeEN = cfg.getString("ali.sms.template.code.en");
        if (!CommonUtils.strIsValid(aliSmsTemplateCodeEN)) {
            logger.error("configure data fail! {} = {}", "ali.sms.template.code.en", aliSmsTemplateCodeEN);
            return false;
        }
        UisConstants.ALI_SMS_TEMPLATE_CODE_EN = aliSmsTemplateCodeEN;

        String aliSmsSignNameCH = cfg.getString("ali.sms.sign.name.ch");
        if (!CommonUtils.strIsValid(aliSmsSignNameCH)) {
            logger.error("configure data fail! {} = {}", "ali.sms.sign.name.ch", aliSmsSignNameCH);
            return false;
        }
        UisConstants.ALI_SMS_SIGN_NAME_CH = aliSmsSignNameCH;

        String aliSmsChianUnicomSignNameCH = cfg.getString("ali.sms.chinaUnicom.sign.name.ch");
        if (!CommonUtils.strIsValid(aliSmsChianUnicomSignNameCH)) {
            logger.error("configure data fail! {} = {}", "ali.sms.chinaUnicom.sign.name.ch", aliSmsChianUnicomSignNameCH);
            return false;
        }
        UisConstants.ALI_SMS_CHINAUNICOM_SIGN_NAME_CH = aliSmsChianUnicomSignNameCH;

        String aliSmsSignNameEN = cfg.getString("ali.sms.sign.name.en");
        if (!CommonUtils.strIsValid(aliSmsSignNameEN)) {
            logger.error("configure data fail! {} = {}", "ali.sms.sign.name.en", aliSmsSignNameEN);
            return false;
        }
        UisConstants.ALI_SMS_SIGN_NAME_EN = aliSmsSignNameEN;

        // This point is only reached after every step above has succeeded. Only then do jobs get
        // accepted and shutdown become effective.
        this.isWorking = true;
        return true;
    }

    /**
     * Holds the value from sms.template.id, which init requires to be a valid string. It is null
     * before init reaches the SMS step.
     */
    public String getSmsTemplateId() {
        return smsTemplateId;
    }

    //关闭下层服务
    public void shutdown(long logIndex){
        // Runs only when working. It closes the ID generator and XPush clients, then clears the
        // flag, so a second call does nothing.
        if (this.isWorking){
            //关闭ID生成服务
            this.globalIdGenClient.shutdown(logIndex);

            //关闭XPush服务
            xpushClient.shutDown(logIndex);

            this.isWorking = false;
        }
    }

    /**
     * True only from the end of a fully successful init until shutdown.
     */
    public boolean isWorking() {
        return isWorking;
    }

    //获取全局唯一ID生成服务句柄
    public GlobalIdGenClient getIDGClient(long logIndex){
        // Returns the singleton stored during init, or null if init has not reached that step.
        return this.globalIdGenClient;
    }

    //授权码管理相关操作
    public AuthCodeOperator getAuthCodeOperator() {
        // Returns null until the auth-code step in init has run.
        return authCodeOperator;
    }

    //获取账号和设备信息操作句柄
    public AccountDeviceInfoOperator getAccountDeviceInfoOperator() {
        return accountDeviceInfoOperator;
    }

    //获取联系人服务操作句柄
    public ContactService getContactService() {
        // Returns null before init, and an object whose init never ran when the contact switch is
        // off.
        return contactService;
    }

    //获取服务报告操作句柄
    public ReportOperator getReporterClient() {
        return reporterClient;
    }

    //获取操作凭证操作对象
    public TicketOperator getTicketOperator() {
        return ticketOperator;
    }

    //获取XPush操作对象
    public XPushClient getXpushClient() {
        return xpushClient;
    }

    //获取小组相关操作
    public TeamClient getTeamClient() {
        return teamClient;
    }

    //获取SMSS客户端
    public SMSSClient getSmsClient() {
        // Returns null when sms.server.version is RPC_SWITCH_OFF or before init reaches the SMS
        // step.
        return smsClient;
    }

    //获取UIS公共工具类
    public CommonUtils getCommonUtils() {
        return commonUtils;
    }

    //执行一个异步任务
    public boolean executeAsynJob(Runnable aJob){
        // Returns false instead of submitting work before a successful init, after a failed one,
        // or after shutdown. In those cases the job is never run.
        if (!this.isWorking){
            return false;
        }
        // Returning true only means the pool accepted the job. It may be queued behind others, or
        // run on the caller's thread under CallerRunsPolicy, and any exception it throws is raised
        // where it runs rather than returned here.
        jobHandler.execute(aJob);
        return true;
    }

    /**
     * Returns the generator created through AccountGenerator.create in init, or null before that
     * step.
     */
    public AccountGenerator getAccountGenerator() {
        return accountGenerator;
    }

    //获取帐号待同步数据操作句柄
    public EcssSyncOperator getEcssSyncOperator() {
        // A final field created with the object, so this never returns null.
        return ecssSyncOperator;
    }

    public QrcodeLoginOperator getQrcodeLoginOperator() {
        return qrcodeLoginOperator;
    }

    public IdentityStatusService getIdentityStatusService() {
        // Returns null until the identity-status step in init has run.
        return identityStatusService;
    }
}
