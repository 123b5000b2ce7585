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
    private int MAX_ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES;
    //校验失败次数上限
    private int MAX_CHECK_FRIEND_MOBILE_FAIL_TIMES;

    private IAccExtOperation accExternDao = null;
    private boolean isWorking = false;

    private static String KEY_PREFIX_REG_TIMES_YEAR = "uis.reg_times_year_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_MONTH = "uis.reg_times_month_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_DAY = "uis.reg_times_day_%s_%s";

    // 帐号信息
    private String keyFormatAccountInfo = "uis.ai.%s";
    //第三方帐号信息
    private String getKeyFormatThirdAccountAccountInfo = "uis.ai.%s.%s";
    // 设备信息
    private String keyFormatDeviceInfo = "uis.di.%s";
    // 帐号对设备
    private String keyFormatAccount2Device = "uis.ad.%s";
    // 帐号对证书
    private String keyFormatAccount2Cert = "uis.ac.%s";
    // 设备对帐号
    private String keyFormatDevice2Account = "uis.da.%s";
    // 手机号对帐号
    private String keyFormatMobileAccount = "uis.mobile_account.%s";
    // 昵称对帐号
    private String keyFormatAliasAccount = "uis.alias_account.%s";
    // 第三方帐号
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


}
