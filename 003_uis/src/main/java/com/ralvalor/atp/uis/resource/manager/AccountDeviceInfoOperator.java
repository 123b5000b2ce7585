package com.ralvalor.atp.uis.resource.manager;

import com.alibaba.fastjson.JSONException;
import com.ralvalor.atp.uis.aync.job.AsyncJobSaveAccountInfo;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.req.pojo.RegisterReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.dao.IAccExtOperation;
import com.ralvalor.atp.uis.dao.impl.AccExtImpl;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.DbReader;
import com.ralvalor.atp.uis.resource.datacenter.DbWriter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.datacenter.RedisPipline;
import com.ralvalor.atp.uis.utils.CommonUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountDevice;
import com.ralvalor.atp.uis.basic.pojo.AccountDeviceImei;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.utils.SM3Util;
import com.ralvalor.atp.uis.utils.SpellUtil;
import java.util.HashMap;
import com.ralvalor.atp.uis.basic.pojo.AccountCerts;
import com.ralvalor.atp.uis.basic.pojo.Device;
import java.util.ArrayList;
import java.util.Set;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.thrift.datatype.ResStr;
import java.util.HashSet;
import org.apache.commons.collections4.MapUtils;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.utils.DateTimeUtil;
import java.sql.SQLException;
import com.ralvalor.atp.uis.basic.pojo.EcssLoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.AccountCacheBean;
import com.ralvalor.atp.uis.basic.pojo.AccountSnBean;
import com.ralvalor.atp.uis.basic.pojo.AuthenticatedAuthCodeBean;
import com.ralvalor.atp.uis.basic.req.pojo.AccountLoginReq;
import com.ralvalor.atp.uis.basic.req.pojo.JudgeCompleteReq;
import com.ralvalor.atp.uis.basic.req.pojo.LoginCommonReq;
import redis.clients.jedis.Tuple;

/**
 * 完成账户信息及绑定设备信息的存储和查询
 *
 * Manages account, device and certificate information: lookups of accounts by
 * user flag, mobile or alias, device and certificate queries per account,
 * relation checks, and updates of account status, password and stored account
 * information.
 *
 * Account, device and third-party account operations that keep the relational store and the Redis
 * cache in step. Methods that write both write the database first, so a cache failure leaves the
 * rows in place and only the return value reports it.
 *
 * 封装账号、设备信息的读取和存储，数据库和缓存间的同步
 */
public class AccountDeviceInfoOperator {
    private static String getClassName() {
        return AccountDeviceInfoOperator.class.getSimpleName();
    }

    private static Logger logger = LoggerFactory.getLogger(AccountDeviceInfoOperator.class);

    private DataCenter dataCenter;
    private RedisClient redisClient;
    private int expierAccountInfo;
    private int expireDeviceINfo;
    private int maxGetAccountTimes;
    private ResourceManageCenter rmc = null;

    public static final String KEY_ACCREDIT_CHECK_FRIEND_FAIL = "uis.accredit_check_friend_fail_times_%s";
    //授权失败次数上限
    // 授权手机设备对好友帐号重试失败的最大次数
    private int MAX_ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES;
    //校验失败次数上限
    // 绑定手机与好友手机匹配最大失败次数
    private int MAX_CHECK_FRIEND_MOBILE_FAIL_TIMES;

    private IAccExtOperation accExternDao = null;
    // 是否可以与后台通信
    private boolean isWorking = false;

    /**
     * 注册次数限制缓存字段（年、月、日）
     */
    private static String KEY_PREFIX_REG_TIMES_YEAR = "uis.reg_times_year_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_MONTH = "uis.reg_times_month_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_DAY = "uis.reg_times_day_%s_%s";

    // 帐号信息
    /**
     * Every Redis key is one of these formats with the account or cardNo substituted. For example,
     * account "abc" gives "uis.ai.abc". Writers and readers must use the same format, or cached
     * entries are never found.
     */
    //system account info
    /**
     * Key format in redis of account information
     */
    /**
     * The account cache key is built from the system account. For example, account "a1" gives
     * "uis.ai.a1".
     */
    /**
     * 账号信息缓存字段
     */
    private String keyFormatAccountInfo = "uis.ai.%s";
    //第三方帐号信息
    /**
     * 第三方 信息缓存字段
     */
    private String getKeyFormatThirdAccountAccountInfo = "uis.ai.%s.%s";
    // 设备信息
    //Redis Key: 根据cardNo获取device对象
    /**
     * 设备信息缓存字段
     */
    private String keyFormatDeviceInfo = "uis.di.%s";
    // 帐号对设备
    //system account 和 device redis key 格式，存hash类型数据
    //Redis Key: 根据account获取AccountDevice对象
    /**
     * 账号设备关联缓存字段
     */
    private String keyFormatAccount2Device = "uis.ad.%s";
    // 帐号对证书
    //system account 和 cert redis key 格式，存hash类型数据
    //Redis Key: 根据account获取该账号生成证书时绑定的AccountDevice对象
    /**
     * 账号证书关联缓存字段
     */
    private String keyFormatAccount2Cert = "uis.ac.%s";
    // 设备对帐号
    //Redis Key: 根据cardNo获取account对象
    /**
     * 设备所关联的账号信息
     */
    private String keyFormatDevice2Account = "uis.da.%s";
    // 手机号对帐号
    /**
     * The key that maps a mobile number to its account. For example, mobile "138" gives
     * "uis.mobile_account.138".
     */
    /**
     * 手机号和账号的关联信息
     */
    private String keyFormatMobileAccount = "uis.mobile_account.%s";
    // 昵称对帐号
    private String keyFormatAliasAccount = "uis.alias_account.%s";
    // 第三方帐号
    /**
     * 三方账号和uis关联信息
     */
    private String keyFormatThirdAccount = "uis.third_account.%s.%s";

    public static final String KEYMSGFORCELOGOUT = "uis.msg_force_logout_%s";
    public static final String KEYMSGLOGINNOTICE = "uis.msg_login_notice_%s";
    public static final String KEYMSGDEVICERELIEVE = "uis.msg_device_relieve_%s";

    public static final String KEYMSGFORCELOGOUTNEW = "uis.msg_forceLogout_%s";
    public static final String KEYMSGLOGINNOTICENEW = "uis.msg_loginNotice_%s";
    public static final String KEYMSGDEVICERELIEVENEW = "uis.msg_deviceRelieve_%s";
    public static final String KEYMSGDEVICEBIND = "uis.msg_deviceBind_%s";
    public static final String KEYMSGFORCEBINDMOBILE = "uis.msg_forceBindMobile_%s";
    public static final String KEYMSGMODIFYLOGOUT = "uis.msg_modifyLogout_%s";
    public static final String KEYMSGFREEZELOGOUT = "uis.msg_freeze_logout_%s";
    public static final String KEYMSGREMOVELOGOUT = "uis.msg_remove_logout_%s";

    public static final String KEYACCOUNTSCORE = "acc_score";
    public static final String KEYACCOUNTSCOREVALUE = "account_%s";

    private static final String PN_PREFIX = "uis.pn.%s";

    private static final String KEY_FORMAT_ACCOUNT_SEARCH = "uis.search.%s";
    private int PNTOKEN_EXPIRE_TIME;


    /**
     * Fails fast on any missing or non-positive setting and leaves isWorking false, so every
     * guarded method then returns false or null. The check.friend.mobile.fail.times limit alone
     * accepts zero.
     */
    public boolean init(long logIndex, ResourceManageCenter rmc, Config cfg) {
        String logFlag = getClassName() + ".init";

        if (rmc == null) {
            return false;
        }

        dataCenter = DataCenter.getInstance();
        redisClient = dataCenter.getRedisClient();

        expierAccountInfo = cfg.getInt("redis.expire.accountinfo");
        if (expierAccountInfo <= 0) {
            logger.error("[lid:{}][{}] configue data error! {} = {}!", logIndex, logFlag, "redis.expire.accountinfo", expierAccountInfo);
            return false;
        }

        expireDeviceINfo = cfg.getInt("redis.expire.deviceinfo");
        if (expireDeviceINfo <= 0) {
            logger.error("[lid:{}][{}] configue data error! {} = {}!", logIndex, logFlag, "redis.expire.deviceinfo", expireDeviceINfo);
            return false;
        }

        maxGetAccountTimes = cfg.getInt("account.get.times");
        if (maxGetAccountTimes <= 0) {
            logger.error("[lid:{}][{}] configue data error! {} = {}!", logIndex, logFlag, "account.get.times", maxGetAccountTimes);
            return false;
        }

        MAX_ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES = cfg.getInt("accredit.check.friend.mobile.fail.times");
        if (MAX_ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES <= 0) {
            logger.error("[lid:{}][{}] configue data error! {} = {}!", logIndex, logFlag, "accredit.check.friend.mobile.fail.times", MAX_ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES);
            return false;
        }

        MAX_CHECK_FRIEND_MOBILE_FAIL_TIMES = cfg.getInt("check.friend.mobile.fail.times");
        if (MAX_CHECK_FRIEND_MOBILE_FAIL_TIMES < 0) {
            logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
                    logIndex, logFlag, "check.friend.mobile.fail.times", MAX_CHECK_FRIEND_MOBILE_FAIL_TIMES);
            return false;
        }

        PNTOKEN_EXPIRE_TIME = cfg.getInt("pntoken.period");
        if (PNTOKEN_EXPIRE_TIME <= 0) {
            logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
                    logIndex, logFlag, "pntoken.period", PNTOKEN_EXPIRE_TIME);
            return false;
        }


        accExternDao = new AccExtImpl();

        this.rmc = rmc;
        isWorking = true;
        return true;
    }


    public int getMaxGetAccountTimes() {
        return maxGetAccountTimes;
    }


    /**
     * Records the new fetch count for one account in Redis and, on success, queues a database save
     * of the accountGetTimes field.
     */
    public boolean updateGetAccountTimes(long logIndex, AccountInfoBean accountInfo) {

        if (!isWorking || accountInfo == null) {
            return false;
        }

        String logFlag = getClassName() + ".updateGetAccountTimes";

        String redisKey = String.format(keyFormatAccountInfo, accountInfo.getAccount());

        int oldTimes = CommonUtils.str2Int(logIndex, redisClient.hget(logIndex, redisKey, "accountGetTimes"));
        // A zero stored count (missing field or unparsable) always lets the write through;
        // otherwise the new count must be strictly greater, so an equal or older value never
        // overwrites a newer one.
        if (oldTimes >= accountInfo.getAccountGetTimes() && oldTimes != 0) {
            logger.error("[lid:{}][{}] oldTimes({}) >= newTimes({})!",
                    logIndex, logFlag, oldTimes, accountInfo.getAccountGetTimes());
            return false;
        }

        // Redis is written first and the database only afterwards through an async job, so a
        // failed cache write stops the database update too, while a failed database job still
        // leaves the cache holding the new count.
        if (!redisClient.hset(logIndex, redisKey, "accountGetTimes", String.valueOf(accountInfo.getAccountGetTimes()))) {
            logger.error("[lid:{}][{}] update redis fail! key:{}, field:{}, value:{}",
                    logIndex, logFlag, redisKey, "accountGetTimes", String.valueOf(accountInfo.getAccountGetTimes()));
            return false;
        }

        // 保存到数据库
        AsyncJobSaveAccountInfo saveAccountInfoJob = new AsyncJobSaveAccountInfo(logIndex, rmc, accountInfo, "accountGetTimes");
        rmc.executeAsynJob(saveAccountInfoJob);

        return true;
    }

    /**
     * 从redis获取帐号信息
     *
     * @param logIndex
     * @param account
     * @return
     * @attention 该函数获取到帐号信息后，会延长其生存周期
     */
    public AccountInfoBean getAccountInfoBySysAccount(long logIndex, String account) {
        if (!isWorking || StringUtils.isBlank(account)) {
            return null;
        }

        String logFlag = getClassName() + ".getAccountInfoBySysAccount";

        String redisKey = String.format(keyFormatAccountInfo, account);

        AccountInfoBean accountInfo = AccountInfoBean.fromMap(logIndex, redisClient.hgetAll(logIndex, redisKey));
        // A cached entry without a mobile counts as a miss, so partial or stale hashes are
        // reloaded from the database rather than served.
        if (accountInfo == null || null == accountInfo.getMobile()) {
            DbReader dbReader = dataCenter.getReadDb();
            if (dbReader == null) {
                logger.error("[lid:{}][{}] can't get DBreader!", logIndex, logFlag);
                return null;
            }

            // On a database miss nothing is cached, so repeated lookups of an unknown account go
            // to the database every time.
            accountInfo = dbReader.getAccountInfo(logIndex, account, 1);
            if (accountInfo == null) {
                return null;
            }

            // The result of the cache refill is ignored; the database value is returned even if
            // writing it to Redis failed.
            saveAccountInfoToCache(logIndex, account, accountInfo);
        } else {
            // Only a cache hit extends the key's lifetime; a refilled entry already gets its
            // expiry inside saveAccountInfoToCache.
            redisClient.expired(logIndex, redisKey, expierAccountInfo);
        }
        return accountInfo;
    }

    /**
     * 保存注册的的注册的账号
     *
     * @param logIndex
     * @param account
     * @param req
     * @param status
     * @param time
     */
    public void saveAccount(long logIndex, String account, RegisterReq req, AccountStatus status, long time) {
        String logFlag = getClassName() + ".saveAccount";
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error! sysAccount:{}, newPwd:{}", logIndex, logFlag, account);
            return;
        }

        DbWriter dbWriter = dataCenter.getWriteDb();
        if (dbWriter == null) {
            logger.error("[lid:{}][{}] saveAccount fail! We cann't a valid write database!", logIndex, logFlag);
            return;
        }

        // A negative result from saveUser marks failure; the method returns nothing, so callers
        // cannot tell a failed save from a successful one.
        if (0 > dbWriter.saveUser(logIndex, account, req, status, time, rmc)) {
            logger.error("[lid:{}][{}] saveAccount in database fail!", logIndex, logFlag);
            return;
        }
    }

    /**
     * 删除企业下所有帐号的缓存信息
     *
     * @param logIndex
     * @param ecCode
     */
    public void delEcAccountsCacheInfo(long logIndex, String ecCode) {
        String logFlag = getClassName() + ".delEcAccountsCacheInfo";
        logger.info("[lid:{}][{}] ecss delEcAccountsCacheInfo start, ecCode:{}", logIndex, logFlag, ecCode);
        if (StringUtils.isBlank(ecCode)) {
            return;
        }

        // Every account of the enterprise is read from the database and only its account-info hash
        // is deleted; mobile, alias and other mapping keys stay until they expire.
        List<String> accounts = DataCenter.getInstance().getReadDb().queryAllAccountByEcCode(logIndex, ecCode);
        if (!CollectionUtils.isEmpty(accounts)) {
            for (String account : accounts) {
                redisClient.del(logIndex, String.format(keyFormatAccountInfo, account));
            }
        }
    }

    /**
     * 保存批量注册的账号
     *
     * @param logIndex
     * @param accounts
     * @param reqList
     * @param status
     * @return
     */
    public boolean saveBatchAccount(long logIndex, List<String> accounts, List<RegisterReq> reqList, AccountStatus status) {
        String logFlag = getClassName() + ".saveBatchAccount";
        // reqList is not checked here; only an empty or null account list is rejected.
        if (accounts == null || accounts.size() == 0) {
            logger.error("[lid:{}][{}] parameter error!", logIndex, logFlag);
            return false;
        }

        DbWriter dbWriter = dataCenter.getWriteDb();
        if (dbWriter == null) {
            logger.error("[lid:{}][{}] saveAccount fail! We cann't a valid write database!", logIndex, logFlag);
            return false;
        }

        if (!dbWriter.saveBatchUser(logIndex, accounts, reqList, status, rmc)) {
            logger.error("[lid:{}][{}] saveAccount in database fail!", logIndex, logFlag);
            return false;
        } else {
            logger.info("[lid:{}][{}] saveAccount in database successfull!", logIndex, logFlag);

            return true;
        }
    }


    /**
     * Writes each non-null bean to the cache. Null or empty input does nothing, and a null bean is
     * skipped without affecting the rest.
     */
    public void saveAccountInfo(long logIndex, final AccountInfoBean... accounts) {
        if (null != accounts && accounts.length > 0) {
            RedisPipline pipline = redisClient.getPipline(logIndex);
            if (pipline == null) {
                logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex);
                return;
            }

            for (AccountInfoBean bean : accounts) {
                if (null != bean) {
                    String key = String.format(keyFormatAccountInfo, bean.getAccount());
                    try {
                        // Deleting before hmset makes the hash hold exactly the bean's fields,
                        // with no leftover fields from an older cached version.
                        pipline.del(logIndex, key);
                        pipline.hmset(logIndex, key, bean.toMap(logIndex));
                        pipline.expired(logIndex, key, expierAccountInfo);

                        if (StringUtils.isNotBlank(bean.getMobile())) {
                            String mobileAccountRedisKey = String.format(keyFormatMobileAccount, bean.getMobile());
                            // Unlike saveAccountInfoToCache, the old mobile and alias keys are not
                            // deleted first; setex replaces the value and resets the expiry
                            // anyway.
                            pipline.setex(logIndex, mobileAccountRedisKey, bean.getAccount(), expierAccountInfo);
                        }

                        if (StringUtils.isNotBlank(bean.getAlias())) {
                            String aliasAccountRedisKey = String.format(keyFormatAliasAccount, bean.getAlias());
                            pipline.setex(logIndex, aliasAccountRedisKey, bean.getAccount(), expierAccountInfo);
                        }

                        //以account_我帐号 作为key
                        if (bean.getIdentify() > 0) {
                            String member = String.format(KEYACCOUNTSCOREVALUE, bean.getAccount());
                            // The identify value becomes the sorted-set score of member
                            // account_<account> under the shared acc_score key; for example
                            // identify 3 for account abc stores member account_abc with score 3.0.
                            pipline.zadd(logIndex, KEYACCOUNTSCORE, member, new BigDecimal(bean.getIdentify()).doubleValue());
                        }

                        // The pipeline is flushed once per bean, so each account's commands go out
                        // together before the next bean is queued.
                        pipline.syncAndReturnAll(logIndex);

                    } catch (JSONException e) {
                        logger.error(String.format("保存帐号信息缓存时转换JSON失败, 帐号 %s", bean.getAccount()), e);
                    }
                }
            }
        }
    }


    /**
     * 保存帐号信息到redis
     *
     * @param logIndex
     * @param account
     * @param accountInfo
     * @return
     */
    private boolean saveAccountInfoToCache(long logIndex, String account, AccountInfoBean accountInfo) {
        String logFlag = getClassName() + ".saveAccountInfoToCache";

        // The hash key comes from the account argument, while the mobile and alias keys map to
        // accountInfo.getAccount(); the two are expected to match.
        String redisAccountInfoKey = String.format(keyFormatAccountInfo, account);

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
            return false;
        }

        try {

            logger.info("[lid:{}][{}]  accountInfo : {}", logIndex, logFlag, accountInfo);

            pipline.del(logIndex, redisAccountInfoKey);
            pipline.hmset(logIndex, redisAccountInfoKey, accountInfo.toMap(logIndex));
            pipline.expired(logIndex, redisAccountInfoKey, expierAccountInfo);

            if (StringUtils.isNotBlank(accountInfo.getMobile())) {
                String mobileAccountRedisKey = String.format(keyFormatMobileAccount, accountInfo.getMobile());
                pipline.del(logIndex, mobileAccountRedisKey);
                pipline.setex(logIndex, mobileAccountRedisKey, accountInfo.getAccount(), expierAccountInfo);
            }

            if (StringUtils.isNotBlank(accountInfo.getAlias())) {
                String aliasAccountRedisKey = String.format(keyFormatAliasAccount, accountInfo.getAlias());
                pipline.del(logIndex, aliasAccountRedisKey);
                pipline.setex(logIndex, aliasAccountRedisKey, accountInfo.getAccount(), expierAccountInfo);
            }

            //以account_我帐号 作为key
            if (accountInfo.getIdentify() > 0) {
                // The identify score is written through saveAccountIdentify, not queued on this
                // pipeline, so it is not part of the batched commands.
                saveAccountIdentify(logIndex, accountInfo.getAccount(), accountInfo.getIdentify());
            }

            pipline.syncAndReturnAll(logIndex);

        } catch (Exception ex) {
            // Queued commands are flushed even after an exception, so whatever was queued before
            // the failure still reaches Redis while the method reports false.
            pipline.syncAndReturnAll(logIndex);
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(ex));

            return false;
        }


        return true;
    }

    /**
     * 保存手机号和帐号之间的关系
     *
     * @param logIndex
     * @param mobile
     * @param account
     * @return
     */
    private boolean saveMobileAccountToCache(long logIndex, String mobile, String account) {
        if (StringUtils.isBlank(mobile) || StringUtils.isBlank(account)) {
            return false;
        }

        String redisKey = String.format(keyFormatMobileAccount, mobile);
        return redisClient.setex(logIndex, redisKey, account, expierAccountInfo);
    }

    /**
     * 保存AccountTOdevice 到redis
     *
     * @param logIndex
     * @param accountDevices
     * @param account
     * @return
     */
    private boolean saveAccountDeviceToCache(long logIndex, Map<String, String> accountDevices, String account) {
        String logFlag = getClassName() + ".saveAccountDeviceToCache";

        if (StringUtils.isBlank(account) || accountDevices == null || accountDevices.isEmpty()) {
            return false;
        }

        String redisKey = String.format(keyFormatAccount2Device, account);

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
            return false;
        }
        try {
            for (Map.Entry<String, String> entry : accountDevices.entrySet()) {
                // On the first failed hset the commands already queued are still flushed, so
                // earlier fields are stored and the expiry is not set.
                if (!pipline.hset(logIndex, redisKey, entry.getKey(), entry.getValue())) {
                    logger.error("[lid:{}][{}] save redis error , account : {}", logIndex, logFlag, account);

                    pipline.syncAndReturnAll(logIndex);
                    return false;
                }
            }

            // The expiry is queued only after all fields succeed, so the hash lifetime is reset
            // once per call rather than per field.
            pipline.expired(logIndex, redisKey, expierAccountInfo);

            pipline.syncAndReturnAll(logIndex);

        } catch (Exception ex) {
            pipline.syncAndReturnAll(logIndex);
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(ex));

            return false;
        }
        return true;
    }

    /**
     * 保存  account to CERT  到redis
     *
     * @param logIndex
     * @param accountCert
     * @param account
     * @return
     */
    private boolean saveAccountCertToCache(long logIndex, Map<String, String> accountCert, String account) {
        String logFlag = getClassName() + ".saveAccountCertToCache";

        if (StringUtils.isBlank(account) || accountCert == null || accountCert.isEmpty()) {
            return false;
        }

        String redisKey = String.format(keyFormatAccount2Cert, account);

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
            return false;
        }
        try {
            for (Map.Entry<String, String> entry : accountCert.entrySet()) {
                // A failed hset flushes the earlier writes and returns false without setting the
                // expiry on the partly written hash.
                if (!pipline.hset(logIndex, redisKey, entry.getKey(), entry.getValue())) {
                    logger.error("[lid:{}][{}] save redis error , account : {}", logIndex, logFlag, account);

                    pipline.syncAndReturnAll(logIndex);
                    return false;
                }
            }

            pipline.expired(logIndex, redisKey, expierAccountInfo);

            pipline.syncAndReturnAll(logIndex);

        } catch (Exception ex) {
            pipline.syncAndReturnAll(logIndex);
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(ex));

            return false;
        }
        return true;
    }

	/**
	 * 保存账户信息及绑定设备信息
	 * @param logIndex 日志追踪index
	 * @param account 账户名
	 * @param cardNo 加密钱包唯一编号
	 * @param sn 设备SN
	 * @param req 注册请求实体
	 * @return 保存成功返回true，失败返回false
	 */
	public boolean saveAccountDeviceInfo(final long logIndex, final String account, final String cardNo, final String sn
			, final RegisterReq req) {
		String logFlag = getClassName() + ".saveAccountDeviceInfo";
		
		if ( ! isWorking) {
			return false;
		}
		
		// Every account gets a generated identify id. ID_ERROR means the generator failed, and in
		// that case nothing is written.
		long accountInfoIdentify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
		if ( accountInfoIdentify == UisConstants.ID_ERROR) {
			logger.error("[lid:{}][{}] Cann't get identify id from id generator!", logIndex, logFlag);
			return false;
		}
		
		long curTime = System.currentTimeMillis();
		
		AccountInfoBean accountInfo = new AccountInfoBean();
		accountInfo.setAccount(account);
		// Only the SM3 digest of the password is stored, never the plain text.
		accountInfo.setPassword(SM3Util.getSM3Str(req.getPasswd()));
		accountInfo.setAccountGetTimes(0);
		accountInfo.setNickName(req.getNickName());
		// A blank nickname leaves both pinyin fields null instead of passing an empty string to
		// SpellUtil.
		String simpleSpell = StringUtils.isBlank(req.getNickName()) ? null :SpellUtil.toSimpleSpell(req.getNickName());
		String spell = StringUtils.isBlank(req.getNickName()) ? null : SpellUtil.toSpell(req.getNickName());
		accountInfo.setNickNamePinyin(spell);
		accountInfo.setNickNamePy(simpleSpell);
		accountInfo.setAvatarId(req.getAvatarId());
		accountInfo.setThumbnailId(req.getThumbnailId());
		accountInfo.setStatus(AccountStatus.REGISTER);
		accountInfo.setRegisterTime(curTime);
		accountInfo.setIdentify(accountInfoIdentify);
		accountInfo.setLoginFailTimes(0);
		
		AccountDevice accountDevice = new AccountDevice();
		accountDevice.setAccount(account);
		accountDevice.setCardNo(cardNo);
		accountDevice.setDeviceName(req.getDeviceName());
		accountDevice.setTime(curTime);
		
		DeviceCacheBean deviceCacheBean = new DeviceCacheBean();
		deviceCacheBean.setCardNo(cardNo);
		deviceCacheBean.setSn(sn);
		deviceCacheBean.setTime(curTime);

		// The return value of this lookup is ignored. The device id that is actually used is read
		// again after the database write succeeds.
		DataCenter.getInstance().getReadDb().queryDeviceId(logIndex,cardNo);
		// The database is written before Redis, so the cache never holds an account that the
		// database lacks. If the write fails, every cache key for this account and card is
		// deleted, which drops any stale entries left from an earlier attempt.
		if(!DataCenter.getInstance().getWriteDb().saveAccountDeviceInfo(logIndex, accountInfo, accountDevice,deviceCacheBean,accountInfoIdentify,curTime)){
			delAccountDeviceInfoInRedis(logIndex,account,cardNo);
			logger.error("[lid:{}][{}] Save account and device informaiton into data base fail! accountInfo:{}, "
					+ "accountDevice:{}, deviceCacheBean:{}, accountInfoIdentify:{}, curTime:{}"
					, logIndex, logFlag, accountInfo, accountDevice,deviceCacheBean, accountInfoIdentify, curTime);
			return false;
		}
		
		// The ids are assigned by the database, so they can only be read back after the insert.
		// They are set on the beans before caching so the cached hashes carry them.
		accountInfo.setId(DataCenter.getInstance().getReadDb().queryAccountId(logIndex,account));
        long deviceIdDb = DataCenter.getInstance().getReadDb().queryDeviceId(logIndex,cardNo);
		deviceCacheBean.setId(deviceIdDb);
		// At this point the database already holds the account. A false return therefore means
		// only that the cache is incomplete; the database insert is not undone.
		if ( ! saveAccountDeviceInfo2Redis(logIndex, accountInfo, accountDevice,deviceCacheBean)) {
			logger.error("[lid:{}][{}] Save account and device informaiton into redis fail! accountInfo:{}, "
					+ "accountDevice:{}, deviceCacheBean:{}, accountInfoIdentify:{}, curTime:{}"
					, logIndex, logFlag, accountInfo, accountDevice,deviceCacheBean, accountInfoIdentify, curTime);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 获取设备相关信息
	 * @param logIndex 日志追踪index
	 * @param cardNo 加密钱包唯一编号
	 * @return 设备信息实体
	 */
	public DeviceCacheBean getDeviceInfo(long logIndex, String cardNo) {
		String logFlag = getClassName() + ".getDeviceInfo";
		
		if (StringUtils.isBlank(cardNo)) {
			logger.error("[lid:{}][{}] parameter error! cardNo:{}", logIndex, logFlag, cardNo);
			return null;
		}
		
		/********* get from cache ******/
		String deviceInfoKey = String.format(keyFormatDeviceInfo, cardNo);
		Map<String, String> deviceMapInfo = redisClient.hgetAll(logIndex, deviceInfoKey);
		// An empty map is treated as a miss, because hgetAll of an absent key yields no fields
		// rather than a missing key.
		if (deviceMapInfo != null && !deviceMapInfo.isEmpty()) {
			logger.debug("[lid:{}][{}] Get information with cardNo:{} in cache", logIndex, logFlag, cardNo);
			return DeviceCacheBean.fromMap(logIndex, deviceMapInfo);
		}
		
		/********* get from DB ********/
		DbReader dbReader = dataCenter.getReadDb();
		if (dbReader == null) {
			logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
			return null;
		}
		DeviceCacheBean devsInfo = dbReader.getDeviceInfo(logIndex, cardNo);
		if (devsInfo != null) {
			// write into cache
			saveDeviceInfoToCache(logIndex, cardNo, devsInfo);
			  
			logger.debug("[lid:{}][{}] Get information with cardNo:{} in DB", logIndex, logFlag, cardNo);
			return devsInfo;
		}
		
		return null;
	}
	
	
	
	/**
	 * 获取卡关联的设备列表
	 * @param logIndex 日志追踪index
	 * @param cardNo 加密钱包唯一编号
	 * @return 关联SN
	 */
	public List<String> getSnByCardNo(long logIndex, String cardNo){
		String logFlag = getClassName() + ".getSnByCardNo";
		
		if (StringUtils.isBlank(cardNo)) {
			logger.error("[lid:{}][{}] parameter error! cardNo:{}", logIndex, logFlag, cardNo);
			return null;
		}
		
		/********* get from DB ********/
		DbReader dbReader = dataCenter.getReadDb();
		if (dbReader == null) {
			logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
			return null;
		}
		List<String> snList = dbReader.getSnByCardNo(logIndex, cardNo);
		if (snList != null && snList.size() > 0) {
			logger.debug("[lid:{}][{}] sn information with cardNo:{} in DB", logIndex, logFlag, cardNo);
			return snList;
		}
		
		return null;
	}
	
	/**
	 * 获取账号与卡关联的设备列表
	 */
	public List<AccountDeviceImei> getDeviceImeiByAccount(long logIndex,String account,String cardNo,String imei){
		String logFlag = getClassName() + ".getImeiByAccountDevice";
		
		if (StringUtils.isBlank(account)) {
			logger.error("[lid:{}][{}] parameter error! cardNo:{}", logIndex, logFlag, account);
			return null;
		}
		
		/********* get from DB ********/
		DbReader dbReader = dataCenter.getReadDb();
		if (dbReader == null) {
			logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
			return null;
		}
		List<AccountDeviceImei> accountDeviceImeiList = dbReader.getAccountDeviceImei(logIndex,account,cardNo,imei);
		if (accountDeviceImeiList != null) {
			logger.debug("[lid:{}][{}] Get imei information with account:{} in DB", logIndex, logFlag, account);
			return accountDeviceImeiList;
		}
		
		return null;
	}
	
	/**
	 * Returns a relation only when account, cardNo and imei are all present on it. A partially
	 * filled row is treated as not found.
	 */
	public AccountDeviceImei getThreeRelation(long logIndex,String account,String cardNo,String imei){
		String logFlag = getClassName() + ".getThreeRelation";
		
		if (StringUtils.isBlank(account)) {
			logger.error("[lid:{}][{}] parameter error! cardNo:{}", logIndex, logFlag, account);
			return null;
		}
		
		/********* get from DB ********/
		DbReader dbReader = dataCenter.getReadDb();
		if (dbReader == null) {
			logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
			return null;
		}
		AccountDeviceImei accountDeviceImei = dbReader.getThreeRelation(logIndex,account,cardNo,imei);
		if (accountDeviceImei != null &&
				accountDeviceImei.getAccount() != null &&
				accountDeviceImei.getCardNo() != null &&
				accountDeviceImei.getImei() != null) {
			logger.debug("[lid:{}][{}] Get three Relation information with account:{} in DB", logIndex, logFlag, account);
			return accountDeviceImei;
		}
		return null;
	}
	/**
	 * The rmc parameter shadows the field of the same name and is the one passed to the writer.
	 * All three keys must be non-blank.
	 */
	public boolean saveAccountDeviceImei(long logIndex,String cardNo,String imei,String account,ResourceManageCenter rmc){
		String logFlag = getClassName() + ".saveAccountDeviceImei";
		
		if (StringUtils.isBlank(cardNo)) {
			logger.error("[lid:{}][{}] parameter error! cardNo:{}", logIndex, logFlag, cardNo);
			return false;
		}
		
		if (StringUtils.isBlank(imei)) {
			logger.error("[lid:{}][{}] parameter error! sn:{}", logIndex, logFlag, imei);
			return false;
		}

		if (StringUtils.isBlank(account)) {
			logger.error("[lid:{}][{}] parameter error! cardNo:{}", logIndex, logFlag,account);
			return false;
		}
		/********* insert data ********/
		DbWriter dbWriter = dataCenter.getWriteDb();
		if (dbWriter == null) {
			logger.error("[lid:{}][{}] Cann't get DbWriter!", logIndex, logFlag);
			return false;
		}
		long time = System.currentTimeMillis();
		if(!dbWriter.saveAccountDeviceImeiRelation(logIndex, account,cardNo, imei, time, rmc)){
			logger.error("[lid:{}][{}] Data deposit failed!", logIndex, logFlag);
			return false;
		}
		return true;
	}
	/**
	 * The imei is not checked, so a blank imei still reaches the database delete.
	 */
	public boolean unBindAccountDeviceImei(long logIndex,String account,String cardNo,String imei){
		String logFlag = getClassName() + ".unBindAccountDeviceImei";
		if (StringUtils.isBlank(cardNo)) {
			logger.error("[lid:{}][{}] parameter error! cardNo:{}", logIndex, logFlag, cardNo);
			return false;
		}

		if (StringUtils.isBlank(account)) {
			logger.error("[lid:{}][{}] parameter error! account:{}", logIndex, logFlag,account);
			return false;
		}
		DbWriter dbWriter = dataCenter.getWriteDb();
		if (dbWriter == null) {
			logger.error("[lid:{}][{}] Cann't get DbWriter!", logIndex, logFlag);
			return false;
		}
		if(!dbWriter.delImeiByAccountDevice(logIndex,cardNo,account,imei)){
			logger.error("[lid:{}][{}] Data deletion failed!", logIndex, logFlag);
			return false;
		}
		return true;
		
	}
	
	
	/**
	 * 存储账号及设备信息到redis
	 */
	private boolean saveAccountDeviceInfo2Redis(final long logIndex, final AccountInfoBean accountInfo, final AccountDevice accountDevice,final DeviceCacheBean deviceCacheBean) {
		String logFlag = getClassName() + ".saveAccountDeviceInfo2Redis";
		
		String members = accountDevice.getAccount();
		
		String redisAccountInfoKey = String.format(keyFormatAccountInfo, accountInfo.getAccount());
		String sysAccountDeviceRedisKey = String.format(keyFormatAccount2Device, accountInfo.getAccount());
		String sysDeviceAccountRedisKey = String.format(keyFormatDevice2Account, accountDevice.getCardNo());
		String deviceInfoKey = String.format(keyFormatDeviceInfo, accountDevice.getCardNo());
		
		RedisPipline pipline = redisClient.getPipline(logIndex);
		if (pipline == null) {
			logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
			return false;
		}
		try {
			// Only the account info hash and the account-to-device hash get the expiry. The
			// device-to-account set and the device info hash are written without a TTL.
			pipline.hmset(logIndex, redisAccountInfoKey, accountInfo.toMap(logIndex));
			pipline.expired(logIndex, redisAccountInfoKey, expierAccountInfo);
			
			pipline.hset(logIndex, sysAccountDeviceRedisKey, accountDevice.getCardNo(), accountDevice.toString());
			pipline.expired(logIndex, sysAccountDeviceRedisKey, expierAccountInfo);
			
			// This is a set, so adding the same account to a card twice stores it once.
			pipline.sadd(logIndex, sysDeviceAccountRedisKey, members);
			if(deviceCacheBean != null){
				pipline.hmset(logIndex,deviceInfoKey,deviceCacheBean.toMap(logIndex));
			}
			if (accountInfo.getIdentify() > 0) {
				// This call does not go through the pipeline, so it takes effect before the queued
				// commands are synced.
				saveAccountIdentify(logIndex, accountInfo.getAccount(), accountInfo.getIdentify());
			}
			pipline.syncAndReturnAll(logIndex);
		} catch (Exception ex) {
			// The pipeline is synced on failure too, so commands already queued are still flushed
			// before false is returned.
			pipline.syncAndReturnAll(logIndex);
			logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(ex));
			return false;
		}
		
		return true;
	}
	/**
	 * 删除缓存中账户信息及绑定设备关系
	 * @param logIndex
	 * @param account
	 * @param cardNo
	 */
	private void delAccountDeviceInfoInRedis(final long logIndex, final String account, final String cardNo) {
		String redisAccountInfoKey = String.format(keyFormatAccountInfo, account);
		String sysAccountDeviceRedisKey = String.format(keyFormatAccount2Device, account);
		String sysAccountCertRedisKey = String.format(keyFormatAccount2Cert, account);
		String sysDeviceAccountRedisKey = String.format(keyFormatDevice2Account, cardNo);
		String redisDeviceInfoKey = String.format(keyFormatDeviceInfo, cardNo);
		redisClient.del(logIndex, redisAccountInfoKey);
		redisClient.del(logIndex, sysAccountDeviceRedisKey);
		redisClient.del(logIndex, sysAccountCertRedisKey);
		redisClient.del(logIndex, sysDeviceAccountRedisKey);
		redisClient.del(logIndex, redisDeviceInfoKey);
	}

	public AccountInfoBean getAccountInfoByMobile(long logIndex, String mobile) {
		String account = getAccountByMobile(logIndex, mobile);
		if (StringUtils.isBlank(account)) {
			return null;
		}
		
		return getAccountInfoBySysAccount(logIndex, account);
	}

	public AccountInfoBean getAccountInfoByAlias(long logIndex, String alias) {
		String account = getAccountByAlias(logIndex, alias);
		if (StringUtils.isBlank(account)) {
			return null;
		}
		
		return getAccountInfoBySysAccount(logIndex, account);
	}

	/**
	 * 同步用户手机号的账号获取
	 * @param logIndex 日志跟踪索引
	 * @param obj 含personMobiles数组的同步数据
	 * @return Map<String, String> 
	 */
	public Map<String, String> getBindAccountBySyncMobile(long logIndex, JSONObject obj) {
		String logFlag = getClassName() + ".getBindAccountBySyncMobile";
		logger.error("[lid:{}][{}] begin get bindAccount!", logIndex, logFlag);
		if(null == obj) {
			return null;
		}
		
		String account = null;
		String phoneNumber = null;
		Map<String, String> mobileAccount = new HashMap<String,String>();
		JSONArray mobiles = obj.getJSONArray("personMobiles");
		if(null != mobiles && mobiles.size() > 0) {
			for (int i = 0; i < mobiles.size(); i++) {
				JSONObject mobile = mobiles.getJSONObject(i);
				if (!StringUtils.isBlank(mobile.getString("mobile")) && mobile.getIntValue("type") == 1) {

					account = getAccountByMobile(logIndex, mobile.getString("mobile"));
					phoneNumber = mobile.getString("mobile");
					if(phoneNumber.length() == UisConstants.MOBILE_LENGTH && phoneNumber.startsWith(UisConstants.MOBILE_PREFIX)) {
						phoneNumber = "+86-" + phoneNumber;
					}
					mobileAccount.put("account", account);
					mobileAccount.put("mobile", phoneNumber);
					return mobileAccount;
				}
			}
		}
		return mobileAccount;
	}


	/**
	 * 通过手机号获取手机账号
	 * @param logIndex 日志跟踪索引
	 * @param mobile 用户手机号
	 * @return 账号
	 */
	public String getAccountByMobile(long logIndex, String mobile) {
		String logFlag = getClassName() + ".getAccountByMobile";
		
		if (StringUtils.isBlank(mobile)) {
			return null;
		}
		if(mobile.length() == UisConstants.MOBILE_LENGTH && mobile.startsWith(UisConstants.MOBILE_PREFIX)) {
			mobile = "+86-" + mobile;
		}
		String redisKey = String.format(keyFormatMobileAccount, mobile);
		String account = redisClient.get(logIndex, redisKey);
		if (StringUtils.isBlank(account)) {
			// get from DB
			DbReader dbReader = dataCenter.getReadDb();
			if (dbReader == null) {
				logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
				return null;
			}
			// 3 selects the mobile lookup mode of getAccountInfo.
			AccountInfoBean aib = dbReader.getAccountInfo(logIndex, mobile, 3);
			if(aib == null){
				return null;
			}
			// 将信息放入缓存
			saveAccountInfoToCache(logIndex, aib.getAccount() , aib);
			return aib.getAccount();
		}
		
		String sysAccountRedisKey = String.format(keyFormatAccountInfo, account);
		redisClient.expired(logIndex, sysAccountRedisKey, expierAccountInfo);
		return account;
	}
	
	/**
	 * 获取用户手机号来源
	 * @param logIndex 日志跟踪索引
	 * @param mobile 用户手机号
	 * @return 来源类型，手机号为空时返回-1
	 */
	public int getAccountMobileSourceType(long logIndex, String mobile)
	{
		String logFlag = getClassName() + ".getAccountMobileSourceType";
		if (StringUtils.isBlank(mobile))
		{
			return -1;
		}
		int sourceType = DataCenter.getInstance().getReadDb().getAccountMobileSourceType(logIndex, mobile);
		return sourceType;
	}
	

	/**
	 * 获取账户账号
	 * @param logIndex 日志跟踪索引
	 * @param alias 别名
	 * @return 账号
	 */
	public String getAccountByAlias(long logIndex, String alias) {
		String logFlag = getClassName() + ".getAccountByAlias";
		if (StringUtils.isBlank(alias)) {
			return null;
		}
		
		// Always reads the database. A blank result is logged as an error and returned as null.
		String account = DataCenter.getInstance().getReadDb().getAccountByAlias(logIndex, alias);
		if (StringUtils.isBlank(account)) {
			logger.error("[lid:{}][{}] Can not get account by alias: {}",logIndex, logFlag, alias);
			return null;
		}
		
		return account;
	}
	
	/**
	 * 查看所输入ec code是否存在
	 * @param logIndex logIndex 日志跟踪index
	 * @param ecCode 查询设备唯一标识码
	 * @return true、存在，false、不存在
	 */
	public boolean isEcCodeExist(long logIndex, String ecCode) {
		String logFlag = getClassName() + ".isEcCodeExist";
		boolean checkResult = false;
		if(StringUtils.isBlank(ecCode)){
			return false;
		}
		checkResult = DataCenter.getInstance().getReadDb().queryIsEcExists(logIndex, ecCode);
		logger.info("[lid:{}][{}] : checkResult is: {}", logIndex, logFlag, checkResult);
		return checkResult;
	}
	
	/**
     * 查看所输入ecCode在表中是否存在数据
     */
	public boolean queryCheckImeiEcCode(long logIndex, String ecCode) {
		String logFlag = getClassName() + ".queryCheckImeiEcCode";
		boolean checkResult = false;
		if(StringUtils.isBlank(ecCode)){
			return false;
		}
		checkResult = DataCenter.getInstance().getReadDb().queryCheckImeiEcCode(logIndex, ecCode);
		return checkResult;
	}
    
    public boolean queryEcInfo(long logIndex, String ecCode) {
 	    String logFlag = getClassName() + ".queryEcInfo";
 	    boolean result = false;

 	    if (StringUtils.isBlank(ecCode)) {
 		    return false;
 	    }

         result = DataCenter.getInstance().getReadDb().queryEcInfo(logIndex, ecCode);

 	    return result;
    }
    
    public Long queryThirdUserIdByAccount(long logIndex, String account) {
        return DataCenter.getInstance().getReadDb().queryThirdPartyIdByAccount(logIndex, account);
    }
    
    public boolean querySyncStatus(long logIndex, String ecCode) {
 	    String logFlag = getClassName() + ".querySyncStatus";
 	    boolean result = false;

 	    if (StringUtils.isBlank(ecCode)) {
 		    return false;
 	    }

         result = DataCenter.getInstance().getReadDb().querySyncStatus(logIndex, ecCode);

 	    return result;
    }
    
    /**
     * Returns null for a blank flag, for a flag that matches none of the three formats, or for a
     * system account that has an alias set.
     */
    public AccountInfoBean getAccountInfoByRegex(long logIndex, String userFlag){
        String logFlag = getClassName() + ".getAccountInfoByRegex";
        AccountInfoBean bean = null;
        if(StringUtils.isBlank(userFlag)){
            return bean;
        }

        //1. Get by system account
        if(rmc.getCommonUtils().isSystemAccount(userFlag)){
            bean = getAccountInfoBySysAccount(logIndex,userFlag);
            //如果用系统账号登录，但是账号设置了别称，那么必须用别称登录
            if(null != bean && StringUtils.isNotBlank(bean.getAlias())){
                logger.warn("[lid:{}][{}] this account:{} has alias, must use alias to login",logIndex,logFlag,userFlag);
                bean = null;
            }
            return bean;
        }

        //2. Get by mobile
        if(rmc.getCommonUtils().isValidMobile(userFlag)){
            bean = getAccountInfoByMobile(logIndex,userFlag);
            return bean;
        }

        //3. Get by alias account
        if(rmc.getCommonUtils().isCustomizeAccount(userFlag)){
            bean = getAccountInfoByAlias(logIndex,userFlag);
            return bean;
        }

        return bean;
    }

    /**
     * Same lookup order as getAccountInfoByRegex but without the alias rejection, so a system
     * account with an alias still resolves here. Returns null when no format matches.
     */
    public AccountInfoBean getAccountInfoByUserFlag(long logIndex, String userFlag){
        AccountInfoBean bean = null;

        //1. Get by system account
        if(rmc.getCommonUtils().isSystemAccount(userFlag)){
            bean = getAccountInfoBySysAccount(logIndex,userFlag);
            return bean;
        }

        //2. Get by mobile
        if(rmc.getCommonUtils().isValidMobile(userFlag)){
            bean = getAccountInfoByMobile(logIndex,userFlag);
            return bean;
        }

        //3. Get by alias account
        if(rmc.getCommonUtils().isCustomizeAccount(userFlag)){
            bean = getAccountInfoByAlias(logIndex,userFlag);
            return bean;
        }

        return bean;
    }

    /**
     * 检验手机与账户的对应关系
     * @param account
     * @param mobile
     * @return
     */
    public boolean checkMobileAccountRelation(long logIndex,String account,String mobile){
        if(StringUtils.isBlank(account) || StringUtils.isBlank(mobile)){
            return false;
        }

        List<String>mobiles = new ArrayList<>();
        mobiles.add(mobile);
        // Only the first account found for the mobile is compared, so if a mobile maps to more
        // than one account, a match on a later one still gives false.
        List<String>accounts = getAccounts(logIndex,mobiles);
        if(accounts.size() > 0 && account.equals(accounts.get(0))){
            return true;
        }

        return false;
    }

    /**
     * Resolves a user flag to its system account, testing system account, then mobile, then alias.
     * Returns null when no format matches.
     */
    public String getSysAccountByRegex(long logIndex, String userFlag) {
        if (rmc.getCommonUtils().isSystemAccount(userFlag)) {
            // LOGINTYPE holds this request thread's most recent lookup: 1 for system account, 2 for
            // mobile, 3 for alias. It is left unchanged when no format matches.
            UisConstants.LOGINTYPE.set(1);
            return userFlag;
        } else if (rmc.getCommonUtils().isValidMobile(userFlag)) {
            UisConstants.LOGINTYPE.set(2);
            return getAccountByMobile(logIndex,userFlag);
        } else if (rmc.getCommonUtils().isCustomizeAccount(userFlag)) {
            UisConstants.LOGINTYPE.set(3);
            return getAccountByAlias(logIndex,userFlag);
        }

        return null;
    }

    public Set<String> getCardNosByAccount(long logIndex, String account) {
        Map<String, String> devices = getDevicesByAccount(logIndex, account);
        return devices == null ? null : devices.keySet();
    }
    public Set<String> getCertCardNosByAccount(long logIndex, String account) {
        Map<String, String> devices = getCertsByAccount(logIndex, account);
        return devices == null ? null : devices.keySet();
    }

    /**
     * Entries whose JSON fails to parse are logged and skipped, so the list can be shorter than
     * the cached map. Returns null, not an empty list, when the account has no devices.
     */
    private List<AccountDevice> getDeviceBeanByAccount(long logIndex, String account) {
        String logFlag = getClassName() + ".getDeviceBeanByAccount";
        Map<String, String> devices = getDevicesByAccount(logIndex, account);
        if(devices == null || devices.isEmpty()) {
            return null;
        }

        List<AccountDevice> res = new ArrayList<>(devices.size());
        for(Map.Entry<String, String> entry : devices.entrySet()) {
            AccountDevice aItem = AccountDevice.fromJsonStr(logIndex, entry.getValue());
            if(aItem == null) {
                logger.error("[lid:{}][{}] Get AccountDevice error! account:{}, cardNo:{}, value:{}"
                        , logIndex, logFlag, account, entry.getKey(), entry.getValue());
                continue;
            }

            res.add(aItem);
        }

        return res;
    }
    
    /**
     * 区分国密与usbkey 的账号
     * @param logIndex
     * @param account
     * @param cardNo
     * @return 不存在数据，或者sourceType不为2，返回true
     */
    
    public boolean getSourceTypeByAccount(long logIndex, String account, String cardNo) {
        String logFlag = getClassName() + ".getSourceTypeByAccount";
        Map<String, String> devices = getCertsByAccount(logIndex, account);
        if(devices == null || devices.isEmpty()) {
            return true;
        }
        // A card number missing from the map yields a null JSON string here; the null bean that
        // results is treated like any other non-2 source type.
        AccountCerts ac = AccountCerts.fromJsonStr(logIndex,  devices.get(cardNo));
        if(null == ac)
            return true;
        int sourceType = ac.getSourceType();
        if(sourceType == 2){
            return false;
        }
        return true;
    }
    
    /**
     * Same shape as getDeviceBeanByAccount but reads the certificate hash; unparsable entries are
     * skipped and an empty result is returned as null.
     */
    private List<AccountCerts> getCertBeanByAccount(long logIndex, String account) {
        String logFlag = getClassName() + ".getCertBeanByAccount";
        Map<String, String> devices = getCertsByAccount(logIndex, account);
        if(devices == null || devices.isEmpty()) {
            return null;
        }

        List<AccountCerts> res = new ArrayList<>(devices.size());
        for(Map.Entry<String, String> entry : devices.entrySet()) {
            AccountCerts aItem = AccountCerts.fromJsonStr(logIndex, entry.getValue());
            if(aItem == null) {
                logger.error("[lid:{}][{}] Get AccountDevice error! account:{}, cardNo:{}, value:{}"
                        , logIndex, logFlag, account, entry.getKey(), entry.getValue());
                continue;
            }
            res.add(aItem);
        }

        return res;
    }
    
    public List<Device> getCerts(long logIndex,String account) {
        String logFlag = getClassName() + ".getCerts";
        List<Device>result = new ArrayList<Device>();

        //1. Get cert information with account
        List<AccountCerts> devices = getCertBeanByAccount(logIndex,account);
        logger.debug("[lid:{}][{}]queryDevicesed: devices={}",logIndex,logFlag,devices);
        if(null == devices || devices.isEmpty()){
            return result;
        }

        // Status is 1 when the card number is in the online list and 0 otherwise; the list is
        // fetched once per call rather than per device.
        List<String> onlineCardNos = getOnlineCardNos(logIndex,account);
        logger.debug("[lid:{}][{}]queryDevicesed: onlineCardnos={}",logIndex,logFlag,onlineCardNos);
        Device device = null;
        for(AccountCerts item : devices){
            if(null == item){
                continue;
            }

            device = new Device();
            device.setCardNo(item.getCardNo());
            device.setStatus(onlineCardNos.contains(item.getCardNo())?1:0);
            device.setDeviceName(item.getDeviceName());
            device.setBindTime(item.getTime());
            device.setSn(item.getSn());

            result.add(device);
        }

        return result;
    }
    
    public List<Device> getDevices(long logIndex, String account) {
        String logFlag = getClassName() + ".getDevices";
        List<Device>result = new ArrayList<Device>();

        //1. Get device information with account
        List<AccountDevice> devices = getDeviceBeanByAccount(logIndex,account);
        logger.debug("[lid:{}][{}]queryDevicesed: devices={}",logIndex,logFlag,devices);
        if(null == devices || devices.isEmpty()){
            return result;
        }

        List<String> onlineCardNos = getOnlineCardNos(logIndex,account);
        logger.debug("[lid:{}][{}]queryDevicesed: onlineCardnos={}",logIndex,logFlag,onlineCardNos);
        Device device = null;
        for(AccountDevice item : devices){
            if(null == item){
                continue;
            }

            device = new Device();
            device.setCardNo(item.getCardNo());
            device.setStatus(onlineCardNos.contains(item.getCardNo())?1:0);
            device.setDeviceName(item.getDeviceName());
            device.setBindTime(item.getTime());

            //get sn by cardNo
            DeviceCacheBean sndevice = getDeviceInfo(logIndex,item.getCardNo());
            logger.debug("[lid:{}][{}]queryDevicesed: cardNo={}, sndevice={}",
                    logIndex,logFlag,item.getCardNo(),sndevice.getCardNo());

            device.setSn(sndevice.getSn());
            result.add(device);
        }

        return result;
    }

    /**
     * Reads the account-to-device hash from Redis first. On a hit the key's expiry is renewed to
     * expierAccountInfo; on a miss or empty hash the database is read and the result written back
     * to the cache.
     */
    public Map<String, String> getDevicesByAccount(long logIndex, String account) {
        String logFlag = getClassName() + ".getDevicesByAccount";
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error! account:{}", logIndex, logFlag, account);
            return null;
        }

        String sysAccountDeviceRedisKey = String.format(keyFormatAccount2Device, account);

        Map<String, String> result = redisClient.hgetAll(logIndex,sysAccountDeviceRedisKey);
        // An empty hash counts as a miss, so an account with no devices goes to the database on
        // every call.
        if (null == result || result.isEmpty()) {
            DbReader dbReader = dataCenter.getReadDb();
            if (null == dbReader) {
                logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
                return null;
            }

            result = dbReader.getAccountDeviceInfo(logIndex,account);

            // A null database result is returned without caching. A non-null empty map is passed
            // to saveAccountDeviceToCache and then returned.
            if (null == result) {
                logger.debug("[lid:{}][{}] Get information with account:{} in DB", logIndex, logFlag, account);
                return null;
            }
            saveAccountDeviceToCache(logIndex, result, account);
        } else {
            //expired
            redisClient.expired(logIndex, sysAccountDeviceRedisKey, expierAccountInfo);
        }

        return result;
    }
    
    /**
     * Same read-through pattern as getDevicesByAccount, applied to the account-to-certificate hash
     * under the uis.ac key.
     */
    public Map<String, String> getCertsByAccount(long logIndex, String account) {
        String logFlag = getClassName() + ".getCertsByAccount";
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] parameter error! account:{}", logIndex, logFlag, account);
            return null;
        }

        String sysAccountCertRedisKey = String.format(keyFormatAccount2Cert, account);

        Map<String, String> result = redisClient.hgetAll(logIndex,sysAccountCertRedisKey);
        if (null == result || result.isEmpty()) {
            DbReader dbReader = dataCenter.getReadDb();
            if (null == dbReader) {
                logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
                return null;
            }

            result = dbReader.getAccountCertInfo(logIndex,account);

            if (null == result) {
                logger.debug("[lid:{}][{}] Get information with account:{} in DB", logIndex, logFlag, account);
                return null;
            }
            saveAccountCertToCache(logIndex, result, account);
        } else {
            //expired
            redisClient.expired(logIndex, sysAccountCertRedisKey, expierAccountInfo);
        }

        return result;
    }

    /**
     * 校验账户与设备的关系
     * @return
     */
    public boolean checkAccountDeviceRelation(long logIndex, final String account, final String cardNo){
        Set<String> cardNos = getCardNosByAccount(logIndex,account);
        if(cardNos == null){
            return false;
        }

        return cardNos.contains(cardNo);
    }
    
  //--------------------------------- account-device-relation-check module---------------------------------------//
    public boolean checkAccountCertRelation(long logIndex, final String account, final String cardNo){
        Set<String> cardNos = getCertCardNosByAccount(logIndex,account);
        if(cardNos == null){
            return false;
        }
        return cardNos.contains(cardNo);
    }

    /**
     * 检查cardNo与sn的关系
     * @param cardNo
     * @param sn
     * @return
     */
    public boolean checkCardNoSnRelation(long logIndex, final String cardNo, final String sn){
        List<String>snList = getSnByCardNo(logIndex,cardNo);
        if(snList == null){
            return false;
        }

        return snList.contains(sn);
    }

    /***
     * 验证账号是否为授权模式
     * 账号的计费标志存在且不为1时返回true，否则返回false.
     * @param logIndex
     * @param userFlag
     * @return
     */
    public boolean checkIsChargeModeAccount(long logIndex, String userFlag){
        String logFlag = getClassName() + ".checkIsChargeModeAccount";

        if (StringUtils.isBlank(userFlag)) {
            logger.error("[lid:{}][{}] parameter error! phoneNumber:{}", logIndex, logFlag, userFlag);
            return false;
        }

        AccountInfoBean accountInfo = getAccountInfoByUserFlag(logIndex,userFlag);
        logger.info("[lid:{}][{}] AccountInfoBean : {}",logIndex,logFlag,accountInfo);
        if(accountInfo == null || accountInfo.getAccount() == null){
            logger.error("[lid:{}][{}] cann't get information with system account:{}", logIndex, logFlag, userFlag);
            return false;
        }
        // Looks up the charge flag by the resolved account, not by the raw user flag, so a mobile
        // or alias input is checked against the same account as a system-account input.
        String atpAccount = accountInfo.getAccount();
        DbReader dbReader = dataCenter.getReadDb();
        // The charge flag is read twice; a null flag and a flag of 1 both give false, and any
        // other value gives true.
        if(null != dbReader.getEcChargeFlagByAccount(logIndex, atpAccount)){
            if(1 != dbReader.getEcChargeFlagByAccount(logIndex,atpAccount).intValue())
                return true;
        }
        return false;

    }

    public boolean modifyPassword(long logIndex,String sysAccount,String newPwd) {
        String logFlag = getClassName() + ".modifyPassword";

        if (StringUtils.isBlank(sysAccount)  ||  StringUtils.isBlank(newPwd) ) {
            logger.error("[lid:{}][{}] parameter error! sysAccount:{}, newPwd blank:{}", logIndex, logFlag, sysAccount, StringUtils.isBlank(newPwd));
            return false;
        }

        String redisKey = String.format(keyFormatAccountInfo, sysAccount);
        // The cached bean is only present for an account whose info is in Redis; when absent, only
        // the database is updated.
        AccountInfoBean accountInfo = AccountInfoBean.fromMap(logIndex,redisClient.hgetAll(logIndex,redisKey));

        String oldPwd = null;

        if(accountInfo != null){
            oldPwd = accountInfo.getPassword();
            // The cached copy is changed before the database write, so each failure path below
            // restores the old password on that in-memory bean. The fail counter reset is not
            // undone.
            accountInfo.setPassword(SM3Util.getSM3Str(newPwd));
            accountInfo.setLoginFailTimes(0);
        }

        DbWriter dbWriter = dataCenter.getWriteDb();
        if (null == dbWriter) {
            logger.error("[lid:{}][{}] modify password fail! We cann't a valid write database!", logIndex, logFlag);

            if (accountInfo != null && oldPwd != null) {
                accountInfo.setPassword(oldPwd);
            }

            return false;
        }

        // The database stores the SM3 hash of the new password, the same value placed in the
        // cached bean.
        if (!dbWriter.modifyPassword(logIndex,sysAccount, SM3Util.getSM3Str(newPwd))) {
            logger.error("[lid:{}][{}] Modify password in database fail!", logIndex, logFlag);
            if (accountInfo != null &&  oldPwd != null) {
                accountInfo.setPassword(oldPwd);
            }

            return false;
        }

        if(accountInfo == null){
            logger.warn("account not login, has no information in redis!");
            return true;
        }

        // Returns false if Redis cannot be updated even though the database already holds the new
        // password.
        if (!saveAccountInfoToCache(logIndex, sysAccount, accountInfo)) {
            logger.error("[lid:{}][{}] save account information in redis fail! account:{}, acount Info:{}",
                    logIndex, logFlag, sysAccount, accountInfo);
            return false;
        }

        return true;
    }

    /***
     * modify account status.
     * @param sysAccount
     * @param status
     * @return
     */
    public boolean modifyAccountStatus(long logIndex, String sysAccount, int status) {
        String logFlag = getClassName() + ".modifyAccountStatus";
        if (StringUtils.isBlank(sysAccount)) {
            logger.error("[lid:{}][{}] parameter error! sysAccount:{}", logIndex, logFlag, sysAccount);
            return false;
        }

        String redisKey = String.format(keyFormatAccountInfo, sysAccount);
        AccountInfoBean accountInfo = AccountInfoBean.fromMap(logIndex,redisClient.hgetAll(logIndex,redisKey));

        // oldStatus stays 0 when there is no cached bean; it is only used for restoring a bean
        // that exists.
        int oldStatus = 0;

        if(accountInfo != null){
            oldStatus = accountInfo.getStatus().getValue();
            // The status is changed in memory before the database write and restored on failure,
            // mirroring modifyPassword.
            accountInfo.setStatus(AccountStatus.convert(logIndex,status));
            accountInfo.setLoginFailTimes(0);
        }

        DbWriter dbWriter = dataCenter.getWriteDb();
        if (null == dbWriter) {
            logger.error("[lid:{}][{}] modify AccountStatus fail! We cann't a valid write database!", logIndex, logFlag);

            if (accountInfo != null) {
                accountInfo.setStatus(AccountStatus.convert(logIndex,oldStatus));
            }

            return false;
        }

        if (!dbWriter.modifyAccountStatus(logIndex,sysAccount, status)) {
            logger.error("[lid:{}][{}] Modify AccountStatus in database fail!", logIndex, logFlag);
            if (accountInfo != null) {
                accountInfo.setStatus(AccountStatus.convert(logIndex,oldStatus));
            }

            return false;
        }

        if(accountInfo == null){
            logger.warn("account not login, has no information in redis!");
            return true;
        }

        // A Redis failure here returns false after the database change has already been committed.
        if (!saveAccountInfoToCache(logIndex, sysAccount, accountInfo)) {
            logger.error("[lid:{}][{}] save account information in redis fail! account:{}, acount Info:{}",
                    logIndex, logFlag, sysAccount, accountInfo);
            return false;
        }

        return true;
    }
    
    /**
     * Writes bean to the database, then stores cache, not bean, in Redis after copying in the last
     * login time and clearing the fail counter. cache must be non-null once the database write
     * succeeds.
     */
    public boolean updateAccountInfo(long logIndex, AccountInfoBean bean, AccountInfoBean cache, long identify) {
        String logFlag = getClassName() + ".updateAccountInfo";
        if (bean == null) {
            logger.error("[lid:{}][{}] parameter error! bean is null!", logIndex, logFlag);
            return false;
        }

        DbWriter dbWriter = dataCenter.getWriteDb();
        if (null == dbWriter) {
            logger.error("[lid:{}][{}] updateAccountInfo in database! We cann't a valid write database!", logIndex, logFlag);

            return false;
        }
        
       
        //update DB
        if (!dbWriter.updateAccountInfo(logIndex, bean, cache, identify)) {
            logger.error("[lid:{}][{}] updateAccountInfo in database fail!", logIndex, logFlag);
            return false;
        }
        
        cache.setLastLoginTime(bean.getLastLoginTime());
        cache.setLoginFailTimes(0);
        
        // The cache key is built from bean's account, so bean and cache are expected to describe
        // the same account.
        if (!saveAccountInfoToCache(logIndex, bean.getAccount(), cache)) {
            logger.error("[lid:{}][{}] save account information in redis fail! account:{}, acount Info:{}",
                    logIndex, logFlag, bean.getAccount(), bean);
            return false;
        }

        return true;
    }

    public List<String> getAccounts(long logIndex, List<String> mobiles){
        String logFlag = getClassName()+".getAccounts";

        List<String> accounts = new ArrayList<>();

        Set<String> cachedAccounts = new HashSet<>(mobiles.size()+1);
        List<String> unCachedAccounts = new ArrayList<>(mobiles.size()+1);

        // Each mobile maps to at most one account. Duplicate mobiles, or two mobiles on the same
        // account, collapse into one entry in the set, so the result can be shorter than the
        // input.
        for (String mobile : mobiles){
            String redisKey = String.format(keyFormatMobileAccount, mobile);

            String tempAccount = redisClient.get(logIndex, redisKey);

            if(StringUtils.isNotBlank(tempAccount)){
                cachedAccounts.add(tempAccount);
            }else {
                unCachedAccounts.add(tempAccount);
            }

        }

        if(CollectionUtils.isNotEmpty(unCachedAccounts)){
            // A single cache miss throws away every cache hit and reloads all the mobiles from the
            // database. This keeps the result built from one source instead of mixing cached and
            // fresh values.
            cachedAccounts.clear();

            DbReader dbReader = dataCenter.getReadDb();
            if(dbReader == null){
                logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
                // A missing database reader returns null rather than an empty list, so callers
                // must tell "no accounts" apart from "could not query".
                return null;
            }
            Map<String,String> tempAccounts = dbReader.getAccountByMobile(logIndex, mobiles.toArray(new String[mobiles.size()]));
            if(MapUtils.isNotEmpty(tempAccounts)){
                // 将查询到的account和mobile信息缓存到redis中
                for(Map.Entry<String,String> entry : tempAccounts.entrySet()){
                    cachedAccounts.add(entry.getValue());

                    // Every mobile-to-account pair read from the database is written back to the
                    // cache, so the next lookup for those mobiles is served from the cache.
                    saveMobileAccountToCache(logIndex, entry.getKey(), entry.getValue());
                }
            }
        }
        // Order is not kept: the result is copied from a HashSet, so it does not follow the order
        // of the input mobiles.
        accounts.addAll(cachedAccounts);

        return accounts;
    }

    public boolean modifyAccount(final long logIndex, final String oldAccount, final String newAccount, String cardNo) {
        String logFlag = getClassName()+".modifyAccount";

        if (StringUtils.isBlank(newAccount) || StringUtils.isBlank(oldAccount) ||
                newAccount.equals(oldAccount)) {
            logger.error("[lid:{}][{}] Invalid account! newAccount:{}, oldAccount:{}", logIndex, logFlag,
                    newAccount, oldAccount);
            return false;
        }

        DbWriter dbWriter = dataCenter.getWriteDb();
        if (dbWriter == null) {
            logger.error("[lid:{}][{}] Cann't get DBWriter!", logIndex, logFlag);
            return false;
        }

        // The old details are read before the database change. Once the account is renamed, the
        // old key can no longer be used to find what has to be moved or cleared in the cache.
        AccountInfoBean oldAcountInfo = getAccountInfoBySysAccount(logIndex, oldAccount);
        if (oldAcountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get detail information with account:{}", logIndex, logFlag, oldAccount);
            return false;
        }

        if (!dbWriter.modifyAccount(logIndex, oldAccount, newAccount)) {
            // On database failure every cache entry tied to the old account is dropped, so the
            // next read reloads from the database instead of trusting data that may not match it.
            deleteAllCachedAccountInfo(logIndex, oldAcountInfo);
            logger.error("[lid:{}][{}] modify account in data base fail! oldAccount info: {}; newAccount: {}", logIndex,
                    logFlag, oldAcountInfo, newAccount);
            return false;
        }

        // The database is already changed at this point. A cache failure here returns false but
        // does not roll the database back.
        if (!modifyAllCachedAccountInfo(logIndex, oldAcountInfo, newAccount, cardNo)) {
            logger.error("[lid:{}][{}] modify account in redis fail! oldAccount:{}, newAccount: {}", logIndex, logFlag,
                    oldAccount, newAccount);
            return false;
        }

        return true;
    }

    /**
     * Moves every cache entry from the old account name to the new one. The steps stop at the
     * first failure, so a partial run can leave some keys under the old name and some under the
     * new.
     */
    private boolean modifyAllCachedAccountInfo(long logIndex,
                                                      final AccountInfoBean oldAcountInfo,final String newAccount, final String cardNo) {
        String logFlag = getClassName()+".modifyAllCachedAccountInfo";

        String oldAccount = oldAcountInfo.getAccount();

        // This changes the caller's bean in place. After this call its account field holds the new
        // name.
        oldAcountInfo.setAccount(newAccount);

        // 账号信息
        String oldRedisKey = String.format(keyFormatAccountInfo, oldAccount);
        String newRedisKey = String.format(keyFormatAccountInfo, newAccount);
        if (!redisClient.rename(logIndex, oldRedisKey, newRedisKey)) {
            logger.error("[lid:{}][{}] rename key in redis fail! oldRedisKey:{}, newRedisKey: {}", logIndex, logFlag,
                    oldRedisKey, newRedisKey);
            return false;
        }

        // The hash is rewritten after the rename so the stored account field matches the new key.
        if (!saveAccountInfoToCache(logIndex, newAccount, oldAcountInfo)) {
            logger.error("[lid:{}][{}] save new account information in redis fail! newAccount:{}, old acount Info:{}",
                    logIndex, logFlag, newAccount, oldAcountInfo);
            return false;
        }

        // 手机号码和账号
        String mobile = oldAcountInfo.getMobile();
        // Blank mobiles and aliases have no mapping key, so they are skipped rather than treated
        // as failures.
        if (!StringUtils.isBlank(mobile) && !redisClient.set(logIndex, String.format(keyFormatMobileAccount, mobile), newAccount)) {
            logger.error(
                    "[lid:{}][{}] Modify relation between  mobile:{} and account:(old account:{}, new account:{})! , acountInfo:{}",
                    logIndex, logFlag, mobile, oldAccount, newAccount, oldAcountInfo);
            return false;
        }

        // 昵称和账号
        String alias = oldAcountInfo.getAlias();
        if (!StringUtils.isBlank(alias) && !redisClient.set(logIndex, String.format(keyFormatAliasAccount, alias), newAccount)) {
            logger.error("[lid:{}][{}] Modify relation between  alias name :{} and account:(old account:{}, new account:{})!",
                    logIndex, logFlag, alias, oldAccount, newAccount);
            return false;
        }

        String oldA2DRedisKey = String.format(keyFormatAccount2Device, oldAccount);
        String newA2DRedisKey = String.format(keyFormatAccount2Device, newAccount);
        if (redisClient.exists(logIndex, oldA2DRedisKey) && !redisClient.rename(logIndex, oldA2DRedisKey, newA2DRedisKey)) {
            logger.error("[lid:{}][{}] rename key in redis fail! oldA2DRedisKey:{}, newA2DRedisKey: {}", logIndex,
                    logFlag, oldA2DRedisKey, newA2DRedisKey);
            return false;
        }

        String oldA2CertRedisKey = String.format(keyFormatAccount2Cert, oldAccount);
        String newA2CertRedisKey = String.format(keyFormatAccount2Cert, newAccount);
        if (redisClient.exists(logIndex, oldA2CertRedisKey) && !redisClient.rename(logIndex, oldA2CertRedisKey, newA2CertRedisKey)) {
            logger.error("[lid:{}][{}] rename key in redis fail! oldA2CertRedisKey:{}, newA2CertRedisKey: {}",
                    logIndex, logFlag, oldA2CertRedisKey, newA2CertRedisKey);
            return false;
        }

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}] Cann't get pipline from redis client!", logIndex, logFlag);
            return false;
        }

        // The new account is added before the old one is removed, so the device set never holds
        // neither of them. Pipeline replies are not checked, so a failure here still returns true.
        pipline.sadd(logIndex, String.format(keyFormatDevice2Account, cardNo), newAccount);
        pipline.srem(logIndex, String.format(keyFormatDevice2Account, cardNo), oldAccount);
        pipline.syncAndReturnAll(logIndex);

        return true;
    }

    public void deleteAllCachedAccountInfo(long logIndex, final AccountInfoBean acountInfo) {
        if (acountInfo == null) {
            return;
        }

        // 账号信息
        redisClient.del(logIndex, String.format(keyFormatAccountInfo, acountInfo.getAccount()));

        // 手机号码和账号
        if (StringUtils.isNotBlank(acountInfo.getMobile())) {
            redisClient.del(logIndex, String.format(keyFormatMobileAccount, acountInfo.getMobile()));
        }

        // 昵称和账号
        if (StringUtils.isNotBlank(acountInfo.getAlias())) {
            redisClient.del(logIndex, String.format(keyFormatAliasAccount, acountInfo.getAlias()));
        }

        // 账号和设备的关联信息
        redisClient.del(logIndex, String.format(keyFormatAccount2Device, acountInfo.getAccount()));

        // 账号和证书的关联信息
        redisClient.del(logIndex, String.format(keyFormatAccount2Cert, acountInfo.getAccount()));
    }

    /**
     * A null account ends the call, but a blank, non-null account still lets the mobile mapping be
     * deleted.
     */
    public void deleteAccountMobileCacheInfo(long logIndex, String acount, String phoneNumber) {
        if (acount == null) {
            return;
        }

        // 账号信息
        if (StringUtils.isNotBlank(acount)) {
            redisClient.del(logIndex, String.format(keyFormatAccountInfo, acount));
        }

        // 手机号码和账号
        if (StringUtils.isNotBlank(phoneNumber)) {
            redisClient.del(logIndex, String.format(keyFormatMobileAccount, phoneNumber));
        }
    }

    public boolean bindMobile(long logIndex, long accountId, String account, String mobile){
        String logFlag = getClassName()+".bindMobile";

        AccountInfoBean accountInfoBean = getAccountInfoBySysAccount(logIndex, account);
        String accountRedisKey = String.format(keyFormatAccountInfo, account);
        String mobileAccountRedisKey = String.format(keyFormatMobileAccount, mobile);

        // A new identify value is taken for each change and saved both in the database and in the
        // cached bean, so the two share the same marker.
        long identify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
        if(!DataCenter.getInstance().getWriteDb().bindMobile(logIndex, accountId, mobile, System.currentTimeMillis(),
                identify)){
            // If the database write fails, both the account hash and the mobile mapping are
            // deleted so the next read reloads them. The cache is only written after the database
            // succeeds.
            if (!redisClient.del(logIndex, accountRedisKey, mobileAccountRedisKey)) {
                logger.error("[lid:{}][{}] data inconsistancy! save data into data base fail and delete cached data in redis fail!", logIndex,
                        logFlag);
            }
            logger.error("[lid:{}][{}] save data into data base fail!", logIndex, logFlag);
            return false;
        }

        accountInfoBean.setMobile(mobile);
        accountInfoBean.setIdentify(identify);
        if(!saveAccountInfoToCache(logIndex, account, accountInfoBean)){
            logger.error("[lid:{}][{}] save data into redis fail!", logIndex,
                    logFlag);
            return false;
        }

        return true;
    }

    /**
     * Moves the mobile from the old account to the current one. Both accounts get a fresh identify
     * value, and the old account's mobile is cleared.
     */
    public boolean forceBindMobile(long logIndex, AccountInfoBean oldAccountInfo, AccountInfoBean curAccountInfo,
                                   String mobile){
        String logFlag = getClassName()+".forceBindMobile";

        // The current account's previous mobile is read before the bean is overwritten. It is
        // needed by the database call and by the cleanup at the end.
        String curMobile = curAccountInfo.getMobile();

        long curAccountIdentify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
        long oldAccountIdentify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);

        curAccountInfo.setMobile(mobile);
        curAccountInfo.setIdentify(curAccountIdentify);
        oldAccountInfo.setMobile(null);
        oldAccountInfo.setIdentify(oldAccountIdentify);

        String oldAccountRedisKey = String.format(keyFormatAccountInfo, oldAccountInfo.getAccount());
        String curAccountRedisKey = String.format(keyFormatAccountInfo, curAccountInfo.getAccount());
        String mobileAccountRedisKey = String.format(keyFormatMobileAccount, mobile);

        logger.debug("Bef oldAccountInfo :{}, Bef curAccountInfo :{}", oldAccountInfo, curAccountInfo);
        if(!DataCenter.getInstance().getWriteDb().forceBindMobile(logIndex, curAccountInfo.getId(), oldAccountInfo.getId(),
                curAccountIdentify, oldAccountIdentify, System.currentTimeMillis(), mobile, curMobile)){
            if (!redisClient.del(logIndex, oldAccountRedisKey, curAccountRedisKey,
                    mobileAccountRedisKey)) {
                logger.error("[lid:{}][{}] data inconsistancy! save data into data base fail and delete cached data in redis fail!",
                        logIndex, logFlag);
            }
            logger.error("[lid:{}][{}] save data into data base fail!", logIndex, logFlag);
            return false;
        }

        logger.debug("oldAccountInfo :{}", oldAccountInfo);
        if(!saveAccountInfoToCache(logIndex, oldAccountInfo.getAccount(), oldAccountInfo)){
            logger.error("[lid:{}][{}] save data into redis fail!", logIndex,
                    logFlag);
            return false;
        }
        logger.debug("curAccountInfo :{}", curAccountInfo);
        if(!saveAccountInfoToCache(logIndex, curAccountInfo.getAccount(), curAccountInfo)){
            logger.error("[lid:{}][{}] save data into redis fail!", logIndex,
                    logFlag);
            return false;
        }

        // The mapping for the current account's previous mobile is removed only after both hashes
        // are saved. It is skipped if an earlier save fails.
        delMobileAccount(logIndex, curMobile);

        return true;
    }

    /**
     * Returns res 0 on success, 1 when the mobile is not bound to the account, and INNER_ERROR
     * with a reason string when storage fails.
     */
    public ResStr unBindMobile(long logIndex, String account, String mobile){
        String logFlag = getClassName()+".unBindMobile";

        ResStr res = new ResStr(0, null, null);
        if(!rmc.getAccountDeviceInfoOperator().checkMobileAccountRelation(logIndex, account, mobile)){
            logger.error("[lid:{}][{}] check relation with mobile:{} and account:{} fail!", logIndex, logFlag,
                    mobile, account);
            res.res = 1;
            res.value = null;
            return res;
        }

        long accountIdentify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);

        String accountRedisKey = String.format(keyFormatAccountInfo, account);

        String mobileAccountRedisKey = String.format(keyFormatMobileAccount, mobile);

        // The account hash is dropped on database failure so a stale mobile field is not served
        // from the cache.
        if(!DataCenter.getInstance().getWriteDb().unbindMobile(logIndex, mobile, account, accountIdentify)){
            if (!redisClient.del(logIndex, accountRedisKey)) {
                logger.error("[lid:{}][{}] data inconsistancy! save data into data base fail and delete cached data in redis fail!", logIndex,
                        logFlag);
            }
            logger.error("[lid:{}][{}] save data into data base fail!", logIndex, logFlag);

            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_SAVE_DATA_BASE";

            return res;
        }

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if(pipline == null){
            logger.error("[lid:{}][{}] Cann't get pipline from redis client!", logIndex, logFlag);

            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_CONNECT_REDIS";

            return res;
        }
        // The identify field is set, the mobile field is removed and the mobile mapping is deleted
        // in one pipeline. The replies are not checked, so the method reports success once the
        // database write has passed.
        pipline.hset(logIndex, accountRedisKey, AccountInfoBean.getFieldNameIdentify(), String.valueOf(accountIdentify));
        pipline.hdel(logIndex, accountRedisKey, AccountInfoBean.getFieldNameMobile());
        pipline.del(logIndex, mobileAccountRedisKey);

        pipline.syncAndReturnAll(logIndex);

        return res;
    }

    /**
     * 不用检查手机号和账号的关联关系，直接解绑
     * @param logIndex
     * @param account
     * @param mobile
     * @return
     */
    public ResStr authenticationAndUnbind(long logIndex, String account, String mobile){
        String logFlag = getClassName()+".authenticationAndUnbind";

        ResStr res = new ResStr(0, null, null);

        // Unlike unBindMobile, the mobile-account relation is not checked first. The database call
        // decides whether the pair exists.
        long accountIdentify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);

        String accountRedisKey = String.format(keyFormatAccountInfo, account);

        String mobileAccountRedisKey = String.format(keyFormatMobileAccount, mobile);

        if(!DataCenter.getInstance().getWriteDb().unbindAccountMobile(logIndex, account, mobile, accountIdentify)){
            if (!redisClient.del(logIndex, accountRedisKey)) {
                logger.error("[lid:{}][{}] data inconsistancy! save data into data base fail and delete cached data in redis fail!", logIndex,
                        logFlag);
            }
            logger.error("[lid:{}][{}] save data into data base fail!", logIndex, logFlag);

            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_SAVE_DATA_BASE";

            return res;
        }

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if(pipline == null){
            logger.error("[lid:{}][{}] Cann't get pipline from redis client!", logIndex, logFlag);

            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_CONNECT_REDIS";

            return res;
        }
        pipline.hset(logIndex, accountRedisKey, AccountInfoBean.getFieldNameIdentify(), String.valueOf(accountIdentify));
        pipline.hdel(logIndex, accountRedisKey, AccountInfoBean.getFieldNameMobile());
        pipline.del(logIndex, mobileAccountRedisKey);

        pipline.syncAndReturnAll(logIndex);

        return res;
    }

    /**
     * Updates the nickname with both spelled forms. On success, res.value holds a JSON object with
     * nickNamePy and nickNamePinyin.
     */
    public ResStr modifyNickName(long logIndex, String account, String nickName){
        String logFlag = getClassName()+".modifyNickName";

        ResStr res = new ResStr(0, null, null);
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, account);
        if(accountInfo == null){
            logger.error("[lid:{}][{}] Cann't get account information with account: {}!", logIndex, logFlag,
                    account);
            // 801 is returned when the account details cannot be found.
            res.res = 801;
            res.value = null;

            return res;
        }

        // The spelled forms are worked out once and used for the database, the cache and the
        // reply, so all three stay the same.
        String nickNamePy = SpellUtil.toSimpleSpell(nickName);
        String nickNamePinyin = SpellUtil.toSpell(nickName);

        long accountIdentify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);

        String identify = "identify";

        String accountInfoKey = String.format(keyFormatAccountInfo, account);

        // The bean is updated before the database write. If that write fails, the bean is
        // discarded and the cached hash is deleted.
        accountInfo.setNickName(nickName);
        accountInfo.setNickNamePinyin(nickNamePinyin);
        accountInfo.setNickNamePy(nickNamePy);
        accountInfo.setIdentify(accountIdentify);

        if(!DataCenter.getInstance().getWriteDb().modifyNickName(logIndex, account, nickName, nickNamePinyin,
                nickNamePy, accountIdentify)){
            if (!redisClient.del(logIndex, accountInfoKey)) {
                logger.error("[lid:{}][{}] data inconsistancy! save data into data base fail and delete cached data in redis fail!", logIndex,
                        logFlag);
            }
            logger.error("[lid:{}][{}] save data into data base fail!", logIndex, logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_SAVE_DATA_BASE";

            return res;
        }

        if(!saveAccountInfoToCache(logIndex, account, accountInfo)){
            logger.error("[lid:{}][{}] save data into redis fail!", logIndex, logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_SAVE_DATA_BASE";

            return res;
        }

        JSONObject joRetValue = new JSONObject();
        joRetValue.put("nickNamePy", nickNamePy);
        joRetValue.put("nickNamePinyin", nickNamePinyin);

        res.value = JSONObject.toJSONString(joRetValue);

        return res;
    }

    /**
     * 获取登录过的cardNo
     *
     * @param logIndex
     * @param account
     * @return
     */
    public List<String> getOnlineCardNos(long logIndex, String account) {
        String logFlag = getClassName() + ".getOnlineCardNos";
        List<String> cardNos = new ArrayList<>();

        Set<String> tickets = rmc.getTicketOperator().getCachedTicketsByAccount(logIndex, account);
        logger.info("[lid:{}][{}]>> account: {}, tickets: {}", logIndex, logFlag, account, tickets);
        // An account with no cached tickets yields an empty list, never null.
        if (tickets == null || tickets.isEmpty()) {
            logger.warn("[lid:{}][{}] Cann't find any tickets in local redis with account:{}!", logIndex, logFlag, account);
            return cardNos;
        }

        LoginCacheBean loginCache;
        for (String ticket : tickets) {
            loginCache = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
            // Tickets whose login data has expired or lacks a card number are skipped, so the list
            // can be shorter than the ticket set and may hold duplicates when several tickets
            // share a device.
            if (null == loginCache || StringUtils.isBlank(loginCache.getCardNo())) {
                logger.warn("[lid:{}][{}] loginCache is null or cardNo is blank! ticket:{}, account:{}", logIndex,
                        logFlag, ticket, account);
                continue;
            }

            cardNos.add(loginCache.getCardNo());
        }

        return cardNos;
    }

    /**
     * 授权手机设备对好友帐号重试失败的最大次数
     *
     * @return
     */
    public int getMaxAccreditCheckFriendMobileFailTimes() {
        return MAX_ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES;
    }


    /**
     * 绑定手机与好友手机匹配最大失败次数
     *
     * @return
     */
    public int getMaxCheckFriendMobileFailTimes() {
        return MAX_CHECK_FRIEND_MOBILE_FAIL_TIMES;
    }


    /**
     * 获取授权手机设备对好友帐号重试失败的次数
     *
     * @param logIndex
     * @param account
     * @return
     */
    public int getAccreditCheckFriendFailTimes(long logIndex, String account) {
        // When the backend is unavailable the count reports the maximum, so callers treat the
        // retry limit as already reached.
        if (!isWorking) return MAX_ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES;
        return CommonUtils.str2Int(logIndex, redisClient.get(logIndex,
                String.format("uis.accredit_check_friend_fail_times_%s", account)));
    }


    /**
     * 保存好友帐号重试失败的次数
     *
     * @param logIndex
     * @param account
     * @param times
     */
    public void saveAccreditCheckFriendFailTimes(long logIndex, String account, int times) {
        // Without a backend, saving and deleting the counter are silently skipped.
        if (!isWorking) return;
        // The counter expires at the end of the current day, giving a daily retry limit.
        int seconds = (int) DateTimeUtil.getSurplusTimesOfDay();
        redisClient.setex(logIndex, String.format("uis.accredit_check_friend_fail_times_%s", account),
                String.valueOf(times), seconds);
    }


    /**
     * 删除好友帐号重试失败的次数
     *
     * @param logIndex
     * @param account
     */
    public void delAccreditCheckFriendFailTimes(long logIndex, String account) {
        if (!isWorking) return;
        redisClient.del(logIndex, String.format("uis.accredit_check_friend_fail_times_%s", account));
    }


    /**
     * 解除设备
     *
     * @param logIndex
     * @param account
     * @param device
     * @return
     */
    public boolean relieveDevice(long logIndex, String account, DeviceCacheBean device) {
        String logFlag = getClassName() + ".relieveDevice";
        AccountInfoBean accountInfo = getAccountInfoBySysAccount(logIndex, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get account information with account:{}!", logIndex, logFlag, account);
            return false;
        }

        String accountDeviceKey = String.format(keyFormatAccount2Device, account);
        String accountCertKey = String.format(keyFormatAccount2Cert, account);
        String deviceAccountKey = String.format(keyFormatDevice2Account, device.getCardNo());

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}] Cann't get pipline from redis client!", logIndex, logFlag);
            return false;
        }

        // Removes this device from the account's device hash, drops the whole certificate-binding
        // entry for the account, and removes the account from the device's account set, so both
        // directions of the relation are cleared together.
        pipline.hdel(logIndex, accountDeviceKey, device.getCardNo());
        pipline.del(logIndex, accountCertKey);
        pipline.srem(logIndex, deviceAccountKey, account);

        // A null result is the only failure signal checked; individual command replies are not
        // inspected.
        if (pipline.syncAndReturnAll(logIndex) == null) {
            logger.error("[lid:{}][{}] exception happened in redis!", logIndex, logFlag);
            return false;
        }

        // 写入数据库
        if (!DataCenter.getInstance().getWriteDb().relieveAllDevice(logIndex, accountInfo.getId(), device.getCardNo())) {
            logger.error("[lid:{}][{}] Save data into data base fail!", logIndex, logFlag);
            return false;
        }
        return true;
    }

    /**
     * <dl>
     * <dt>描述：</dt>
     * <dd>修改设备名称</dd>
     * <dt>逻辑:</dt>
     * <dd>1、获取账号信息；2、获取设备信息；3、获取已确认过的设备信息；4、保存数据到数据库中；5、修改缓存</dd><br/>
     * </dl>
     *
     * @param account
     * @param req
     * @return
     */
    public ResStr modifyDeviceName(long logIndex, String account, Device req) {
        String logFlag = getClassName() + ".modifyDeviceName";
        ResStr res = new ResStr(0, null, null);

        AccountInfoBean accountInfo = getAccountInfoBySysAccount(logIndex, account);//步骤1
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] Cann't get account information with account:{}!", logIndex, logFlag, account);
            res.res = 801;
            return res;
        }

        DeviceCacheBean deviceCacheBean = getDeviceInfo(logIndex, req.getCardNo());//步骤2
        if (deviceCacheBean == null) {
            logger.error("[lid:{}][{}] Cann't get device information with card no:{}!", logIndex, logFlag, req.getCardNo());
            res.res = 1;
            return res;
        }


        // A device that exists but is no longer bound to this account gets result 2, the same code
        // as a missing account-device entry below.
        if (!rmc.getAccountDeviceInfoOperator().checkAccountDeviceRelation(logIndex, account, req.getCardNo())) {
            logger.info("[lid:{}][{}]modifyDeviceNameing: account device unbind, account:{}, cardNo:{}", logIndex, logFlag, account, req.getCardNo());
            res.res = 2;
            return res;
        }

        String accountDeviceKey = String.format(keyFormatAccount2Device, account);
        String accountCertKey = String.format(keyFormatAccount2Cert, account);
        AccountDevice accountDevice = AccountDevice.fromJsonStr(logIndex,
                redisClient.hget(logIndex, accountDeviceKey, req.getCardNo()));//步骤3
        if (accountDevice == null) {
            logger.error("[lid:{}][{}] Cann't get account-device information with account:{}!", logIndex, logFlag, account);
            res.res = 2;
            return res;
        }
        // The renamed object is not written back to Redis; the new name reaches the cache only
        // through the database reload.
        accountDevice.setDeviceName(req.getDeviceName());
        //删除缓存，由后续从数据库重新加载
        redisClient.del(logIndex, accountDeviceKey);
        redisClient.del(logIndex, accountCertKey);

        if (!DataCenter.getInstance().getWriteDb().modifyDeviceName(logIndex, req.getDeviceName(),
                accountInfo.getId(), req.getCardNo())) {//步骤4
            logger.error("[lid:{}][{}] Save data into data base fail!", logIndex, logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_SAVE_DATA_BASE";
            return res;
        }

        // Returns false when the reloaded device map is null or empty, so a rename that succeeded
        // in the database can still report FAIL_SAVE_REDIS.
        if (!modifyDeviceNameToCache(logIndex, account)) {
            logger.error("[lid:{}][{}] Save data into data base fail!", logIndex, logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "FAIL_SAVE_REDIS";
            return res;
        }

        return res;
    }

    private boolean modifyDeviceNameToCache(long logIndex, String account) {
        String logFlag = getClassName() + ".modifyDeviceNameToCache";
        // Called for its side effect of reloading the account's devices into the cache; only
        // emptiness of the result is checked.
        Map<String, String> devices = getDevicesByAccount(logIndex, account);
        if (devices == null || devices.isEmpty()) {
            logger.error("[lid:{}][{}] getDevicesByAccount data into data base fail! devices : {}", logIndex, logFlag, devices);
            return false;
        }
        return true;
    }

    /**
     * 授权
     *
     * @param logIndex     日志id
     * @param account      帐号
     * @param cardNo       设备唯一序列号
     * @param sn           设备sn
     * @param deviceName   设备名称
     * @param delAllDevice 控制是否需要删除所有绑定的设备
     * @return true：重新授权该设备成功；false：重新授权该设备失败
     */
    public boolean accreditDevice(long logIndex, String account, String cardNo, String sn, String deviceName,
                                  final boolean delAllDevice) {
        String logFlag = getClassName() + ".accreditDevice";

        AccountInfoBean accountInfo = getAccountInfoBySysAccount(logIndex, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] Invalid account! We cann't get account information with account: {}", logIndex,
                    logFlag, account);
            return false;
        }

        List<AccountDevice> accountDevices = getDeviceBeanByAccount(logIndex, account);
        DeviceCacheBean device = rmc.getAccountDeviceInfoOperator().getDeviceInfo(logIndex, cardNo);
        logger.debug("[lid:{}][{}]accountDevices : {} ", logIndex, logFlag, accountDevices);
        // With delAllDevice set, every cached binding of the account is removed before the new one
        // is written; blank or null items are logged and skipped so one bad entry does not stop
        // the rest.
        if (delAllDevice && accountDevices != null) {
            RedisPipline pipline = redisClient.getPipline(logIndex);
            if (pipline == null) {
                logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
                return false;
            }

            //采用管道方式删除对应关系
            for (AccountDevice accountDeviceItem : accountDevices) {
                if (accountDeviceItem == null || StringUtils.isBlank(accountDeviceItem.getCardNo())) {
                    logger.error("[lid:{}][{}] accountDeviceItem error! accountDeviceItem: {}", logIndex, logFlag, accountDeviceItem);
                } else {
                    logger.debug("[lid:{}][{}]accountDeviceItem :{} ", logIndex, logFlag, accountDeviceItem);
                    String keyDevice2Account = String.format(keyFormatDevice2Account, accountDeviceItem.getCardNo());
                    // These keys depend only on the account, so the certificate key is deleted
                    // once per device; repeating the delete is harmless.
                    String keyAccount2Device = String.format(keyFormatAccount2Device, accountInfo.getAccount());
                    String keyAccount2Cert = String.format(keyFormatAccount2Cert, accountInfo.getAccount());
                    pipline.hdel(logIndex, keyAccount2Device, accountDeviceItem.getCardNo());
                    pipline.del(logIndex, keyAccount2Cert);
                    pipline.srem(logIndex, keyDevice2Account, accountInfo.getAccount());
                    logger.debug("[lid:{}][{}] del a devices info(uis.ad & uis.da)", logIndex, logFlag);
                }
            }
            // The result is not checked, so a failed cleanup does not stop the accreditation.
            pipline.syncAndReturnAll(logIndex);
        }

        long curTime = System.currentTimeMillis();
        long dbRes = dataCenter.getWriteDb().accredisDevice(logIndex, accountInfo.getId(), cardNo, sn, deviceName,
                curTime, delAllDevice);
        // A negative result means the database write failed; nothing has been written to Redis yet
        // for the new binding at this point.
        if (dbRes < 0) {
            logger.error("[lid:{}][{}] Save data into data base fail! account id:{}, cardNo:{}, sn:{}, deviceName:{}, " +
                            "curTime:{}, delAllDevice:{}", logIndex, logFlag, accountInfo.getId(), cardNo, sn,
                    deviceName, curTime, delAllDevice);
            return false;
        }

        String keyDeviceInfo = String.format(keyFormatDeviceInfo, cardNo);
        String keycurDevice2Account = String.format(keyFormatDevice2Account, cardNo);
        String keyAccount2Device = String.format(keyFormatAccount2Device, account);
        String keyAccount2Cert = String.format(keyFormatAccount2Cert, account);

        DeviceCacheBean deviceInfo = null;
        boolean saveDeviceInfo = false;
        // The device hash is written only when absent, so an existing cached device record keeps
        // its id and time.
        if (!redisClient.exists(logIndex, keyDeviceInfo)) {
            saveDeviceInfo = true;
            deviceInfo = new DeviceCacheBean();
            deviceInfo.setId(dbRes);
            deviceInfo.setCardNo(cardNo);
            deviceInfo.setSn(sn);
            deviceInfo.setTime(curTime);
        }

        long deviceId = 0L;
        // When the device is not cached, saveDevice looks it up in the database and inserts it if
        // missing; deviceId is assigned but not used later.
        if (null == device) {
            deviceId = rmc.getAccountDeviceInfoOperator().saveDevice(logIndex, cardNo, sn, curTime, rmc);
        } else {
            deviceId = device.getId();
        }

        AccountDevice accountDevice = new AccountDevice();
        accountDevice.setAccount(account);
        accountDevice.setCardNo(cardNo);
        accountDevice.setDeviceName(deviceName);
        accountDevice.setTime(curTime);

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
            return false;
        }
        if (saveDeviceInfo) pipline.hmset(logIndex, keyDeviceInfo, deviceInfo.toMap(logIndex));
        // The same binding is written both as a current device and as the device bound at
        // certificate time.
        pipline.hset(logIndex, keyAccount2Device, cardNo, accountDevice.toString());
        pipline.hset(logIndex, keyAccount2Cert, cardNo, accountDevice.toString());
        pipline.sadd(logIndex, keycurDevice2Account, account);
        // The pipeline result is ignored, so the method returns true even if these cache writes
        // fail.
        pipline.syncAndReturnAll(logIndex);

        return true;
    }

    /**
     * 保存登录设备信息，并更新缓存的帐户/设备信息
     */
    public boolean saveLoginDevice(long logIndex, String account, long identify, long time, String cardNo, String sn, String deviceName, long id) {
        String logFlag = getClassName() + ".saveLoginDevice";

        // 保存数据到库
        DbWriter dbWriter = dataCenter.getWriteDb();
        if (dbWriter == null) {
            logger.error("[lid:{}][{}] modify password fail! We cann't a valid write database!", logIndex, logFlag);
            return false;
        }

        // The account id is read before the login-device write because the writer needs it to link
        // the device.
        long accountId = DataCenter.getInstance().getReadDb().queryAccountId(logIndex, account);

        if (!dbWriter.saveLoginDevice(logIndex, identify, time, cardNo, sn, deviceName, id, accountId))
            return false;

        // 更新设备缓存信息
        DeviceCacheBean deviceCache = rmc.getAccountDeviceInfoOperator().getDeviceInfo(logIndex, cardNo);
        long deviceId = 0L;
        // A cached device is set to null after its id is taken, so the Redis save below does not
        // rewrite an existing device record.
        if (deviceCache != null) {
            deviceId = deviceCache.getId();
            deviceCache = null;
        } else {
            //重新从数据库中获取
            deviceId = DataCenter.getInstance().getReadDb().getDeviceIdByCardNo(logIndex, cardNo);
            //保存设备信息
            deviceCache = new DeviceCacheBean();
            deviceCache.setId(deviceId);
            deviceCache.setCardNo(cardNo);
            deviceCache.setSn(sn);
            deviceCache.setTime(time);
        }

        AccountDevice accountDevice = new AccountDevice();
        accountDevice.setAccount(account);
        accountDevice.setCardNo(cardNo);
        accountDevice.setDeviceName(deviceName);
        accountDevice.setTime(time);

        // 保存以上数据缓存到redis
        AccountInfoBean accountCache = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, account);
        // A successful login resets the account to normal and clears the failure counter; first
        // and last login time are both set to this login time.
        accountCache.setStatus(AccountStatus.NORMAL);
        accountCache.setIdentify(identify);
        accountCache.setFirstLoginTime(time);
        accountCache.setLastLoginTime(time);
        accountCache.setLoginFailTimes(0);
        boolean saveRes = saveAccountDeviceInfo2Redis(logIndex, accountCache, accountDevice, deviceCache);
        if (!saveRes) {
            logger.error("[lid:{}][{}] Save account and device informaiton into redis fail! accountInfo:{}, " +
                            "accountDevice:{}, deviceCacheBean:{}, accountInfoIdentify:{}, curTime:{}", logIndex,
                    logFlag, accountCache, accountDevice, deviceCache, identify, time);
            return false;
        }
        return true;
    }

    private boolean saveDeviceInfoToCache(long logIndex, String cardNo, DeviceCacheBean device) {
        String logFlag = getClassName() + ".saveAccountDeviceToCache";
        if (StringUtils.isBlank(cardNo) || device == null) return false;
        String deviceInfoKey = String.format(keyFormatDeviceInfo, cardNo);

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
            return false;
        }
        try {
            pipline.hmset(logIndex, deviceInfoKey, device.toMap(logIndex));
            // The cached device entry expires after expierAccountInfo seconds.
            pipline.expired(logIndex, deviceInfoKey, expierAccountInfo);
            pipline.syncAndReturnAll(logIndex);
            return true;
        } catch (Exception ex) {
            // The pipeline is flushed even on failure so queued commands do not remain pending on
            // the connection.
            pipline.syncAndReturnAll(logIndex);
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException
                    .getStackTrace(ex));
        }
        return false;
    }


    /**
     * 保存设备信息
     *
     * @param logIndex 日志ID
     * @param cardNo   设备采集信息
     * @param sn       sn号
     * @param time     获取操作系统的时间
     * @param rmc      缓存
     * @return long 设备ID
     */
    public long saveDevice(long logIndex, String cardNo, String sn, long time, ResourceManageCenter rmc) {
        String logFlag = getClassName() + ".saveDevice";
        long deviceId = -1;
        try {
            //根据cardNo查询设备id
            deviceId = DataCenter.getInstance().getReadDb().getDeviceIdByCardNo(logIndex, cardNo);

            // A non-positive id means no stored device, so only then is a new row inserted and
            // cached.
            if (deviceId <= 0) {//如果不存在设备信息则保存
                //保存数据
                deviceId = DataCenter.getInstance().getWriteDb().saveDevice(logIndex, cardNo, sn, time, rmc);

                //缓存设备信息
                DeviceCacheBean device = new DeviceCacheBean();
                device.setId(deviceId);
                device.setCardNo(cardNo);
                device.setSn(sn);
                device.setTime(time);

                //获取缓存Key并缓存设备信息
                String deviceInfoKey = String.format(keyFormatDeviceInfo, cardNo);
                // This cache entry is written without an expiry time.
                redisClient.hmset(logIndex, deviceInfoKey, device.toMap(logIndex));
            }
        } catch (SQLException ex) {
            // On an SQL error the returned id is whatever was obtained before the failure, -1 if
            // the lookup itself failed.
            logger.error("[lid:{}][{}]saveDevice error", logIndex, logFlag);
        }
        return deviceId;
    }


    /**
     * 保存   账号-设备关系信息，存入数据库中
     *
     * @param logIndex  日志ID
     * @param accountId 账号ID
     * @param deviceId  设备ID
     * @param model     设备信息
     * @param time      时间
     * @param rmc       缓存
     */
    public void saveAccountDeviceRelation(long logIndex, long accountId, long deviceId, String model, long time, ResourceManageCenter rmc) {

        String logFlag = getClassName() + ".saveAccountDeviceRelation";
        //插入数据库
        try {
            // SQL errors are only logged; the caller cannot tell whether the relation was stored.
            DataCenter.getInstance().getWriteDb().saveAccountDeviceRelation(logIndex, accountId, deviceId, model, time, rmc);
        } catch (SQLException ex) {
            logger.error("[lid:{}][{}]saveAccountDeviceRelation error", logIndex, logFlag);
        }
    }

  /**
   * 自定义账号
   *
   * @param logIndex
   * @param account
   * @param customizeAccount
   * @return
   */
  public ResStr customizeAccount(long logIndex, String account, String customizeAccount) {
    String logFlag = getClassName() + ".customizeAccount";
    ResStr res = new ResStr(0, null, null);
    
    // 第一步：从db或者redis中获取当前所属的账号信息
    AccountInfoBean accountInfo = getAccountInfoBySysAccount(logIndex, account);
    if (accountInfo == null) {
      logger.error("[lid:{}][{}] Cann't get any information with account:{} !",
        logIndex, logFlag, account);
      // 801 is returned with a null value when the account cannot be found, both from the database
      // and from the cache.
      res.res = 801;
    } else {     
      // 第二步：修改账号Bean，并从redis中删除
      accountInfo.setAlias(customizeAccount);
      
      String accountInfoKey = String.format(keyFormatAccountInfo, account);
      // The cached entry is removed before the database write. If the write then fails, readers
      // reload the database row rather than an alias that was never saved.
      redisClient.del(logIndex, accountInfoKey);
      
      // 第三步：获得Identify Id,并存入到db中
      long identify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
      if (identify < 0) {
        logger.error("[lid:{}][{}] Cann't get identify id from id generator!", logIndex, logFlag);
        res.res = RPCReturnValues.INNER_ERROR;
        res.value = "FAIL_GET_ID";
        return res;
      }
      
      if (!dataCenter.getWriteDb().setAlias(logIndex, account, customizeAccount, identify)) {
        logger.error("[lid:{}][{}] Save customize account into data base fail! " +
          "account:{}, customizeAccount:{}, identify:{}", logIndex, logFlag, account,
          customizeAccount, identify);
        res.res = RPCReturnValues.INNER_ERROR;
        res.value = "FAIL_SAVE_DATA_BASE";
        return res;
      }
      
      // 第四步：修改缓存

      accountInfo.setIdentify(identify);
      // The bean is recached only after the database commit succeeds. If caching fails, the
      // database already holds the new alias, and only the response reports the failure.
      if (!saveAccountInfoToCache(logIndex, account, accountInfo)) {
        logger.error("[lid:{}][{}] save data into redis fail!", logIndex, logFlag);
        res.res = RPCReturnValues.INNER_ERROR;
        res.value = "FAIL_MODIFY_DB_REDIS";
        return res;
      }
    }
    
    return res;
  }



  /**
   * 修改手机号码
   * 
   * @param logIndex
   * @param account
   * @param mobile
   * @return
   */
  public boolean modifyMobile(long logIndex, String account, final String mobile) {
    String logFlag = getClassName() + ".modifyMobile";

    // 第一步：根据account获得账号信息
    AccountInfoBean accountInfoBean = getAccountInfoBySysAccount(logIndex, account);
    if (accountInfoBean == null) {
      logger.error("[lid:{}][{}] Cann't get any information with account:{} !",
        logIndex, logFlag, account);
      return false;
    }
    String oldmobile = accountInfoBean.getMobile();
    String accountRedisKey = String.format(keyFormatAccountInfo, account);
    String mobileAccountRedisKey = String.format(keyFormatMobileAccount, mobile);

    // 第二步：获得identify id，并同步到data base中
    long identify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
    // The database update runs before any cache write. If it fails, both the account entry and the
    // new mobile's lookup entry are deleted, so the next read reloads from the database instead of
    // serving a half-changed cache.
    if (!DataCenter.getInstance().getWriteDb()
        .modifyMobile(logIndex, mobile, identify, accountInfoBean.getId())) {
      // A failed delete here leaves cache and database out of step. It is only logged; the method
      // still returns false.
      if (!redisClient.del(logIndex, accountRedisKey, mobileAccountRedisKey)) {
        logger.error("[lid:{}][{}] data inconsistancy! save data into data base fail " +
            "and delete cached data in redis fail!", logIndex, logFlag);
      }
      logger.error("[lid:{}][{}] save data into data base fail!", logIndex, logFlag);
      return false;
    }

    // 第三步：放入最新的account cache
    accountInfoBean.setMobile(mobile);
    accountInfoBean.setIdentify(identify);

    if (!saveAccountInfoToCache(logIndex, account, accountInfoBean)) {
      logger.error("[lid:{}][{}] save data into redis fail!", logIndex, logFlag);
      return false;
    }

    // The old mobile's lookup entry is dropped only after the new bean is cached. A failure before
    // this point leaves the old mapping in place.
    delMobileAccount(logIndex, oldmobile);

    return true;
  }

  /**
   * 强制绑定手机
   *
   * @param logIndex
   * @param oldAccount
   * @param account
   * @param mobile
   * @return
   */
  public boolean forceBindAccountMobile(long logIndex, String oldAccount, String account, final String mobile) {
    String logFlag = getClassName() + ".forceBindAccountMobile";
    //第一步,判定入参是否合法
    if (StringUtils.isBlank(account) || StringUtils.isBlank(mobile)) {
      logger.error("[lid:{}][{}] param error oldAccount:{}, acount:{}, mobile:{}!", logIndex, logFlag,oldAccount,account, mobile);
    //入参不合法
    return true;
   }

    //清理原始的缓存
    AccountInfoBean accountInfoBean = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, account);
    if (null != accountInfoBean){
      rmc.getAccountDeviceInfoOperator().deleteAllCachedAccountInfo(logIndex,accountInfoBean);
    }

    AccountInfoBean oldAccountInfoBean = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, oldAccount);
    if (null != oldAccountInfoBean){
      rmc.getAccountDeviceInfoOperator().deleteAllCachedAccountInfo(logIndex,oldAccountInfoBean);
    }

    // 第二步：执行账号切换的动作
    if (!DataCenter.getInstance().getWriteDb()
        .forceBindPersonMobile(logIndex, oldAccount, account, mobile)) {
      logger.error("[lid:{}][{}] save data into data base fail!", logIndex, logFlag);
      return false;
    }

    // The account-to-mobile cache entries for the new binding are removed after the commit, so the
    // first read after that picks up the new binding.
    rmc.getAccountDeviceInfoOperator().deleteAccountMobileCacheInfo(logIndex, account, mobile);

  return true;

  }

  /**
   * 自动化修改手机号
   *
   * @param logIndex
   * @param account
   * @param mobile
   * @return
   */
  public boolean atompModifyMobile(long logIndex, String account, final String mobile) {
    String logFlag = getClassName() + ".atompModifyMobile";

    // A blank account or an unknown account ends with true and no change.
    if (StringUtils.isBlank(account)){
      return true;
    }

    AccountInfoBean accountInfoBean = getAccountInfoBySysAccount(logIndex, account);
    if (null == accountInfoBean){
      return true;
    }
    String oldmobile = accountInfoBean.getMobile();
    // 第二步：获得identify id，并同步到data base中
    long identify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
    if (!DataCenter.getInstance().getWriteDb()
            .atompModifyMobile(logIndex, accountInfoBean.getId(),mobile, System.currentTimeMillis(), identify)) {
      logger.error("[lid:{}][{}] save data into data base fail!", logIndex, logFlag);
      return false;
    }

    // 第三步：放入最新的account cache
    accountInfoBean.setMobile(mobile);
    accountInfoBean.setIdentify(identify);

    logger.info("[lid:{}][{}] accountInfoBean info:{}", logIndex, logFlag, JSONObject.toJSONString(accountInfoBean));
    if (!saveAccountInfoToCache(logIndex, account, accountInfoBean)) {
      logger.error("[lid:{}][{}] save data into redis fail!", logIndex, logFlag);
      return false;
    }

    // 第四步：清除掉之前的缓存
    if (StringUtils.isNotBlank(oldmobile)) {
      delMobileAccount(logIndex, oldmobile);
    }

    return true;
  }
  
  /**
   * 修改头像
   * 
   * @param logIndex
   * @param account
   * @param avatarId
   * @param thumbnailId
   * @return
   */
  public ResStr modifyAvatar(long logIndex, String account, String avatarId, String thumbnailId) {
    String logFlag = getClassName() + ".modifyAvatar";
    ResStr res = new ResStr(0, null, null);
    
    // 第一步：从db或者redis中获取当前所属的账号信息
    AccountInfoBean accountInfo = getAccountInfoBySysAccount(logIndex, account);
    if (accountInfo == null) {
      logger.error("[lid:{}][{}] Cann't get any information with account:{} !",
        logIndex, logFlag, account);
      res.res = 801;
    } else {
      // 第二步：修改账号Bean
      accountInfo.setAvatarId(avatarId);
      accountInfo.setThumbnailId(thumbnailId);
      
      String accountInfoKey = String.format(keyFormatAccountInfo, account);
      // 删除缓存
      redisClient.del(logIndex, accountInfoKey);
      
      // 第三步：获得Identify Id,并存入到db中
      long identify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
      // A negative id from the generator stops the update before the database write, and
      // FAIL_GET_ID is returned.
      if (identify < 0) {
        logger.error("[lid:{}][{}] Cann't get identify id from id generator!", logIndex, logFlag);
        res.res = RPCReturnValues.INNER_ERROR;
        res.value = "FAIL_GET_ID";
        return res;
      }
  
      if (!dataCenter.getWriteDb().modifyAvatar(logIndex, account, avatarId, thumbnailId, identify)) {
        logger.error("[lid:{}][{}] Save avatar information into data base fail! "
          + "account:{}, avatarId:{}, thumbnailId:{}, identify:{}", logIndex, logFlag, account,
          avatarId, thumbnailId, identify);
        res.res = RPCReturnValues.INNER_ERROR;
        res.value = "FAIL_SAVE_DATA_BASE";
        return res;
      }
      
      // 第四步：修改缓存
      accountInfo.setIdentify(identify);
      
      // 放到缓存中
      redisClient.hmset(logIndex, accountInfoKey, accountInfo.toMap(logIndex));

      if (!saveAccountInfoToCache(logIndex, account, accountInfo)) {
        logger.error("[lid:{}][{}] save data into redis fail!", logIndex, logFlag);
        res.res = RPCReturnValues.INNER_ERROR;
        res.value = "FAIL_SAVE_DATA_BASE";
        return res;
      }
    }
    
    return res;
  }


  /**
   * 获取上线通知消息
   *
   * @param logIndex
   * @param account
   * @return
   */
  public LoginCacheBean getLoginNoticeMsg(long logIndex, String account) {
    String logFlag = getClassName() + ".getLoginNoticeMsg";
    // This reads a plain string key, and the message is left in Redis after it is read. The cardNo
    // overload below reads a hash field and removes it.
    String ret = redisClient.get(logIndex, String.format("uis.msg_login_notice_%s", account));
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = LoginCacheBean.fromJsonStr(logIndex, ret);
      }
    } catch (JSONException e) {
      // A malformed JSON value is logged and null is returned, just as for a missing key. The
      // caller cannot tell the two cases apart.
      logger.error("[lid:{}][{}]获取上线通知出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

  /***
   * 根据cardNo获取上线消息
   *
   * @param logIndex
   * @param account
   * @param cardNo
   * @return
   */
  public LoginCacheBean getLoginNoticeMsg(long logIndex, String account, String cardNo) {
    String logFlag = getClassName() + ".getLoginNoticeMsg";
    // The field is deleted only after it parses. Malformed JSON is left in the hash, so every
    // later call reads it again and logs the same error.
    String ret = redisClient.hget(logIndex, String.format("uis.msg_loginNotice_%s", account), cardNo);


    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = LoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_loginNotice_%s", account), cardNo);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取上线通知出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
      return null;
    }
    return loginCacheBean;
  }





  /**
   * 获取强制退出消息
   *
   * @param logIndex
   * @param account
   * @param clientType
   * @return
   */
  public LoginCacheBean getForceLogoutMsg(long logIndex, String account, int clientType) {
    String logFlag = getClassName() + ".getForceLogoutMsg";
    // The hash field is the client type as a decimal string, for example 2 becomes "2". The
    // message is deleted once it has been read.
    String ret = redisClient.hget(logIndex, String.format("uis.msg_force_logout_%s", account), String.valueOf(clientType));
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        // The value is parsed as an EcssLoginCacheBean but returned as a LoginCacheBean.
        loginCacheBean = EcssLoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_force_logout_%s", account), String.valueOf(clientType));
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取强制退出消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

  /***
   *
   * 根据cardNo获取强制退出消息
   *
   * @param logIndex
   * @param account
   * @param cardNo
   * @return
   */
  public LoginCacheBean getForceLogoutMsg(long logIndex, String account, String cardNo) {
    String logFlag = getClassName() + ".getForceLogoutMsg";
    // The key uses camel case (msg_forceLogout), which is a different hash from the
    // msg_force_logout key used by the client-type overload.
    String ret = redisClient.hget(logIndex, String.format("uis.msg_forceLogout_%s", account), cardNo);
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = EcssLoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_forceLogout_%s", account), cardNo);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取强制退出消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

  /**
   * 获取冻结账号的退出消息
   * @param logIndex
   * @param account
   * @param cardNo
   * @return
   */
  public LoginCacheBean getFreezeLogoutMsg(long logIndex, String account, String cardNo) {
    String logFlag = getClassName() + ".getFreezeLogoutMsg";
    // A read message is used once: the field is removed as soon as it parses.
    String ret = redisClient.hget(logIndex, String.format("uis.msg_freeze_logout_%s", account), cardNo);
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = EcssLoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_freeze_logout_%s", account), cardNo);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取冻结账号退出消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

  /**
   * 获取删除账号的退出消息
   * @param logIndex
   * @param account
   * @param cardNo
   * @return
   */
  public LoginCacheBean getRemoveLogoutMsg(long logIndex, String account, String cardNo) {
    String logFlag = getClassName() + ".getRemoveLogoutMsg";
    // A read message is used once: the field is removed as soon as it parses.
    String ret = redisClient.hget(logIndex, String.format("uis.msg_remove_logout_%s", account), cardNo);
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = EcssLoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_remove_logout_%s", account), cardNo);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取删除账号退出消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }


  /***
   *
   * 根据cardNo获取强制退出消息，不从redis中删除
   *
   * @param logIndex
   * @param account
   * @param cardNo
   * @return
   */
  public LoginCacheBean getForceLogoutMsgFromRedis(long logIndex, String account, String cardNo) {
    String logFlag = getClassName() + ".getForceLogoutMsgFromRedis";
    // This reads the same hash as getForceLogoutMsg(account, cardNo) but leaves the field in
    // place, so later calls return the same message again.
    String ret = redisClient.hget(logIndex, String.format("uis.msg_forceLogout_%s", account), cardNo);
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
         // The value is parsed as a plain LoginCacheBean here, while the deleting variant parses
         // an EcssLoginCacheBean.
         loginCacheBean = LoginCacheBean.fromJsonStr(logIndex, ret);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取强制退出消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

  /**
   * 获取解除设备的消息
   *
   * @param logIndex
   * @param account
   * @param cardNo
   * @return
   */
  public LoginCacheBean getDeviceRelieveMsg(long logIndex, String account, String cardNo) {

    String logFlag = getClassName() + ".getDeviceRelieveMsg";
    // 这里是从hash里取的
    String ret = redisClient.hget(logIndex, String.format("uis.msg_device_relieve_%s", account), cardNo);
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = LoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_device_relieve_%s", account), cardNo);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取解除设备消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

  /**
   * Reads and then removes the device-release message stored for cardNo under the camel-case key.
   * It returns null when the message is missing or malformed.
   */
  public LoginCacheBean getDeviceRelieveMsgNew(long logIndex, String account, String cardNo) {

    String logFlag = getClassName() + ".getDeviceRelieveMsgNew";
    // 这里是从hash里取的
    String ret = redisClient.hget(logIndex, String.format("uis.msg_deviceRelieve_%s", account), cardNo);
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = LoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_deviceRelieve_%s", account), cardNo);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取解除设备消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

  /**
   * Reads and then removes the device-bind message for cardNo. It returns null when the message is
   * missing or malformed.
   */
  public LoginCacheBean getDeviceBindMsg(long logIndex, String account, String cardNo) {

    String logFlag = getClassName() + ".getDeviceBindMsg";
    String ret = redisClient.hget(logIndex, String.format("uis.msg_deviceBind_%s", account), cardNo);
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = LoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_deviceBind_%s", account), cardNo);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取绑定设备消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

  /**
   * Reads and then removes the forced mobile-binding message for cardNo. It returns null when the
   * message is missing or malformed.
   */
  public LoginCacheBean getForceBindMobileMsg(long logIndex, String account, String cardNo) {

    String logFlag = getClassName() + ".getForceBindMobileMsg";
    String ret = redisClient.hget(logIndex, String.format("uis.msg_forceBindMobile_%s", account), cardNo);
    LoginCacheBean loginCacheBean = null;
    try {
      if (StringUtils.isNotBlank(ret)) {
        loginCacheBean = LoginCacheBean.fromJsonStr(logIndex, ret);
        redisClient.hdel(logIndex, String.format("uis.msg_forceBindMobile_%s", account), cardNo);
      }
    } catch (JSONException e) {
      logger.error("[lid:{}][{}]获取强制绑定手机消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
    }
    return loginCacheBean;
  }

    /**
     * Reads the pending modify/logout message for one card of an account and consumes it. The hash
     * field is deleted only after it parses, so a malformed entry stays in Redis and is logged
     * again on every call. Returns null when there is no entry or it cannot be parsed.
     */
    public LoginCacheBean getModifylogoutMsg(long logIndex,String account,String cardNo){
        String logFlag = getClassName() + ".getModifylogoutMsg";
        String ret = redisClient.hget(logIndex,
                String.format("uis.msg_modifyLogout_%s", account),cardNo);
        LoginCacheBean loginCacheBean = null;
        try{
            if(StringUtils.isNotBlank(ret)){
                loginCacheBean = LoginCacheBean.fromJsonStr(logIndex, ret);
                // This deletion makes the message one-shot, so a second call for the same account
                // and card returns null.
                redisClient.hdel(logIndex,
                        String.format("uis.msg_modifyLogout_%s", account),cardNo);
            }
        }catch (JSONException e){
            logger.error("[lid:{}][{}]获取修改密码消息出错,转换json异常,jsonStr:{}.", logIndex, logFlag, ret, e);
        }
        return loginCacheBean;
    }

    /**
     * 判断用户资料是否完善。
     * 1.更新账号信息
     * 2.从数据库拿出该账号信息缓存到redis
     * @return 账号id，缓存失败时为null
     */
    public Long judgeCompleteUser(long logIndex, String account,
                                           JudgeCompleteReq req){
        String logFlag = getClassName() + ".judgeCompleteUser";

        //1.更新账号信息
        long accountId = DataCenter.getInstance().getReadDb().queryAccountId(logIndex, account);
        // The account id is read before this update and passed in, so the update and the extension
        // lookup below use the same id.
        DataCenter.getInstance().getWriteDb().judgeCompleteUser(logIndex, account, req,accountId);
        AccountInfoBean accountInfo = DataCenter.getInstance().getReadDb().getAccountInfo(logIndex,account,1);

        //从账号扩展信息表查询账号信息
        Map<String,Object> map = DataCenter.getInstance().getReadDb().getAccountInfoExtention(logIndex, accountId);
        accountInfo.setFirstLoginTime((Long)map.get("firstLoginTtime"));
        accountInfo.setLastLoginTime((Long)map.get("lastLoginTtime"));
        accountInfo.setLoginFailTimes((Integer)map.get("loginFailTimes"));
        accountInfo.setAccountGetTimes((Integer)map.get("accountGetTimes"));

        // The database update has already happened at this point, so a null return means only the
        // cache is stale.
        if(!saveAccountInfoToCache(logIndex,accountInfo.getAccount(),accountInfo)){
            logger.error("[lid:{}][{}] save account information in redis fail! account:{}, acount Info:{}",
                    logIndex, logFlag, accountInfo.getAccount(), accountInfo);
            return null;
        }
        return  accountId;
    }

    /**
     * 通过对端序列号获取登录记录
     */
    public  List<AccountSnBean> getAccountByThirdPartyDeviceSn(long logIndex,String cardNo,String sn){
        String logFlag = getClassName() + ".getAccountByThirdPartyDeviceSn";
        List<AccountSnBean> accountSnBeans = DataCenter.getInstance().getReadDb().getAccountByThirdPartyDeviceSn(logIndex,cardNo,sn);
        return accountSnBeans;
    }

    /**
     * 通过设备编号获取登录记录
     */
    public  List<AccountSnBean> getAccountByDeviceSn(long logIndex,String cardNo,String sn){
        String logFlag = getClassName() + ".getAccountByDeviceSn";
        List<AccountSnBean> accountSnBeans = DataCenter.getInstance().getReadDb().getAccountByDeviceSn(logIndex,cardNo,sn);
        return accountSnBeans;
    }

    /**
     * 通过账号获取设备记录
     */
    public  List<AccountSnBean> getDeviceInfoByAccount(long logIndex,String account){
        String logFlag = getClassName() + ".getDeviceInfoByAccount";
        List<AccountSnBean> accountSnBeans = DataCenter.getInstance().getReadDb().getDeviceInfoByAccount(logIndex,account);
        return accountSnBeans;
    }

    /**
     * 通过账号获取对端设备记录
     */
    public  List<AccountSnBean> getThirdDeviceInfoByAccount(long logIndex,String account){
        String logFlag = getClassName() + ".getThirdDeviceInfoByAccount";
        List<AccountSnBean> accountSnBeans = DataCenter.getInstance().getReadDb().getThirdDeviceInfoByAccount(logIndex,account);
        return accountSnBeans;
    }

    /**
     * 保存设备及账号与设备的绑定关系，记录设备注册信息并写入缓存。
     * 账号绑定的手机号写入info。
     */
    public boolean judgeCompleteUserAndDevice(long logIndex, String account,String cardNo,String sn,long time,
                                              JudgeCompleteReq req,long accountId,JSONObject info){
        // Side effect: puts the account's bound mobile into the caller's info object under
        // "mobile".
        String logFlag = getClassName() + ".judgeCompleteUserAndDevice";
        // The device and the account-device relation are saved before the register record. If a
        // later step fails they stay saved while the method returns false.
        long deviceId = rmc.getAccountDeviceInfoOperator().saveDevice(logIndex, cardNo, sn, time,rmc);
        //查询手机号绑定信息
        String mobile = DataCenter.getInstance().getReadDb().getMobile(logIndex,accountId);
        info.put("mobile",mobile);
        //保存账号和设备的绑定信息
        rmc.getAccountDeviceInfoOperator().saveAccountDeviceRelation(logIndex, accountId, deviceId, req.getDeviceName(), time, rmc);

        AccountDevice accountDevice = new AccountDevice();
        accountDevice.setAccount(account);
        accountDevice.setCardNo(cardNo);
        accountDevice.setDeviceName(req.getDeviceName());
        accountDevice.setTime(time);

        if (! DataCenter.getInstance().getWriteDb().saveDeviceRegisterRecord(logIndex, account, cardNo, time)) {
            logger.error("[lid:{}][{}] saveDeviceRegisterRecord fail!", logIndex ,logFlag);
            return false;
        }

        // The temporary table rows for the account are cleared only after the register record is
        // saved.
        DataCenter.getInstance().getWriteDb().delTmpTable(logIndex,account);

        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex,logFlag);
            return false;
        }

        // Example: account "u1" with card "c9" gives hash key "uis.ad.u1" with field "c9", and set
        // key "uis.da.c9" with member "u1". SADD keeps the device-to-account set free of
        // duplicates, and HSET replaces an earlier entry for the same card.
        String keyAccount2Device = String.format(keyFormatAccount2Device, account);
        String keyDeviceAccount = String.format(keyFormatDevice2Account, accountDevice.getCardNo());
        pipline.hset(logIndex, keyAccount2Device, accountDevice.getCardNo(), accountDevice.toString());
        pipline.sadd(logIndex, keyDeviceAccount, account);
        // Nothing is sent to Redis until this sync, and its result is not checked, so true means
        // only that the database steps succeeded.
        pipline.syncAndReturnAll(logIndex);
        return true;
    }

    /**
     * Builds the login report envelope with fixed version "1.0", type 100 and subtype 10003. The
     * login time comes from the local clock at build time, not from the request.
     */
    public JSONObject buildReportMessage(long logIndex, String sysAccount, String loginAccount,
                                         LoginCommonReq req, int type, String cardNo, String sn, String ticket) {
        String logFlag = getClassName() + ".buildReportMessage";
        try {
            JSONObject message = new JSONObject();
            message.put("account", sysAccount);
            message.put("loginAccount", loginAccount);
            message.put("accountType", type);
            message.put("clientType", req.getClientType());
            message.put("loginType", req.getLoginType());
            message.put("clientModel", req.getClientModel());
            message.put("osName", req.getOsName());
            message.put("osVersion", req.getOsVersion());
            message.put("clientVersion", req.getClientVersion());
            message.put("resource", req.getResource());
            message.put("pnToken", req.getPnToken());
            message.put("ticket", ticket);
            message.put("cardno", cardNo);
            message.put("sn", sn);
            message.put("logintime", System.currentTimeMillis());

            JSONObject msg = new JSONObject();
            msg.put("version", "1.0");
            msg.put("type", 100);
            msg.put("subtype", 10003);
            msg.put("message", message);

            return msg;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]创建用户登录消息失败", logIndex, logFlag, BasicException.getStackTrace(e));
            JSONObject info = new JSONObject();
            info.put("ERROR", "JSON异常");
            return info;
        }
    }

    /**
     * Same envelope as buildReportMessage, except the system and login accounts are the same value
     * and the account type is always 1.
     */
    public JSONObject buildAccreditLoginReportMessage(long logIndex, String account, AccountLoginReq req, String cardNo, String sn, String ticket) {
        String logFlag = getClassName() + ".buildAccreditLoginReportMessage";
        try {
            JSONObject message = new JSONObject();
            message.put("account", account);
            message.put("loginAccount", account);
            message.put("accountType", 1);
            message.put("clientType", req.getClientType());
            message.put("loginType", req.getLoginType());
            message.put("clientModel", req.getClientModel());
            message.put("osName", req.getOsName());
            message.put("osVersion", req.getOsVersion());
            message.put("clientVersion", req.getClientVersion());
            message.put("resource", req.getResource());
            message.put("pnToken", req.getPnToken());
            message.put("ticket", ticket);

            message.put("cardno", cardNo);
            message.put("sn", sn);
            message.put("logintime", System.currentTimeMillis());

            JSONObject msg = new JSONObject();
            msg.put("version", "1.0");
            msg.put("type", 100);
            msg.put("subtype", 10003);
            msg.put("message", message);

            return msg;
        } catch (Exception e) {
            logger.error("[lid:{}][{}]创建用户登录消息失败", logIndex, logFlag, BasicException.getStackTrace(e));
            JSONObject info = new JSONObject();
            info.put("ERROR", "JSON异常");
            return info;
        }
    }

    /**
     * Copies only the fields meant for the account cache. Throws NullPointerException if the
     * status is null.
     */
    public  AccountCacheBean extractAccountInfo(long logIndex,AccountInfoBean accountInfoBean){
        AccountCacheBean account = new AccountCacheBean();
        account.setAccount(accountInfoBean.getAccount());
        account.setAlias(accountInfoBean.getAlias());
        account.setNickName(accountInfoBean.getNickName());
        account.setNickNamePy(accountInfoBean.getNickNamePy());
        account.setNickNamePinyin(accountInfoBean.getNickNamePinyin());
        account.setMobile(accountInfoBean.getMobile());
        account.setMail(accountInfoBean.getMail());
        account.setStatus(accountInfoBean.getStatus().value);
        account.setFirstLoginTime(accountInfoBean.getFirstLoginTime());
        account.setAvatarId(accountInfoBean.getAvatarId());
        account.setThumbnailId(accountInfoBean.getThumbnailId());
        return  account;
    }
    /**
     * Creates a new local account for a third-party identity. The steps run in order: take a temp
     * account, confirm it, get an identify id, write the database, then write the cache. Each
     * failure returns INNER_ERROR, and an earlier step is not rolled back.
     */
    public ResStr saveThirdAccount(final long logIndex, final String thirdAccount, final String thirdType) {
        String logFlag = getClassName() + ".saveThirdAccount";

        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

        String newAccount = rmc.getAccountGenerator().getNormalTempAccount(logIndex);
        if(StringUtils.isBlank(newAccount)) {
            logger.error("[lid:{}][{}] Cann't get new account! thirdAccount:{}", logIndex, logFlag, thirdAccount);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }

        if(! rmc.getAccountGenerator().confirmNormalTempAccount(logIndex, newAccount)) {
            logger.error("[lid:{}][{}] Confirm temp account fail! temp account: {}", logIndex, logFlag, newAccount);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }

        long accountInfoIdentify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
        if (accountInfoIdentify == UisConstants.ID_ERROR ) {
            logger.error("[lid:{}][{}] Cann't get identify id from id generator!", logIndex,logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }

        long curTime = System.currentTimeMillis();
        AccountInfoBean accountInfo = new AccountInfoBean();
        accountInfo.setAccount(newAccount);
        // Every account created here starts with the same SM3-hashed initial password.
        accountInfo.setPassword(SM3Util.getSM3Str("111111"));
        accountInfo.setAccountGetTimes(0);			//初始密码尝试次数为0
        accountInfo.setStatus(AccountStatus.NORMAL);  //设置账号状态
        accountInfo.setRegisterTime(curTime);			//创建时间 （注册时间）
        accountInfo.setIdentify(accountInfoIdentify);	//设置身份标识
        accountInfo.setLoginFailTimes(0);

        Map<String, Object> params = new HashMap<String, Object>(32);
        params.put("newAccount", newAccount);
        params.put("password", accountInfo.getPassword());
        params.put("nickName", accountInfo.getNickName());
        params.put("nickNamePy", accountInfo.getNickNamePy());
        params.put("nickNamePinyin", accountInfo.getNickNamePinyin());
        params.put("avatarId", accountInfo.getAvatarId());
        params.put("thumbnailId", accountInfo.getThumbnailId());
        params.put("status", AccountStatus.NORMAL.getValue());
        params.put("accountInfoIdentify", accountInfoIdentify);
        params.put("thirdAccount", thirdAccount);
        // The third-party type is lowercased here and in the cache keys, so database rows and
        // Redis keys agree whatever case the caller passes. A null type throws
        // NullPointerException.
        params.put("thirdType", thirdType.toLowerCase());
        params.put("curTime", curTime);

        long nid;
        try {
            nid = accExternDao.saveThirdAccount(params);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened, your thirdAccount:{}, detail:{}", logIndex, logFlag,
                    thirdAccount, BasicException.getStackTrace(e));
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }

        // The DAO signals success with 0. Any other value is treated as a failed write.
        if (0 != nid) {
            logger.error("[lid:{}][{}] saveThirdAccount fail! We cann't a valid write database! nid: {}", logIndex,
                    logFlag, nid);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }

        // 保存用户账号信息缓存
        if (!saveThirdAccountInfoToCache(logIndex, newAccount, accountInfo, thirdAccount, thirdType)) {
            logger.error("[lid:{}][{}] saveThirdAccount fail! We cann't a valid write redis!", logIndex, logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }
        res.setValue(newAccount);
        return res;
    }

    /**
     * Marks the binding between a local account and a third-party account as LOGOUT in the
     * database, then removes its cache entries. Both results must succeed for SUCCESS, and the
     * third-party account is returned as the value.
     */
    public ResStr delThirdAccount(final long logIndex, final String atpAccount, final String thirdAccount,
                                  final String thirdType) {
        String logFlag = getClassName() + ".delThirdAccount";

        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

        long curTime = System.currentTimeMillis();

        Map<String, Object> params = new HashMap<String, Object>(8);
        params.put("atpAccount", atpAccount);
        // The status is set to LOGOUT rather than the row being removed.
        params.put("status", AccountStatus.LOGOUT.getValue());
        params.put("thirdAccount", thirdAccount);
        params.put("thirdType", thirdType.toLowerCase());
        params.put("curTime", curTime);

        long nid;
        try {
            nid = accExternDao.delThirdAccount(params);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened, your thirdAccount:{}, detail:{}", logIndex, logFlag,
                    thirdAccount, BasicException.getStackTrace(e));
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }

        // As in saveThirdAccount, 0 means the database write succeeded.
        if (0 != nid) {
            logger.error("[lid:{}][{}] saveThirdAccount fail! We cann't a valid write database!", logIndex,
                    logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }

        // 删除第三方账号信息缓存
        if (!delThirdAccountInfoToCache(logIndex, atpAccount, thirdAccount, thirdType)) {
            logger.error("[lid:{}][{}] saveThirdAccount fail! We cann't a valid write redis!", logIndex, logFlag);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }

        res.setValue(thirdAccount);
        return res;
    }

    /**
     * Inserts the third-party binding for an authenticated auth-code user. It starts inactive
     * (activeStatus 0) and is stamped with the latest "personChange" sync status of its enterprise
     * code.
     */
    public boolean saveEcssThirdAccount(long logIndex, AuthenticatedAuthCodeBean thirdAccountBean) {
        String logFlag = getClassName() + ".delThirdAccount";

        long curTime = System.currentTimeMillis();

        // 获取最新更新记录
        long localUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(logIndex,
                "personChange", thirdAccountBean.getEcCode());

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("atpAccount", thirdAccountBean.getAccount());
        params.put("thirdParyId", thirdAccountBean.getThirdId());
        params.put("ecCode", thirdAccountBean.getEcCode());
        params.put("thirdType", "ecss");
        params.put("nTime", curTime);
        params.put("activeStatus", 0);
        params.put("lastUpdateStatus", localUpdateStatus);

        try {
            accExternDao.insertThirdAccount(params);
            return true;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened, your thirdAccount:{}, detail:{}", logIndex, logFlag,
                    thirdAccountBean.getAccount(), BasicException.getStackTrace(e));
            return false;
        }
    }

    /**
     * Same insert as saveEcssThirdAccount, with the fields passed in one by one.
     */
    public boolean saveAtpAccountIntoThirdAccountInfo(long logIndex, String ecCode, String atpAccount, Long thirdId) {
        String logFlag = getClassName() + ".saveAtpAccountIntoThirdAccountInfo";

        long curTime = System.currentTimeMillis();

        // 获取最新更新记录
        long localUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(logIndex,
                "personChange", ecCode);

        Map<String, Object> params = new HashMap<String, Object>(7);
        params.put("atpAccount", atpAccount);
        params.put("thirdParyId", thirdId);
        params.put("ecCode", ecCode);
        params.put("thirdType", "ecss");
        params.put("nTime", curTime);
        params.put("activeStatus", 0);
        params.put("lastUpdateStatus", localUpdateStatus);

        try {
            accExternDao.insertThirdAccount(params);
            return true;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened, your thirdAccount:{}, detail:{}", logIndex, logFlag,
                    atpAccount, BasicException.getStackTrace(e));
            return false;
        }
    }

    /**
     * Writes two cache entries for a third-party account. The first is the account info hash, for
     * example type "abc" and account "u1" give "uis.ai.abc.u1". The second is a string key mapping
     * the third-party id to the local account, for example "uis.third_account.abc.t7" holds "u1".
     */
    private boolean saveThirdAccountInfoToCache(long logIndex, String account, AccountInfoBean accountInfo,
                                                String thirdAccount, String thirdType) {
        String logFlag = getClassName() + ".saveThirdAccountInfoToCache";

        String redisThirdAccountInfoKey = String.format(getKeyFormatThirdAccountAccountInfo,
                thirdType.toLowerCase(), account);
        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null) {
            logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex,logFlag);
            return false;
        }

        try {
            logger.info("[lid:{}][{}]  accountInfo : {}",logIndex,logFlag,accountInfo);
            // Deleting the key before HMSET keeps fields of an earlier version from surviving in
            // the hash.
            pipline.del(logIndex, redisThirdAccountInfoKey);
            pipline.hmset(logIndex, redisThirdAccountInfoKey, accountInfo.toMap(logIndex));

            // 保存第三方账号到atp账号的缓存
            String thirdAccountRedisKey = String.format(keyFormatThirdAccount, thirdType.toLowerCase(), thirdAccount);
            pipline.set(logIndex, thirdAccountRedisKey, account);

            pipline.syncAndReturnAll(logIndex);
            return true;
        } catch (Exception ex) {
            // Flushes whatever commands were already queued before failing, so a partial write can
            // reach Redis even though false is returned.
            pipline.syncAndReturnAll(logIndex);
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(ex));
            return false;
        }
    }
    
    /**
     * 根据第三方账号同步
     * @param logIndex 日志id
     * @param thirdType 第三方标识
     * @param thirdAccount 第三方账号
     * @return
     */
    public String getAccountByThirdAccount(long logIndex ,String thirdType, String thirdAccount) {
        String logFlag = getClassName() + ".getAccountByThirdAccount";

        try {
            // The third-party type is lower-cased so that keys written here and removed in
            // delThirdAccountInfoToCache line up regardless of caller casing.
            String thirdAccountRedisKey = String.format(keyFormatThirdAccount, thirdType.toLowerCase(), thirdAccount);
            String account = redisClient.get(logIndex, thirdAccountRedisKey);
            // A cached non-blank account short-circuits the database; blank or missing values fall
            // through to the read database.
            if(!StringUtils.isBlank(account) ) {
                return account;
            }
            DbReader dbReader = dataCenter.getReadDb();
            if (dbReader != null )    {
                account = dbReader.queryAccountByThirdAccount(logIndex,thirdType, thirdAccount);
                // Only non-blank results are cached, so a missing mapping is looked up in the
                // database again on every call.
                if(!StringUtils.isBlank(account)) {
                    redisClient.set(logIndex, thirdAccountRedisKey, account);
                }
                return account;
            }
            else {
                logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
                return null;
            }
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
        }

        // Reached only after an exception; callers cannot tell a failure from an unmapped
        // third-party account.
        return null;
    }
    /**
     * 
     * <p>Discription:[根据第三方标示，获取Account列表信息，key为thirdId，value为account]</p>
     * @param logIndex
     * @param thirdIds
     * @return
     */
    public Map<String, String> getAccountsByThirdIds(long logIndex, List<String> thirdIds) {
        String logFlag = getClassName() + ".getAccountsByThirdIds";
        Map<String, String> res = new HashMap<String,String>(16);

        try {
            
            // Null or empty input returns an empty map, while an exception returns null, so
            // callers must handle both.
            if (null == thirdIds || thirdIds.size() == 0) {
                return res;
            }

            DbReader dbReader = dataCenter.getReadDb();
            // No null check on the reader here, so an unavailable database surfaces as an
            // exception and a null result.
            res = dbReader.queryAccountsByThirdPartyIds(logIndex, thirdIds);
            return  res;

        } catch (Exception e) {
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag,
                    BasicException.getStackTrace(e));
        }

        return null;
    }
    /**
     * 根据第三方账号名称获取易企签账号名称
     * @param logIndex
     * @param thirdType
     * @param account
     * @return
     */
    public String queryEcssAccountByAccount(long logIndex, String thirdType,
            String account) {
        String logFlag = getClassName() + ".queryEcssAccountByAccount";
        try {
            return dataCenter.getReadDb().queryEcssAccountByAccount(logIndex, thirdType, account);
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        }
        return null;
    }
    
    /**
     * 从cache中删除第三方关联账户信息,如果有回滚的必要,需要调用生成关联账户cache的代码
     * @param logIndex
     * @param account
     * @param thirdAccount
     * @param thirdAlias
     * @return
     */
    private boolean delThirdAccountInfoToCache(long logIndex, String account, String thirdAccount, String thirdAlias) {
        String logFlag = getClassName() + ".delThirdAccountInfoToCache";
        // The third-party alias is lower-cased to match the key layout used when the entries were
        // written.
        String redisThirdAccountInfoKey = String.format(getKeyFormatThirdAccountAccountInfo, thirdAlias.toLowerCase(), account);
        RedisPipline pipline = redisClient.getPipline(logIndex);
        if (pipline == null)    {
            logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
            return false;
        }

        try {
            //删除缓存信息, 默认返回值忽略
            pipline.del(logIndex, redisThirdAccountInfoKey);
            String thirdAccountRedisKey = String.format(keyFormatThirdAccount, thirdAlias.toLowerCase(), thirdAccount);
            pipline.del(logIndex, thirdAccountRedisKey);

            // 一并清理pn_token缓存
            String pnRedisKey = String.format("uis.pn.%s", account);
            pipline.del(logIndex, pnRedisKey);
            // All deletes travel in one pipeline flush; nothing is sent until this call.
            pipline.syncAndReturnAll(logIndex);
            return true;
        } catch (Exception e) {
            // Flushing in the failure path keeps the pipeline from holding queued commands after
            // an error.
            pipline.syncAndReturnAll(logIndex);   //忽略回调结果，强行异步执行结束
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
            return false;
        }
    }
    
    public boolean savePntoken(long logIndex, String account, String clientType, String pnToken) {
        String logFlag = getClassName() + ".savePntoken";

        // The pipeline is taken before the status check, so the catch block can flush it; if it is
        // null that flush throws a NullPointerException out of the handler.
        RedisPipline pipline = redisClient.getPipline(logIndex);
     
        String redisKey = String.format("uis.pn.%s", account);
        try {
            
            //查询账号状态,从数据库确定
            long nid = accExternDao.queryAccountStatus(account);
            // -2 from the status query and the LOGOUT status both refuse the save, so tokens are
            // never stored for logged-out accounts.
            if (-2 == nid || AccountStatus.LOGOUT.getValue() == nid) {
                logger.error("[lid:{}][{}] queryAccountStatus fail! status : {}", logIndex, logFlag, nid);
                return false;
            }
         
            if (pipline == null) {
                logger.error("[lid:{}][{}]  Cann't get pipline from RedisClient!", logIndex, logFlag);
                return false;
            } 
            // hset uis.pn.{account} {clientType} {pnToken}
            pipline.hset(logIndex, redisKey, clientType, pnToken);
            pipline.syncAndReturnAll(logIndex);
            return true;
           
        } catch (Exception e) {
            pipline.syncAndReturnAll(logIndex);   //忽略回调结果，强行异步执行结束
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        }

        return false;
    }
    
    public  boolean delDeviceAccountCache(long logIndex, String cardNo, List<String> accounts) {
        String logFlag = getClassName() + ".delDeviceAccountCache";
        RedisPipline pipline = redisClient.getPipline(logIndex);
        String redisKey = String.format(keyFormatDevice2Account, cardNo);
        String redisAccountDeviceKey = null;
        String redisAccountCertKey = null;
        
        try {
            if (pipline == null)    {
                logger.error("[lid:{}][{}] Cann't get pipline from RedisClient!", logIndex, logFlag);
                return false;
            }
            //设备：账号
            pipline.del(logIndex, redisKey);
            for (String account : accounts) {
                //账号：设备
                redisAccountDeviceKey =  String.format(keyFormatAccount2Device, account);
                //账号：证书
                redisAccountCertKey = String.format(keyFormatAccount2Cert, account);
                
                pipline.del(logIndex, redisAccountDeviceKey);
                pipline.del(logIndex, redisAccountCertKey);
            }
            
            pipline.syncAndReturnAll(logIndex);
            return true;

        } catch (Exception e) {
            pipline.syncAndReturnAll(logIndex); //忽略回调结果，强行异步执行结束
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
            return false;
        }
    }
    
    //删除注册限制cache
    public boolean delRegisterCache(long logIndex,String cardNo) {
        String logFlag = getClassName() + ".delRegisterCache";
        RedisPipline pipline = redisClient.getPipline(logIndex);
        
      
        // The keys embed the current year, month and day, so only today's counters are cleared;
        // counters for other periods stay.
        String redisYearKey = String.format(KEY_PREFIX_REG_TIMES_YEAR, DateTimeUtil.getCurYear(), cardNo);
        String redisMonthKey = String.format(KEY_PREFIX_REG_TIMES_MONTH, DateTimeUtil.getCurMonth(), cardNo);
        String redisDayKey = String.format(KEY_PREFIX_REG_TIMES_DAY, DateTimeUtil.getCurDay(), cardNo);
        try {
            if (pipline == null)    {
                logger.error("[lid:{}][{}]Cann't get pipline from RedisClient!", logIndex, logFlag);
                return false;
            }
            //年、月、日注册次数
            pipline.del(logIndex, redisYearKey);
            pipline.del(logIndex, redisMonthKey);
            pipline.del(logIndex, redisDayKey);
 
            pipline.syncAndReturnAll(logIndex);
            return true;

        } catch (Exception e) {
            pipline.syncAndReturnAll(logIndex); 
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
            return false;
        }
    }
    
    //删除deviceInfo cache
    public boolean delDeviceCache(long logIndex,String cardNo) {
        String logFlag = getClassName() + ".delDeviceCache";
        RedisPipline pipline = redisClient.getPipline(logIndex);
        String redisKey = String.format(keyFormatDeviceInfo, cardNo);
        try {
            if (pipline == null)    {
                logger.error("[lid:{}][{}]Cann't get pipline from RedisClient!", logIndex, logFlag);
                return false;
            }
            //设备信息
            pipline.del(logIndex, redisKey);
 
            pipline.syncAndReturnAll(logIndex);
            return true;

        } catch (Exception e) {
            pipline.syncAndReturnAll(logIndex); 
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
            return false;
        }
    }

    public Map<String, String> getPntoken(long logIndex, String account) {
        String logFlag = getClassName() + ".getPntoken";

        String redisKey = String.format("uis.pn.%s", account);
        Map<String, String> result = null;
        try {
            result = redisClient.hgetAll(logIndex, redisKey);
            // An empty or missing hash is logged as a warning but still returned as it came back,
            // while an exception returns null.
            if (!MapUtils.isEmpty(result)) {
                return result;
            }
            logger.warn("[lid:{}][{}] getPntoken fail!", logIndex, logFlag);
            return result;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] Exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        }   

        return null;
    }
    
    /**
     * 移除该手机号
     * @param logIndex
     * @param mobile
     */
    public void delMobileAccount(long logIndex, String mobile) {
        String redisKey = String.format(keyFormatMobileAccount, mobile);
        redisClient.del(logIndex, redisKey);
    }
    /**
     * 根据容超账号，查询主账号是否存在
     * @param logIndex
     * @param customizeAccount
     * @return
     */
    public boolean isCustomizeAccountExist(long logIndex, String customizeAccount) {
        String alias = DataCenter.getInstance().getReadDb().isAliasExist(logIndex, customizeAccount);
        if(StringUtils.isBlank(alias)){
            return false;
        }
        // Existence requires the stored alias to equal the given one ignoring case; a blank result
        // means no such alias.
        return alias.equalsIgnoreCase(customizeAccount);
    }
    public Long getIncrementCount(long logIndex, long lastUpdateId) {
        // Zero is taken as "no previous sync", so the whole sorted set is counted with zcard
        // instead of a score range.
        if (lastUpdateId == 0) {
            return redisClient.zcard(logIndex,"acc_score");
        }
        // Counts members whose score is at least lastUpdateId, so the boundary member is included
        // here but excluded by getIncrementSet's exclusive "(" lower bound; for lastUpdateId 100 a
        // member scored exactly 100 is counted yet never returned.
        return redisClient.zcount(logIndex,"acc_score", lastUpdateId + "" , "+inf");
    }


    public Set<Tuple> getIncrementSet(long logIndex, long lastUpdateId, int size) {
        // The "(" prefix makes the lower bound exclusive, so only members scored above
        // lastUpdateId are returned, starting at offset 0 and capped at size entries.
        return redisClient.zrangeByScoreWithScores(logIndex,"acc_score", "(" + lastUpdateId,  "+inf" , 0, size);
    }

    public void saveAccountIdentify(long logIndex, String account, long identify) {
        // Members are prefixed with "account_", so readers of acc_score must strip that prefix to
        // recover the account.
        String member = String.format("account_%s", account);
        // The identify is stored as the sorted-set score, a double, so values above 2^53 lose
        // precision and neighbouring ids can collide in ordering.
        redisClient.zaddOrUpdate(logIndex, "acc_score", member, new BigDecimal(identify).doubleValue());
    }
    
    /**
     * 根据account判断账号是否存在
     * 
     * @param logIndex
     * @param account
     * @return
     */
    public boolean checkAccountExist(long logIndex, String account) {
        String logFlag = getClassName() + ".checkAccountExist";
        // A cache miss falls back to the read database with the value 1, and a found record
        // refills the cache so later checks stay in Redis.
        boolean result = redisClient.exists(logIndex, String.format(keyFormatAccountInfo, account));
        if (!result) {
            DbReader dbReader = dataCenter.getReadDb();
            if (dbReader == null) {
                logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
                // With no read database the account is reported as absent rather than raising an
                // error.
                return false;
            }
            AccountInfoBean accountInfo = dbReader.getAccountInfo(logIndex, account, 1);
            if (accountInfo == null) {
                return false;
            }
            saveAccountInfoToCache(logIndex, account, accountInfo);
            result = true;
        }

        return result;
    }
    
    public void saveDeviceRelieveMsg(long logIndex, LoginCacheBean bean) {
        try {
            // This writer uses the "msg_device_relieve" key with the bean's card number as the
            // field, while the overload below uses "msg_deviceRelieve" with an explicit card
            // number; the two hashes are separate.
            redisClient.hset(logIndex, String.format("uis.msg_device_relieve_%s", bean.getAccount()),
                    bean.getCardNo(), bean.toJsonString());
        } catch (JSONException e) {
            // Serialising again for the log can throw the same JSONException, hence the nested
            // fallback that logs without the bean.
            try {
                logger.error(String.format("保存解除设备缓存消息时异常, 被解除设备信息：%s", bean.toJsonString()), e);
            } catch (JSONException e1) {
                logger.error("保存解除设备缓存消息时异常", e);
            }
        }
    }

    /**
     * 针对设备解除绑定的情况，按设备存入hash存储结构
     * @param logIndex
     * @param bean
     * @param cardNo: 被解除的设备标识
     */
    public void saveDeviceRelieveMsg(long logIndex, LoginCacheBean bean, String cardNo) {
        try {
            redisClient.hset(logIndex, String.format("uis.msg_deviceRelieve_%s", bean.getAccount()),
                    cardNo, bean.toJsonString());
        } catch (JSONException e) {
            try {
                logger.error(String.format("保存解除设备缓存消息时异常, 被解除设备信息：%s", bean.toJsonString()), e);
            } catch (JSONException e1) {
                logger.error("保存解除设备缓存消息时异常", e);
            }
        }
    }
    
    public void saveLoginNoticeMsg(long logIndex, LoginCacheBean bean) {
        // A plain string value, so each new notice overwrites the previous one for the account;
        // the per-device overload keeps one field per card number.
        redisClient.set(logIndex, String.format("uis.msg_login_notice_%s", bean.getAccount()),
                bean.toJsonString());
    }
    
    public void saveLoginNoticeMsg(long logIndex, LoginCacheBean bean, String cardNo) {
        redisClient.hset(logIndex, String.format("uis.msg_loginNotice_%s", bean.getAccount()),
                cardNo, bean.toJsonString());
    }
    
    // 保存强制下线消息
    public void saveForceLogoutMsg(long lonIndex, LoginCacheBean bean) {
        // Keyed by client type rather than device, so one message is kept per client type; the
        // per-device variant uses a different key.
        redisClient.hset(lonIndex, String.format("uis.msg_force_logout_%s", bean.getAccount()),
                String.valueOf(bean.getClientType()) , bean.toJsonString());
    }
    
    // 保存修改密码下线消息
    public void saveModifyPasswdLogoutMsg(long lonIndex, LoginCacheBean bean, String cardNo) {
        redisClient.hset(lonIndex, String.format("uis.msg_modifyLogout_%s", bean.getAccount()),
                cardNo , bean.toJsonString());
    }
    
    // 保存冻结下线消息
    public void saveFreezeLogoutMsg(long lonIndex, LoginCacheBean bean, String cardNo) {
        redisClient.hset(lonIndex, String.format("uis.msg_freeze_logout_%s", bean.getAccount()),
                cardNo, bean.toJsonString());
    }
    
    // 保存解除设备登录清除消息
    public void saveRemoveLogoutMsg(long lonIndex, String account, LoginCacheBean bean,
            String cardNo) {
        redisClient.hset(lonIndex, String.format("uis.msg_remove_logout_%s", account), cardNo,
                bean.toJsonString());
    }
    
    // 保存强制下线消息（按设备）
    public void saveForceLogoutMsg(long lonIndex, LoginCacheBean bean, String cardNo) {
        redisClient.hset(lonIndex, String.format("uis.msg_forceLogout_%s", bean.getAccount()),
                cardNo, bean.toJsonString());
    }


    public void delForceLogoutMsg(long lonIndex, String account, String cardNo) {
        redisClient.hdel(lonIndex, String.format("uis.msg_forceLogout_%s", account), cardNo);
    }
    
    // 保存设备绑定消息
    public void saveBindDeviceMsg(long lonIndex, LoginCacheBean bean, String cardNo) {
        redisClient.hset(lonIndex, String.format("uis.msg_deviceBind_%s", bean.getAccount()),
                cardNo, bean.toJsonString());
    }
    
    // 保存强制绑定手机号消息
    public void saveForceBindMobileMsg(long lonIndex, String account, String cardNo,
            LoginCacheBean bean) {
        redisClient.hset(lonIndex, String.format("uis.msg_forceBindMobile_%s", account), cardNo,
                bean.toJsonString());
    }
    
    public void saveModifyLogoutMsg(long lonIndex, String account, String cardNo,
            LoginCacheBean bean) {
        // Writes the same hash as saveModifyPasswdLogoutMsg, so both and delModifyLogoutMsg act on
        // one set of fields.
        redisClient.hset(lonIndex, String.format("uis.msg_modifyLogout_%s", account), cardNo,
                bean.toJsonString());
    }
    
    // 删除修改信息清除消息
    public void delModifyLogoutMsg(long lonIndex, String account, String cardNo) {
        redisClient.hdel(lonIndex, String.format("uis.msg_modifyLogout_%s", account), cardNo);
    }

    /**
     * 修改设备名称
     * 
     * @param logIndex
     * @param cardNo
     * @param sn
     * @param deviceName
     */
    public boolean updateDeviceInfo(long logIndex, String cardNo, String sn, String deviceName) {
        String logFlag = getClassName() + ".updateDeviceInfo";
        DbWriter dbWriter = dataCenter.getWriteDb();
        if (dbWriter == null) {
            logger.error("[lid:{}][{}] updateDeviceInfo in database! We cann't a valid write database!", logIndex,
                    logFlag);
            return false;
        }

        return dbWriter.modifyThirdPartyDeviceName(logIndex, cardNo, sn, deviceName);
    }
    /**
     * 修改账号状态
     * @param logIndex
     * @param account
     * @param status
     * @return boolean
     * */
    public boolean updateAccountStatus(long logIndex, String account, int status) {
        String logFlag = getClassName() + ".updateAccountStatus";
        DbWriter dbWriter = dataCenter.getWriteDb();
        if (dbWriter == null) {
            logger.error("[lid:{}][{}] updateAccountStatus in database! We cann't a valid write database!", logIndex,
                    logFlag);
            return false;
        }
        boolean flag = dbWriter.updateAccoutStatus(logIndex, account, status);
        // The account cache is dropped only after a successful database write, so the next read
        // reloads the new status.
        if(flag){
         // 删除账号缓存cache
            redisClient.del(logIndex, String.format(keyFormatAccountInfo, account));
        }
        return flag;
    }
    
    // 账号搜索设置
    public Map<String, String> getSearchSetting(long logIndex, String account) {
        return redisClient.hgetAll(logIndex, String.format("uis.search.%s", account));
    }

    /**
     * @param logIndex
     * @param account
     * @param type
     *            1是E账号,2是手机,3是姓名
     * @param status
     *            1是可搜索,0是否则
     * @return
     */
    public boolean updateSearchSetting(long logIndex, String account, String type, String status) {
        return redisClient.hset(logIndex, String.format("uis.search.%s", account), type, status);
    }

    /**
     * 检查搜索设置
     * @param logIndex
     * @param condition
     * @return
     */
	public boolean checkSearchSetting(long logIndex, String condition) {
		// 搜索条件为系统账号的搜索设置信息
		if (rmc.getCommonUtils().isSystemAccount(condition)) {
			String redisKey = String.format("uis.search.%s", condition);
			// The hash field "1" holds the setting for account-style lookups and "2" the mobile
			// one; only an explicit "0" counts as a match, so a missing field or key yields false.
			return "0".equals(redisClient.hget(logIndex, redisKey, "1"));
		} else if (rmc.getCommonUtils().isValidMobile(condition)) {
			// 手机
			String account = this.getAccountByMobile(logIndex, condition);
			String redisKey = String.format("uis.search.%s", account);
			return "0".equals(redisClient.hget(logIndex, redisKey, "2"));
		} else if (rmc.getCommonUtils().isCustomizeAccount(condition)) {
			// 容超账号
			String account = this.getAccountByAlias(logIndex, condition);
			String redisKey = String.format("uis.search.%s", account);
			return "0".equals(redisClient.hget(logIndex, redisKey, "1"));
		}
		// A condition matching none of the three forms never passes the check.
		return false;
	}
	/**
	 * 查询易企签水印状态
	 * @param logIndex
	 * @param account
	 * @return
	 */
	public String queryWatermarkSwitch(long logIndex, String account){
		// Returns null both when not working and on a blank account, before touching the database.
		if(!isWorking || StringUtils.isBlank(account)){
			return null;
		}
        String logFlag = getClassName() + ".getAccountInfoBySysAccount";
        DbReader dbReader = dataCenter.getReadDb();
        if (dbReader == null) {
            logger.error("[lid:{}][{}] Cann't get DBreader!", logIndex, logFlag);
            return null;
        }
        String  ecCode = dbReader.queryEcCodeByAccount(logIndex, "ecss", account);
        // Without an enterprise code there is no watermark setting to look up, so null is
        // returned.
        if(null==ecCode){
        	return null;
        }
        String switchValue = dbReader.queryWatermarkSwitchByEccode(logIndex, ecCode);
        return switchValue;
	}


}
