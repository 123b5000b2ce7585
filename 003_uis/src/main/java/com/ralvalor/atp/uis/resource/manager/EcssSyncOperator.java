/*
 * Pulls enterprise and person changes from a remote enterprise-line HTTP service into the local
 * database and Redis caches, and answers lookups about the users synced this way. init must run
 * first. It loads every URL, secret and limit from Config, records the enterprise codes to sync,
 * sets isWorking and, when the switch is 1, schedules AsyncEcssJob; until then personInfoSync,
 * ecSync and reportAppStatus return false. ecSync pages enterprise changes through execute and,
 * for enterprises whose syncStatus is "1", calls personInfoSync, which pages that enterprise's
 * person changes and creates, relinks or removes accounts, devices, mobiles, caches and login
 * tickets. The Redis keys built from keyFormatEcssUser and keyFormatAuthorUser cache SN-to-account
 * lookups that the update and delete paths clear, and getLock/releaseLock guard the Redis lock key
 * "uis.personsync.lock".
 */
package com.ralvalor.atp.uis.resource.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.aync.job.AsyncEcssJob;
import com.ralvalor.atp.uis.basic.pojo.AccountEcssBean;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.basic.pojo.EcssLoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.req.pojo.RegisterReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.DbReader;
import com.ralvalor.atp.uis.resource.datacenter.DbWriter;
import com.ralvalor.atp.uis.utils.HttpUtils;
import com.ralvalor.atp.uis.utils.ResponseWrap;
import com.ralvalor.atp.uis.utils.SM3Digest;
import com.ralvalor.atp.uis.utils.SignatrueUtil;
import com.ralvalor.safecenter.uas.token.bean.PayloadInfo;
import com.ralvalor.thrift.datatype.ResStr;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 企业专线特殊处理类
 **/
public class EcssSyncOperator {

    private static Logger logger = LoggerFactory.getLogger(EcssSyncOperator.class);
    /**
     * Shared random source, read only by generateInitialPassword to make the random password of
     * each account created during person sync.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Stays false until init has passed every config check; personInfoSync, ecSync and
     * reportAppStatus return false while it is false.
     */
    private boolean isWorking = false;
    /**
     * Empty array used only as a monitor. Each person record in personInfoSync is reconciled while
     * holding it, so two threads in this instance cannot interleave the "look up linked account,
     * then write" steps for the same records. It is local to this object and does not coordinate
     * other processes.
     */
    private byte[] personSyncLock = new byte[0];
    /**
     * Monitor for ecSync records. personInfoSync is called while this lock is held, so the shown
     * code always takes ecSyncLock before personSyncLock and never the reverse.
     */
    private byte[] ecSyncLock = new byte[0];
    // 是否开启企业专线同步数据
    private int ecssSyncSwitch;
    // 同步企业信息
    private String ecssEcSyncUrl;
    // 同步人员信息
    private String ecssPersonSyncUrl;
    // 查询人员信息url
    private String ecssPersonInfoByMobileUrl;
    // 查询人员信息url
    private String ecssPersonInfoByUserIdUrl;
    //上报企业状态url
    private String reportAppStatusUrl;
    // 每次同步数据条数
    private int ecssSyncBatch;
    // 所有企业信息
    private List<String> ecssEcCodes;
    // 同步任务执行时间频率
    private int ecssSyncInterval;
    // 请求企业专线接口时携带的appId
    private String ecssGrantAppid;
    /**
     * Format string that getTokenByAccreditCode fills with grant type, accredit code, app id,
     * secret and current millis, in that order.
     */
    private String uasGrantUrl;
    private String uasGrantType;
    private String uasGrantAppid;
    private String uasGrantSecret;
    /**
     * Expiry passed to Redis setex for the cached SN-to-account entries; init rejects values of
     * zero or below.
     */
    private int expierAccountInfo;
    /**
     * init requires this to be positive.
     */
    private int expireDeviceINfo;
    /**
     * forceLogout compares this with "2", ignoring case; when it matches, extra per-card messages
     * and per-user pushes are sent next to the token-based pushes.
     */
    private String PN_VERSION;
    // 企业专线同步设备IMEI密钥
    private String syncDeviceImeiSecret;
    // 同步设备IMEI地址
    private String syncDeviceImeiUrl;

    /**
     * Push message name sent by forceLogout to sessions whose card number was removed.
     */
    private String PN_MSG_FORCE_LOGOUT;
    /**
     * Push message name sent by deleteAccountTickectLogout to every listed account on client types
     * 1 and 2.
     */
    private String PN_MSG_REMOVE_LOGOUT;
    /**
     * Push message name sent by forceLogout to the sessions that are not logged out, so they get a
     * notice instead.
     */
    private String PN_MSG_LOGIN_NOTICE;
    /**
     * Topic passed with every push this class sends.
     */
    private String PN_TOPIC_FRAME;

    /**
     * Lets this URL be set outside init; a later init call replaces it with the config value.
     */
    public void setEcssPersonInfoByUserIdUrl(String ecssPersonInfoByUserIdUrl) {
        this.ecssPersonInfoByUserIdUrl = ecssPersonInfoByUserIdUrl;
    }

    /**
     * Lets this app id be set outside init; init replaces it, and every request built here sends
     * it as the "appId" header.
     */
    public void setEcssGrantAppid(String ecssGrantAppid) {
        this.ecssGrantAppid = ecssGrantAppid;
    }

    /**
     * Redis key pattern for the SN-to-account cache; for sn "A1" the key is "uis.ecss.user.A1".
     * getAccountBySN fills it and delEcssUserCache removes it.
     */
    private String keyFormatEcssUser = "uis.ecss.user.%s";
    /**
     * Same pattern for the authorized-login lookup, filled by getAuthorAccountBySN and also
     * removed by delEcssUserCache.
     */
    private String keyFormatAuthorUser = "uis.author.user.%s";

    /**
     * Set only by init. Until init succeeds it is null, so methods that use it without checking
     * isWorking, such as checkIsEcssUser or updateAppChangeSwitch, need init to have run.
     */
    private ResourceManageCenter rmc = null;

    /**
     * Prefix of every logFlag this class builds, so all of its log lines carry this value.
     */
    public String getClassName() {
        return "PersonOperator";
    }


    /**
     * Reads the settings in a fixed order and stops at the first blank string or non-positive
     * number, logging that key and returning false with isWorking still false, which keeps the
     * operator disabled. After all checks pass it loads the enterprise codes to sync, keeps rmc,
     * enables the operator and only then reads ecss.sync.switch, so a scheduled job never finds
     * the operator disabled.
     */
    public boolean init(long logIndex, ResourceManageCenter rmc, Config cfg) {
        String logFlag = getClassName() + ".init";
        // 获取同步企业信息url
        ecssEcSyncUrl = cfg.getString("ecss.ec.sync.url");
        // isBlank counts null, the empty string and whitespace-only text as missing, so each of
        // these fails init.
        if (StringUtils.isBlank(ecssEcSyncUrl)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "ecss.ec.sync.url");
            return false;
        }

        ecssPersonSyncUrl = cfg.getString("ecss.person.sync.url");
        if (StringUtils.isBlank(ecssPersonSyncUrl)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "ecss.person.sync.url");
            return false;
        }

        ecssPersonInfoByMobileUrl = cfg.getString("ecss.personInfo.byMobile.url");
        if (StringUtils.isBlank(ecssPersonInfoByMobileUrl)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "ecss.personInfo.byMobile.url");
            return false;
        }

        ecssPersonInfoByUserIdUrl = cfg.getString("ecss.personInfo.byUserId.url");
        if (StringUtils.isBlank(ecssPersonInfoByUserIdUrl)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "ecss.personInfo.byUserId.url");
            return false;
        }

        reportAppStatusUrl = cfg.getString("ecss.app.status.url");
        if (StringUtils.isBlank(reportAppStatusUrl)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "ecss.app.status.url");
            return false;
        }

        // The batch size is also the threshold in execute: a page shorter than this ends paging,
        // so it must be positive.
        ecssSyncBatch = cfg.getInt("ecss.sync.batch");
        if (ecssSyncBatch <= 0) {
            logger.error("[lid:{}][{}] configue data error! {} = {}",
                    logIndex, logFlag, "ecss.sync.batch", ecssSyncBatch);
            return false;
        }

        // Passed to AsyncEcssJob.schedule as the run interval; zero or negative is rejected here.
        ecssSyncInterval = cfg.getInt("ecss.sync.interval");
        if (ecssSyncInterval <= 0) {
            logger.error("[lid:{}][{}] configue data error! {} = {}",
                    logIndex, logFlag, "ecss.sync.interval", ecssSyncInterval);
            return false;
        }

        ecssGrantAppid = cfg.getString("ecss.grant.appid");
        if (StringUtils.isBlank(ecssGrantAppid)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "ecss.grant.appid");
            return false;
        }

        uasGrantUrl = cfg.getString("uas.grant.url");
        if (StringUtils.isBlank(uasGrantUrl)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "uas.grant.url");
            return false;
        }

        uasGrantType = cfg.getString("uas.grant.type");
        if (StringUtils.isBlank(uasGrantType)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "uas.grant.type");
            return false;
        }

        uasGrantAppid = cfg.getString("uas.grant.appid");
        if (StringUtils.isBlank(uasGrantAppid)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "uas.grant.appid");
            return false;
        }

        uasGrantSecret = cfg.getString("uas.grant.secret");
        if (StringUtils.isBlank(uasGrantSecret)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "uas.grant.secret");
            return false;
        }

        this.expierAccountInfo = cfg.getInt("redis.expire.accountinfo");
        if (this.expierAccountInfo <= 0) {
            logger.error("[lid:{}][{}] configue data error! {} = {}!",
                    logIndex, logFlag, "redis.expire.accountinfo", expierAccountInfo);
            return false;
        }

        this.expireDeviceINfo = cfg.getInt("redis.expire.deviceinfo");
        if (this.expireDeviceINfo <= 0) {
            logger.error("[lid:{}][{}] configue data error! {} = {}!",
                    logIndex, logFlag, "redis.expire.deviceinfo", expireDeviceINfo);
            return false;
        }

        PN_VERSION = cfg.getString("pm.server.new");
        if (StringUtils.isBlank(PN_VERSION)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}",
                    logIndex, logFlag, "pm.server.new", PN_VERSION);
            return false;
        }

        syncDeviceImeiSecret = cfg.getString("sync.deviceimei.secret");
        if (StringUtils.isBlank(syncDeviceImeiSecret)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "sync.deviceimei.secret");
            return false;
        }
        syncDeviceImeiUrl = cfg.getString("sync.deviceimei.url");
        if (StringUtils.isBlank(syncDeviceImeiUrl)) {
            logger.error("[lid:{}][{}] configue data error! {} is invalid",
                    logIndex, logFlag, "sync.deviceimei.url");
            return false;
        }


        PN_MSG_FORCE_LOGOUT = cfg.getString("pn.msg.force.logout");
        if (StringUtils.isBlank(PN_MSG_FORCE_LOGOUT)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}",
                    logIndex, logFlag, "pn.msg.force.logout", PN_MSG_FORCE_LOGOUT);
            return false;
        }

        PN_MSG_REMOVE_LOGOUT = cfg.getString("pn.msg.remove.logout");
        if (StringUtils.isBlank(PN_MSG_REMOVE_LOGOUT)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}",
                    logIndex, logFlag, "pn.msg.remove.logout", PN_MSG_REMOVE_LOGOUT);
            return false;
        }

        PN_MSG_LOGIN_NOTICE = cfg.getString("pn.msg.login.notice");
        if (StringUtils.isBlank(PN_MSG_LOGIN_NOTICE)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}",
                    logIndex, logFlag, "pn.msg.login.notice", PN_MSG_LOGIN_NOTICE);
            return false;
        }

        PN_TOPIC_FRAME = cfg.getString("pn.topic.frame");
        if (StringUtils.isBlank(PN_TOPIC_FRAME)) {
            logger.error("[lid:{}][{}] Configure data error! {} = {}",
                    logIndex, logFlag, "pn.topic.frame", PN_TOPIC_FRAME);
            return false;
        }

        // Loads the codes marked for sync from the database; a null result becomes an empty list,
        // so the job never receives null.
        List<String> deployEcCodes = DataCenter.getInstance().getReadDb().queryAllSyncEcCode(logIndex);
        logger.info("[lid:{}][{}] EcssSyncOperator deployEcCodes is {}", logIndex, logFlag,
                JSONObject.toJSONString(deployEcCodes));
        ecssEcCodes = null != deployEcCodes ? deployEcCodes : new ArrayList<>();
        this.rmc = rmc;
        // Set before the job is scheduled, so the first scheduled run can already call the sync
        // methods.
        isWorking = true;

        // 开启同步企业任务
        ecssSyncSwitch = cfg.getInt("ecss.sync.switch");
        // Any value other than 1 leaves the periodic job off, but direct calls to the sync methods
        // still work.
        if (ecssSyncSwitch == 1) {
            AsyncEcssJob job = new AsyncEcssJob();
            job.schedule(logIndex, rmc, ecssEcCodes, ecssSyncInterval);
        }

        return true;
    }

    /**
     * Fetches every person change for ecCode after lastUpdateStatus through execute and reconciles
     * each record under personSyncLock. It branches on whether the remote record carries a
     * platform account ("account") and whether a local account is already linked to the remote
     * "id". It returns true when the enterprise is unknown or nothing changed; otherwise it
     * returns the result of the last record's write. Long.parseLong throws NumberFormatException
     * for a non-numeric ecCode, and nothing here catches it.
     */
    public boolean personInfoSync(long logIndex, String ecCode, long lastUpdateStatus) {
        String logFlag = getClassName() + ".personInfoSync";
        if (!isWorking) {
            return false;
        }


        DbWriter dbWriter = DataCenter.getInstance().getWriteDb();
        DbReader dbReader = DataCenter.getInstance().getReadDb();

        // An enterprise code missing from the local database ends the call with true, without any
        // remote request.
        if (!dbReader.queryEcCodeById(logIndex, Long.parseLong(ecCode))) {
            logger.error("[lid:{}][{}] this ecCode not exists, ecCode:{}", logIndex, logFlag, ecCode);
            return true;
        }

        // Each record overwrites flag, so the returned value reflects only the last record that
        // set it.
        boolean flag = false;
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("ecCode", ecCode);
        params.put("lastUpdateStatus", lastUpdateStatus);
        params.put("pageSize", ecssSyncBatch);
        JSONArray array = this.execute(logIndex, ecssPersonSyncUrl, params);
        // execute also returns an empty array when the request fails, so a failed fetch returns
        // true exactly like "no changes".
        if (array.isEmpty()) {
            return true;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            logger.debug("[lid:{}][{}] this person info is {}", logIndex, logFlag, obj.toJSONString());
            // The lock covers one record at a time, from the local lookup to the last cache
            // cleanup.
            synchronized (personSyncLock) {
                // Local account already linked to this remote id; blank means this person has
                // never been linked here.
                String account = DataCenter.getInstance().getReadDb().queryAccountByThirdPartyId(logIndex, obj.getLongValue("id"));

                // Platform account as reported by the remote side; blank means the remote record
                // has no platform account yet.
                String atpAccount = obj.getString("account");

                if (StringUtils.isBlank(atpAccount)) {
                    if (StringUtils.isBlank(account)) {
                        logger.info("[lid:{}][{}] this person has no account, identify:{}", logIndex, logFlag, obj.getString("identify"));
                        // Only type 1 creates an account; for any other type an unlinked person
                        // without an account is skipped, and flag is still set to true below.
                        if (obj.getIntValue("lastUpdateType") == 1) {
                            logger.info("[lid:{}][{}] add new user lastUpdateType:{}", logIndex, logFlag, obj.getIntValue("lastUpdateType"));
                            // An account is reserved and then confirmed; if either step fails, the
                            // person is skipped without error and flag still becomes true.
                            String newAccount = rmc.getAccountGenerator().getNormalTempAccount(logIndex);
                            logger.info("[lid:{}][{}] get a new account:{}", logIndex, logFlag, newAccount);
                            if (!StringUtils.isBlank(newAccount) && rmc.getAccountGenerator().confirmNormalTempAccount(logIndex, newAccount)) {
                                RegisterReq req = new RegisterReq();
                                // The initial password is 16 random bytes as hex, so it is always
                                // 32 uppercase hex characters.
                                req.setPasswd(generateInitialPassword());
                                req.setNickName(null);
                                rmc.getAccountDeviceInfoOperator().saveAccount(logIndex, newAccount, req, AccountStatus.REGISTER, System.currentTimeMillis());
                                // The new account is written into the record before saving, so the
                                // stored row links the remote id to it and syncPersonMobile sees
                                // it.
                                obj.put("account", newAccount);
                                flag = dbWriter.saveSyncPersonInfo(logIndex, obj);
                                logger.info("[lid:{}][{}] saveSyncPerson successful, flag:{}", logIndex, logFlag, flag);
                                syncPersonMobile(logIndex, newAccount, obj);
                            }
                        }
                        // Forced to true whatever saveSyncPersonInfo returned above.
                        flag = true;
                    } else {
                        // Type 3 for a linked person removes it. The devices are read before the
                        // delete because delAccountDeviceCacheInfo needs their card numbers and
                        // SNs to clear caches; then the mobile rows go and all login tickets are
                        // revoked.
                        if (obj.getIntValue("lastUpdateType") == 3) {
                            Set<DeviceCacheBean> devices = DataCenter.getInstance().getReadDb().getThirdDevicesByAccount(logIndex, account);
                            flag = dbWriter.delThirdAccountDeviceInfoByAccount(logIndex, account);
                            dbWriter.delMobilesAccount(logIndex, account);
                            delAccountDeviceCacheInfo(logIndex, account, devices);
                            List<String> accounts = new ArrayList<String>();
                            accounts.add(account);
                            deleteAccountTickectLogout(logIndex, accounts);
                        } else {
                            Set<DeviceCacheBean> devices = DataCenter.getInstance().getReadDb().getThirdDevicesByAccount(logIndex, account);
                            Set<String> cardNo = new HashSet<String>();
                            // Compares stored devices with the record's personCerts. A result of 3
                            // with collected card numbers logs out only those cards' sessions.
                            int isDeviceChange = isDeviceChange(logIndex, devices, obj.getJSONArray("personCerts"), cardNo);
                            if (3 == isDeviceChange && CollectionUtils.isNotEmpty(cardNo)) {
                                forceLogout(logIndex, account, cardNo);
                            }
                            // Unchanged devices (1) only advance the account's lastUpdateStatus
                            // and sync the mobile; person data and caches stay as they are.
                            if (1 == isDeviceChange) {
                                logger.info("[lid:{}][{}] this person devices is not updated, account:{}", logIndex, logFlag, account);
                                flag = updateLastUpdateStatus(logIndex, account, obj.getString("lastUpdateStatus"));
                                if (!flag) {
                                    logger.warn("[lid:{}][{}] update last update status fail, account:{}, lastUpdateStatus:{}",
                                            logIndex, logFlag, account, obj.getString("lastUpdateStatus"));
                                }
                                syncPersonMobileWithoutAccount(logIndex, account, obj);
                            } else {
                                // The remote record has no account, so the local one is put into
                                // it before the update. The status is advanced only if the update
                                // succeeded, and caches are cleared so later reads reload.
                                obj.put("account", account);
                                flag = dbWriter.updateSyncPersonInfo(logIndex, obj);
                                if (flag && !updateLastUpdateStatus(logIndex, account, obj.getString("lastUpdateStatus"))) {
                                    logger.warn("[lid:{}][{}] update last update status fail, account:{}, lastUpdateStatus:{}",
                                            logIndex, logFlag, account, obj.getString("lastUpdateStatus"));
                                }
                                delAccountDeviceCacheInfo(logIndex, account, devices);
                                syncPersonMobileWithoutAccount(logIndex, account, obj);
                            }
                        }
                    }
                } else {
                    // From here on, the remote side names the platform account itself.
                    int lastUpdateType = obj.getIntValue("lastUpdateType");
                    if (StringUtils.isBlank(account)) {

                        // For an unlinked person, types 1 and 2 both save a new link under the
                        // remote account; any other type is only logged.
                        if (lastUpdateType == 1 || lastUpdateType == 2) {
                            flag = dbWriter.saveSyncPersonInfo(logIndex, obj);
                            logger.info("[lid:{}][{}] saveSyncPerson successful, flag:{}", logIndex, logFlag, flag);
                            syncPersonMobile(logIndex, atpAccount, obj);

                        } else {
                            logger.info("[lid:{}][{}] this person has not sync, and last update type is del, account:{}",
                                    logIndex, logFlag, atpAccount);
                        }
                    } else {

                        // The device comparison and forced logout run before the accounts are
                        // compared, so a changed or missing SN logs sessions out on every path
                        // below.
                        Set<DeviceCacheBean> devices = DataCenter.getInstance().getReadDb().getThirdDevicesByAccount(logIndex, account);
                        Set<String> cardNo = new HashSet<String>();
                        int isDeviceChange = isDeviceChange(logIndex, devices, obj.getJSONArray("personCerts"), cardNo);
                        if (3 == isDeviceChange && CollectionUtils.isNotEmpty(cardNo)) {
                            forceLogout(logIndex, account, cardNo);
                        }

                        // Same account on both sides: type 2 updates in place and type 3 removes;
                        // other types change nothing beyond the forced logout above.
                        if (atpAccount.equals(account)) {
                            if (lastUpdateType == 2) {
                                if (1 == isDeviceChange) {
                                    logger.info("[lid:{}][{}] this person devices is not updated, account:{}", logIndex, logFlag, atpAccount);
                                    flag = updateLastUpdateStatus(logIndex, account, obj.getString("lastUpdateStatus"));
                                    if (!flag) {
                                        logger.warn("[lid:{}][{}] update last update status fail, account:{}, lastUpdateStatus:{}",
                                                logIndex, logFlag, atpAccount, obj.getString("lastUpdateStatus"));
                                    }
                                    syncPersonMobile(logIndex, atpAccount, obj);
                                } else {
                                    flag = dbWriter.updateSyncPersonInfo(logIndex, obj);
                                    if (flag && !updateLastUpdateStatus(logIndex, account, obj.getString("lastUpdateStatus"))) {
                                        logger.warn("[lid:{}][{}] update last update status fail, account:{}, lastUpdateStatus:{}",
                                                logIndex, logFlag, atpAccount, obj.getString("lastUpdateStatus"));
                                    }
                                    delAccountDeviceCacheInfo(logIndex, account, devices);
                                    syncPersonMobile(logIndex, atpAccount, obj);
                                }
                            } else if (lastUpdateType == 3) {
                                // Unless the enterprise charge flag is 1, the mobile this record
                                // carries is unbound from whichever account holds it and this
                                // account's mobile rows are deleted; with flag 1 the mobile data
                                // stays.
                                if (1 != dbReader.getEcChargeFlagByAccount(logIndex, atpAccount)) {
                                    logger.info("[lid:{}][{}] CHARGE_MODE sync data, account:{}",
                                            logIndex, logFlag, atpAccount);
                                    Map<String, String> mobileAccountMap = rmc.getAccountDeviceInfoOperator().getBindAccountBySyncMobile(logIndex, obj);
                                    if (null != mobileAccountMap && mobileAccountMap.size() != 0) {
                                        logger.info("[lid:{}][{}] mobileAccountMap sync data, account:{}, mobile:{}",
                                                logIndex, logFlag, mobileAccountMap.get("account"), mobileAccountMap.get("mobile"));
                                        rmc.getAccountDeviceInfoOperator().unBindMobile(logIndex, mobileAccountMap.get("account"), mobileAccountMap.get("mobile"));
                                    }
                                    dbWriter.delMobilesAccount(logIndex, account);
                                }
                                //企业专线特有逻辑
                                flag = dbWriter.delThirdAccountDeviceInfoByAccount(logIndex, account);
                                // Caches are cleared with the device set read before the delete,
                                // then every login ticket of the account is revoked.
                                delAccountDeviceCacheInfo(logIndex, account, devices);
                                List<String> accounts = new ArrayList<String>();
                                accounts.add(account);
                                deleteAccountTickectLogout(logIndex, accounts);
                            }
                        } else if (!atpAccount.equals(account)) {
                            // Type 2 moves the person. The old account's devices and caches go
                            // first, and only if that delete succeeded is the new link saved and
                            // its mobile synced; the old account's tickets are not revoked here.
                            if (lastUpdateType == 2) {
                                flag = dbWriter.delThirdAccountDeviceInfoByAccount(logIndex, account);
                                delAccountDeviceCacheInfo(logIndex, account, devices);
                                if (flag) {
                                    flag = dbWriter.saveSyncPersonInfo(logIndex, obj);
                                    syncPersonMobile(logIndex, atpAccount, obj);
                                }
                            } else if (lastUpdateType == 3) {
                                flag = dbWriter.delThirdAccountDeviceInfoByAccount(logIndex, account);
                                delAccountDeviceCacheInfo(logIndex, account, devices);
                                List<String> accounts = new ArrayList<String>();
                                accounts.add(account);
                                deleteAccountTickectLogout(logIndex, accounts);
                            }
                        }

                    }
                }
            }
        }
        return flag;
    }

    /**
     * Fetches all enterprise changes after lastUpdateStatus and reconciles each under ecSyncLock.
     * An unknown enterprise is inserted only for types 1 or 2; a known one is updated for any type
     * and then has its SN caches cleared. Either way, syncStatus "1" starts a person sync for that
     * enterprise. The first failed save or update returns false at once, leaving later records of
     * the batch unprocessed. An empty fetch returns true.
     */
    public boolean ecSync(long logIndex, long lastUpdateStatus) {
        String logFlag = getClassName() + ".ecSync";
        if (!isWorking) {
            return false;
        }
        boolean flag = false;
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("lastUpdateStatus", lastUpdateStatus);
        params.put("pageSize", ecssSyncBatch);
        JSONArray array = this.execute(logIndex, ecssEcSyncUrl, params);
        if (array.isEmpty()) {
            return true;
        }
        DbWriter dbWriter = DataCenter.getInstance().getWriteDb();
        int len = array.size();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.getJSONObject(i);

            // The lock is held across the nested personInfoSync and its HTTP calls, so other
            // threads running ecSync wait for the whole record.
            synchronized (ecSyncLock) {
                boolean isExists = DataCenter.getInstance().getReadDb().queryEcCodeById(logIndex, obj.getLongValue("id"));
                int lastUpdateType = obj.getIntValue("lastUpdateType");
                if (!isExists) {
                    // Other types for an unknown enterprise are skipped, and flag keeps its
                    // previous value.
                    if (lastUpdateType != 1 && lastUpdateType != 2) {
                        continue;
                    }
                    flag = dbWriter.saveSyncEc(logIndex, obj);

                    if ("1".equals(obj.getString("syncStatus"))) {
                        // The person sync resumes from the status stored for this enterprise code
                        // ("personChange"), not from the enterprise watermark passed in.
                        long localUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(logIndex, "personChange", obj.getString("code"));

                        rmc.getEcssSyncOperator().personInfoSync(logIndex, obj.getString("code"), localUpdateStatus);
                    }
                } else {
                    flag = dbWriter.updateSyncEc(logIndex, obj);
                    if ("1".equals(obj.getString("syncStatus"))) {
                        long localUpdateStatus = rmc.getEcssSyncOperator().queryLastUpdateStatus(logIndex, "personChange", obj.getString("code"));
                        rmc.getEcssSyncOperator().personInfoSync(logIndex, obj.getString("code"), localUpdateStatus);
                    }
                    // After an update, every SN of this enterprise has both cached SN lookups
                    // deleted, so checkIsEcssUser and checkIsAuthorUser reload from the database.
                    Set<String> snSet = DataCenter.getInstance().getReadDb().queryAllSnByEcCode(logIndex, obj.getString("code"));
                    if (snSet != null) {
                        for (String sn : snSet) {
                            delEcssUserCache(logIndex, sn);
                        }
                    }

                }
                if (!flag) {
                    return flag;
                }
            }
        }
        return flag;
    }

    /**
     * Sends ecCode and status once, with 3-second timeouts. It returns true only for HTTP 200 with
     * a JSON body that has a "code" key; the value of code is not checked. A non-200 status or any
     * exception leaves it false.
     */
    public boolean reportAppStatus(long logIndex, String ecCode, Integer status) {
        String logFlag = getClassName() + ".reportAppStatus";
        if (!isWorking) {
            return false;
        }
        boolean flag = false;
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("ecCode", ecCode);
        params.put("status", status);
        String url = reportAppStatusUrl;
        logger.info("[lid:{}][{}] report app status start, url:{}, data:{}", logIndex, logFlag, url, params);
        JSONObject responseObj = new JSONObject();
        try {
            HttpUtils post = HttpUtils.post(url);
            post.setSocketTimeout(3000);
            post.setConnectTimeout(3000);
            post.setContentType("application/json", Charset.forName("utf-8"));
            post.setHeader("appId", ecssGrantAppid);
            ResponseWrap response = null;
            post.setText(JSON.toJSONString(params));
            response = post.execute();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                responseObj = JSONObject.parseObject(response.getString());
                // A null parse result or a body without "code" counts as failure.
                if (responseObj == null || !responseObj.containsKey("code")) {
                    logger.error("[lid:{}][{}] report app status fail!", logIndex, logFlag);
                } else {
                    logger.info("[lid:{}][{}] report app status succsefull, result:{}", logIndex, logFlag, responseObj.toJSONString());
                    flag = true;
                }

            }
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        }
        return flag;
    }


    /**
     * 同步ecss数据
     *
     * @param logIndex
     * @param url
     * @param params
     */
    private JSONArray execute(long logIndex, String url, Map<String, Object> params) {
        // Pages through the remote service using one params map, which it changes in place, so the
        // caller's lastUpdateStatus entry is overwritten. Each successful page is appended. A page
        // shorter than ecssSyncBatch ends the loop; a full page moves lastUpdateStatus to its last
        // record's value and asks again. Example with batch 100: pages of 100, 100 and 37 make
        // three requests and return 237 records. A non-200 status, success false, a non-positive
        // last status or an exception stops the loop, and the records collected so far are
        // returned.
        String logFlag = getClassName() + ".execute";
        logger.info("[lid:{}][{}] ecss sync start, url:{}, data:{}", logIndex, logFlag, url, params);
        JSONArray result = new JSONArray();
        try {
            HttpUtils post = HttpUtils.post(url);
            post.setSocketTimeout(10000);
            post.setConnectTimeout(10000);
            post.setContentType("application/json", Charset.forName("utf-8"));
            post.setHeader("appId", ecssGrantAppid);
            ResponseWrap response = null;
            while (true) {
                post.setText(JSON.toJSONString(params));
                response = post.execute();
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    JSONObject responseObj = JSONObject.parseObject(response.getString());
                    // getBoolean yields a Boolean; a missing "success" key unboxes null, throws,
                    // and lands in the catch below with the partial result.
                    if (responseObj.getBoolean("success")) {
                        JSONArray array = responseObj.getJSONArray("data");
                        if (array.size() < ecssSyncBatch) {
                            if (array.size() > 0) {
                                result.addAll(array);
                            }
                            break;
                        } else {
                            result.addAll(array);
                            JSONObject lastObj = array.getJSONObject(array.size() - 1);
                            // Likewise, a missing lastUpdateStatus on the last record throws and
                            // ends paging; a value of zero or below ends it normally.
                            long lastUpdateStatus = lastObj.getLong("lastUpdateStatus");
                            if (lastUpdateStatus > 0) {
                                params.put("lastUpdateStatus", lastUpdateStatus);
                                continue;
                            } else {
                                break;
                            }
                        }

                    } else {
                        logger.error("[lid:{}][{}] ecss sync error, code:{}, msg:{}", logIndex, logFlag,
                                responseObj.getIntValue("code"), responseObj.getString("msg"));
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        }
        logger.info("[lid:{}][{}] ecss sync end, total sync {} datas", logIndex, logFlag, result.size());
        return result;
    }

    /**
     * 调用接口，通过用户手机号查询用户信息
     * 无法查询返回null
     *
     * @param logIndex
     * @param mobile
     * @return
     */
    public AccountEcssBean queryEcInfoByMobile(long logIndex, String mobile) {
        // Blank input returns null without a request. Otherwise a leading "+86" is removed, then
        // every hyphen: "+86-1234-5678" becomes "-1234-5678" and then "12345678".
        String logFlag = getClassName() + ".queryEcInfoByMobile";
        logger.info("[lid:{}][{}] queryEcInfoByMobile start, mobile:{}", logIndex, logFlag, mobile);
        if (StringUtils.isBlank(mobile)) {
            return null;
        }
        Map<String, String> param = new HashMap<>();
        if (mobile.startsWith("+86")) {
            mobile = mobile.substring(3);
        }
        mobile = mobile.replace("-", "");
        param.put("mobile",mobile);

        AccountEcssBean result = getEcssBeanPost(logIndex, ecssPersonInfoByMobileUrl, param);
        return result;
    }

    /**
     * 调用接口，通过用户id查询用户信息
     * 无法查询返回null
     *
     * @param logIndex
     * @param userId
     * @return
     */
    public AccountEcssBean queryEcInfoByUserId(long logIndex, String userId) {
        // Unlike the mobile lookup, userId is not checked for blank and is posted as given under
        // "id".
        String logFlag = getClassName() + ".queryEcInfoByUserId";
        logger.info("[lid:{}][{}] queryEcInfoByUserId start, userId:{}", logIndex, logFlag, userId);
        Map<String, String> param = new HashMap<>();
        param.put("id", userId);
        AccountEcssBean result = getEcssBeanPost(logIndex, ecssPersonInfoByUserIdUrl, param);
        return result;
    }


    /**
     * Posts param and, when "result" equals "success", maps "data" to AccountEcssBean. If that
     * bean has no account, it is filled from the local link for its id, which can itself be blank.
     * Returns null for non-200, another result value or an exception. The request is built before
     * the try, so errors while building it reach the caller.
     */
    public AccountEcssBean getEcssBeanPost(long logIndex, String url, Map<String, String> param) {
        String logFlag = getClassName() + ".getEcssBeanPost";
        AccountEcssBean result = null;
        HttpUtils post = HttpUtils.post(url);
        post.setSocketTimeout(10000);
        post.setConnectTimeout(10000);
        post.setContentType("application/json", Charset.forName("utf-8"));
        post.setHeader("appId", ecssGrantAppid);
        post.setText(JSON.toJSONString(param));
        try {
            ResponseWrap response = post.execute();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JSONObject responseObj = JSONObject.parseObject(response.getString());
                if ("success".equals(responseObj.getString("result"))) {
                    result = responseObj.getObject("data", AccountEcssBean.class);
                    if (null != result && StringUtils.isBlank(result.getAccount())) {
                        String account = DataCenter.getInstance().getReadDb().queryAccountByThirdPartyId(logIndex, result.getId());
                        result.setAccount(account);
                    }
                    logger.info("[lid:{}][{}] get personInfo result:{}", logIndex, logFlag, JSONObject.toJSONString(result));
                } else {
                    logger.error("[lid:{}][{}] get personInfo error, code:{}, msg:{}", logIndex, logFlag,
                            responseObj.getIntValue("code"), responseObj.getString("msg"));
                }
            } else {
                logger.error("[lid:{}][{}] get personInfo error, url:{}", logIndex, logFlag, ecssPersonInfoByUserIdUrl);
            }
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        }
        return result;
    }

    /**
     * 查询上次同步企业/人员数据的lastUpdateStatus
     *
     * @param logIndex
     * @param type
     * @param ecCode
     * @return
     */
    public long queryLastUpdateStatus(long logIndex, String type, String ecCode) {
        // "ecChange" reads the global enterprise status and ignores ecCode; "personChange" reads
        // the status of that enterprise; any other type returns 0.
        long status = 0;
        if ("ecChange".equals(type)) {
            status = DataCenter.getInstance().getReadDb().queryLastEcUpdateStatus(logIndex);
        } else if ("personChange".equals(type)) {
            status = DataCenter.getInstance().getReadDb().queryLastPersonUpdateStatus(logIndex, ecCode);
        }

        return status;
    }


    private boolean updateLastUpdateStatus(long logIndex, String account, String lastUpdateStatus) {
        // A blank status is not written and counts as a failure.
        if (StringUtils.isBlank(lastUpdateStatus)) {
            return false;
        }
        return DataCenter.getInstance().getWriteDb().updateLastPersonUpdateStatus(logIndex,
                account, lastUpdateStatus);
    }

    /**
     * 更改统一认证开关
     *
     * @param logIndex
     * @param ecCode
     * @param switchStatus
     * @return
     */
    public boolean updateAppChangeSwitch(long logIndex, String ecCode, String switchStatus) {
        // Writes the switch and stops if the write fails. Only the exact lowercase value "off"
        // revokes every session of the enterprise's accounts. After any successful write, the
        // enterprise's cached account data is cleared so the new value takes effect on the next
        // read.
        if (StringUtils.isBlank(ecCode) || StringUtils.isBlank(switchStatus)) {
            return false;
        }

        boolean flag = DataCenter.getInstance().getWriteDb().updateAppChangeSwitch(logIndex, ecCode, switchStatus);

        if (!flag) {
            return flag;
        }

        if ("off".equals(switchStatus)) {
            deleteEcAccountTickectLogout(logIndex, ecCode);

        }
        // 清空人员缓存数据
        rmc.getAccountDeviceInfoOperator().delEcAccountsCacheInfo(logIndex, ecCode);
        return true;
    }

    /**
     * 更改授权登录开关
     *
     * @param logIndex
     * @param ecCode
     * @param switchStatus
     * @return
     */
    public boolean updateUnifiedSwitch(long logIndex, String ecCode, int switchStatus) {

        // Blank ecCode returns false; otherwise the database result is returned, with no cache
        // cleanup.
        if (StringUtils.isBlank(ecCode)) {
            return false;
        }

        return DataCenter.getInstance().getWriteDb().updateauthorLoginSwitch(logIndex, ecCode, switchStatus);
    }


    /**
     * ChangeSwitch 为off 执行此方法
     *
     * @param ecCode
     */
    private void deleteEcAccountTickectLogout(long logIndex, String ecCode) {

        // Loads every account of the enterprise and revokes their sessions; an empty or null list
        // does nothing.
        String logFlag = getClassName() + ".deleteEcAccountTickectLogout";
        logger.info("[lid:{}][{}] ecss deleteEcAccountTickectLogout start, ecCode:{}", logIndex, logFlag, ecCode);

        if (StringUtils.isBlank(ecCode)) {
            return;
        }

        List<String> accounts = DataCenter.getInstance().getReadDb().queryAllAccountByEcCode(logIndex, ecCode);

        if (CollectionUtils.isNotEmpty(accounts)) {
            deleteAccountTickectLogout(logIndex, accounts);
        }
    }

    private void deleteAccountTickectLogout(long logIndex, List<String> accounts) {
        // For each account, saves a removal-logout message for each login session with that
        // session's card number. It then sends one removal push to all the accounts on client
        // types 1 and 2 and destroys all of their tickets. The login records are read before any
        // ticket is destroyed.
        String logFlag = getClassName() + ".deleteAccountTickectLogout";
        logger.info("[lid:{}][{}] account deleteAccountTickectLogout, accounts:{}", logIndex, logFlag, JSONObject.toJSONString(accounts));
        for (String account : accounts) {
            List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, account);
            if (CollectionUtils.isNotEmpty(loginList)) {
                for (LoginCacheBean bean : loginList) {
                    rmc.getAccountDeviceInfoOperator().saveRemoveLogoutMsg(logIndex, account, bean, bean.getCardNo());
                }
            } else {
                logger.info("[lid:{}][{}] account loginList is null, account:{}", logIndex, logFlag, account);
            }
        }
        List<String> devTypes = new ArrayList<String>();
        devTypes.add(rmc.getXpushClient().clientTypeChange(1));
        devTypes.add(rmc.getXpushClient().clientTypeChange(2));
        rmc.getXpushClient().asyncSendMsgByUser(logIndex, accounts, PN_MSG_REMOVE_LOGOUT, true, devTypes, PN_TOPIC_FRAME);
        List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accounts);
        if (CollectionUtils.isNotEmpty(tickets)) {
            for (String tmpTicket : tickets) {
                rmc.getTicketOperator().destoryTicket(logIndex, tmpTicket);
            }
        }
    }

    /**
     * 同步人员手机号数据
     * @param logIndex
     * @param account
     * @param obj
     */
    private void syncPersonMobile(long logIndex, String account, JSONObject obj){
        // Reads the account's current mobile and the account currently bound to the incoming
        // mobile before updateSyncPersonMobile writes, so both still show the state before the
        // sync. Afterwards it clears the cache of the displaced binding, if any, and of this
        // account's previous mobile.
        String logFlag = getClassName() + ".syncChargePersonMobile";
        DbWriter dbWriter = DataCenter.getInstance().getWriteDb();

        DbReader dbReader = DataCenter.getInstance().getReadDb();
        String oldMobile =dbReader.getMobileByAccount(logIndex, account);
        if(1 != dbReader.getEcChargeFlagByAccount(logIndex, account)){
            logger.info("[lid:{}][{}] account is charge mode, account:{}", logIndex, logFlag, account);
        }

        Map<String, String> mobileAccountMap = rmc.getAccountDeviceInfoOperator().getBindAccountBySyncMobile(logIndex, obj);

        dbWriter.updateSyncPersonMobile(logIndex, obj);

        if(null != mobileAccountMap && mobileAccountMap.size() != 0){
            // 根据手机号删除缓存
            rmc.getAccountDeviceInfoOperator().deleteAccountMobileCacheInfo(logIndex,
                    mobileAccountMap.get("account"), mobileAccountMap.get("mobile"));
        }
        // 删除原手机号缓存
        rmc.getAccountDeviceInfoOperator().deleteAccountMobileCacheInfo(logIndex, account, oldMobile);
    }


    /**
     * 同步人员手机号数据
     * @param logIndex
     * @param account
     * @param obj
     */
    private void syncPersonMobileWithoutAccount(long logIndex, String account, JSONObject obj){
        // Same steps as syncPersonMobile, but first puts account into the record, which also
        // changes the caller's JSONObject, so the binding lookup and the write see it.
        String logFlag = getClassName() + ".syncPersonMobileWithoutAccount";
        logger.info("[lid:{}][{}] account is account:{}", logIndex, logFlag, account);
        DbReader dbReader = DataCenter.getInstance().getReadDb();
        String oldMobile =dbReader.getMobileByAccount(logIndex, account);
        obj.put("account", account);
        Map<String, String> mobileAccountMap = rmc.getAccountDeviceInfoOperator().getBindAccountBySyncMobile(logIndex, obj);

        DataCenter.getInstance().getWriteDb().updateSyncPersonMobile(logIndex, obj);
        if(null != mobileAccountMap && mobileAccountMap.size() != 0){
            // 根据手机号删除缓存
            rmc.getAccountDeviceInfoOperator().deleteAccountMobileCacheInfo(logIndex,
                    mobileAccountMap.get("account"), mobileAccountMap.get("mobile"));
        }
        rmc.getAccountDeviceInfoOperator().deleteAccountMobileCacheInfo(logIndex, account, oldMobile);
    }

    /**
     * Returns every enterprise code in the database, not only the codes marked for sync that init
     * loads.
     */
    public List<String> queryEcCode(long logIndex) {
        return DataCenter.getInstance().getReadDb().queryAllEcCode(logIndex);
    }


    /**
     * 清空缓存用户账号操作
     *
     * @param logIndex
     * @param account  系统账号
     */
    private void delAccountDeviceCacheInfo(Long logIndex, String account, Set<DeviceCacheBean> devices) {
        // Deletes all cached account data, then for each device its card caches and both SN
        // lookups. devices is iterated directly, so callers must pass a non-null set, and they
        // read it before deleting the device rows so the card numbers and SNs are still known.
        AccountInfoBean bean = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, account);
        rmc.getAccountDeviceInfoOperator().deleteAllCachedAccountInfo(logIndex, bean);
        for (DeviceCacheBean device : devices) {
            if (!StringUtils.isBlank(device.getCardNo())) {
                rmc.getAccountDeviceInfoOperator().delDeviceCache(logIndex, device.getCardNo());
                rmc.getAccountDeviceInfoOperator().delDeviceAccountCache(logIndex, device.getCardNo(), new ArrayList<String>());
            }
            if (!StringUtils.isBlank(device.getSn())) {
                delEcssUserCache(logIndex, device.getSn());
            }
        }
    }

    /**
     * 判断用户是否为企业专线用户
     * sn 不为空且能查到对应账号时返回1
     * 否则按userFlag的类型（系统账号/手机号/自定义账号）找到平台账号，若存在对应的第三方账号则返回2
     *
     * @param logIndex
     * @param sn
     * @param userFlag
     * @return 1=按sn命中 2=按userFlag命中 3=都未命中
     */
    public int checkIsEcssUser(long logIndex, String sn, String userFlag) {
        // The SN path goes through the Redis-backed getAccountBySN. userFlag is classified as
        // system account, then mobile, then custom account; only the first matching category is
        // checked, with no fall-through. Each path looks for a third-party link of type "ecss".
        String logFlag = getClassName() + ".checkIsEcssUser";
        logger.info("[lid:{}][{}] check whether ecss user, sn:{}, userFlag:{}", logIndex, logFlag, sn, userFlag);

        if (StringUtils.isNotBlank(sn) && StringUtils.isNotBlank(this.getAccountBySN(logIndex, sn))) {
            return 1;
        }

        if (StringUtils.isNotBlank(userFlag)) {
            if (rmc.getCommonUtils().isSystemAccount(userFlag)) {
                String thirdAccount = DataCenter.getInstance().getReadDb().queryEcssAccountByAccount(logIndex, "ecss",userFlag);
                if (StringUtils.isNotBlank(thirdAccount)) {
                    return 2;
                }
            } else if (rmc.getCommonUtils().isValidMobile(userFlag)) {
                String atpAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex, userFlag);
                if (StringUtils.isNotBlank(atpAccount)) {
                    String thirdAccount = DataCenter.getInstance().getReadDb().queryEcssAccountByAccount(logIndex, "ecss", atpAccount);
                    if (StringUtils.isNotBlank(thirdAccount)) {
                        return 2;
                    }
                }
            } else if (rmc.getCommonUtils().isCustomizeAccount(userFlag)) {
                String atpAccount = rmc.getAccountDeviceInfoOperator().getAccountByAlias(logIndex, userFlag);
                if (StringUtils.isNotBlank(atpAccount)) {
                    String thirdAccount = DataCenter.getInstance().getReadDb().queryEcssAccountByAccount(logIndex, "ecss", atpAccount);
                    if (StringUtils.isNotBlank(thirdAccount)) {
                        return 2;
                    }
                }
            }
        }
        return 3;
    }


    /**
     * Reads the cache first; on a miss it reads the database and caches a found account for
     * expierAccountInfo. A miss is not cached, so every lookup for an unknown SN reaches the
     * database and returns a blank or null value.
     */
    public String getAccountBySN(long logIndex, String sn) {
        String redisEcssUserKey = String.format(keyFormatEcssUser, sn);

        String account = DataCenter.getInstance().getRedisClient().get(logIndex, redisEcssUserKey);
        // 查询数据库查询账号
        if (StringUtils.isBlank(account)) {
            AccountInfoBean bean = DataCenter.getInstance().getReadDb().queryAccountInfoBySN(logIndex, sn);
            if (bean != null) {
                DataCenter.getInstance().getRedisClient().setex(logIndex, redisEcssUserKey, bean.getAccount(), expierAccountInfo);
                return bean.getAccount();
            }
        }
        return account;
    }

    /**
     * Blank ecCode returns false; otherwise the database answer is returned directly.
     */
    public boolean queryAuthorizeStatus(long logIndex, String ecCode) {
        String logFlag = getClassName() + ".querySyncStatus";

        boolean result = false;

        if (StringUtils.isBlank(ecCode)) {
            return false;
        }

        result = DataCenter.getInstance().getReadDb().queryAuthorizeStatus(logIndex, ecCode);

        return result;
    }

    /**
     * 判断用户是否为授权登录用户
     * sn 不为空且能查到对应账号时返回4
     * 否则按userFlag的类型（系统账号/手机号/自定义账号）找到平台账号，若存在对应的第三方账号则返回5
     *
     * @param logIndex
     * @param sn
     * @param userFlag
     * @return 4=按sn命中 5=按userFlag命中 6=都未命中
     */
    public int checkIsAuthorUser(long logIndex, String sn, String userFlag) {
        // Mirrors checkIsEcssUser, but uses the author SN cache and
        // queryEcssThirdAccountByAccount, and returns 4 to 6 so callers can tell its results apart
        // from the 1 to 3 of checkIsEcssUser.
        String logFlag = getClassName() + ".checkIsAuthorUser";
        logger.info("[lid:{}][{}] check whether ecss user, sn:{}, userFlag:{}", logIndex, logFlag, sn, userFlag);

        if (StringUtils.isNotBlank(sn) && StringUtils.isNotBlank(this.getAuthorAccountBySN(logIndex, sn))) {
            return 4;
        }

        if (StringUtils.isNotBlank(userFlag)) {
            if (rmc.getCommonUtils().isSystemAccount(userFlag)) {
                String thirdAccount = DataCenter.getInstance().getReadDb().queryEcssThirdAccountByAccount(logIndex, "ecss", userFlag);
                if (StringUtils.isNotBlank(thirdAccount)) {
                    return 5;
                }
            } else if (rmc.getCommonUtils().isValidMobile(userFlag)) {
                String atpAccount = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex, userFlag);
                if (StringUtils.isNotBlank(atpAccount)) {
                    String thirdAccount = DataCenter.getInstance().getReadDb().queryEcssThirdAccountByAccount(logIndex, "ecss", atpAccount);
                    if (StringUtils.isNotBlank(thirdAccount)) {
                        return 5;
                    }
                }
            } else if (rmc.getCommonUtils().isCustomizeAccount(userFlag)) {
                String atpAccount = rmc.getAccountDeviceInfoOperator().getAccountByAlias(logIndex, userFlag);
                if (StringUtils.isNotBlank(atpAccount)) {
                    String thirdAccount = DataCenter.getInstance().getReadDb().queryEcssThirdAccountByAccount(logIndex, "ecss", atpAccount);
                    if (StringUtils.isNotBlank(thirdAccount)) {
                        return 5;
                    }
                }
            }
        }
        return 6;
    }

    /**
     * Same cache-then-database pattern as getAccountBySN, using the author key and
     * queryEcAccountInfoBySN.
     */
    public String getAuthorAccountBySN(long logIndex, String sn) {
        String redisAuthorUserKey = String.format(keyFormatAuthorUser, sn);

        String account = DataCenter.getInstance().getRedisClient().get(logIndex, redisAuthorUserKey);
        // 查询数据库查询账号
        if (StringUtils.isBlank(account)) {
            AccountInfoBean bean = DataCenter.getInstance().getReadDb().queryEcAccountInfoBySN(logIndex, sn);
            if (bean != null) {
                DataCenter.getInstance().getRedisClient().setex(logIndex, redisAuthorUserKey, bean.getAccount(), expierAccountInfo);
                return bean.getAccount();
            }
        }
        return account;
    }


    private boolean delEcssUserCache(long logIndex, String sn) {
        String redisEcssUserKey = String.format(keyFormatEcssUser, sn);
        String redisAuthorUserKey = String.format(keyFormatAuthorUser, sn);

        // Because of the short-circuit &&, the author key is deleted only when the first delete
        // returns true, and the result is true only if both return true.
        return DataCenter.getInstance().getRedisClient().del(logIndex, redisEcssUserKey)
                && DataCenter.getInstance().getRedisClient().del(logIndex, redisAuthorUserKey);
    }


    public ResStr syncBindDeviceImei(long logIndex, String account, String cardNo, String imei) {
        String logFlag = getClassName() + "syncBindDeviceImei";
        logger.info("[lid:{}][{}] Start syncing data, cardNo:{}, imei: {}", logIndex, logFlag, cardNo, imei);
        String url = syncDeviceImeiUrl;
        Map<String, Object> params = new HashMap<>();
        // Fields are joined with ":" in the order app id, account, card number, imei; the receiver
        // must rebuild the same string to check the signature.
        String paramSummary = ecssGrantAppid + ":" +account+":"+cardNo+":"+imei;
        // HMAC-SM3 over that string with syncDeviceImeiSecret as key, rendered as uppercase hex.
        // getBytes uses the platform default charset.
        String sign = bytesToHexString(SM3Digest.hmac_sm3(syncDeviceImeiSecret.getBytes(),paramSummary.getBytes()));
        params.put("sign", sign);
        params.put("identity", account);
        params.put("cardNo", cardNo);
        params.put("deviceNo", imei);

        ResStr res = new ResStr();

        // The remote code and msg are copied into res only on HTTP 200 with a "code" key;
        // otherwise res keeps the values of new ResStr().
        try {
            HttpUtils post = HttpUtils.post(url);
            post.setSocketTimeout(3000);
            post.setConnectTimeout(3000);
            post.setContentType("application/json", Charset.forName("utf-8"));
            post.setHeader("appId", ecssGrantAppid);
            ResponseWrap response = null;
            post.setText(JSON.toJSONString(params));
            response = post.execute();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JSONObject responseObj = JSONObject.parseObject(response.getString());
                if (responseObj == null || !responseObj.containsKey("code")) {
                    logger.error("[lid:{}][{}]  The result is incorrect when synchronizing data.", logIndex, logFlag);
                } else {
                    res.res = responseObj.getInteger("code");
                    res.value = responseObj.getString("msg");
                    res.ext = null;
                }
            }
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
        }
        logger.info("[lid:{}][{}] ecss sync end, result is {}", logIndex, logFlag, res.res);
        return res;
    }

    private String generateInitialPassword() {
        // 16 random bytes give 32 hex characters.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return bytesToHexString(bytes);
    }

    public String bytesToHexString(byte[] bArr) {
        // Each byte is masked with 0xFF so negative bytes are not sign-extended: (byte)0xAB is
        // -85, masked 171, giving "ab" and then "AB". A single digit gets a leading zero, so 0x0F
        // becomes "0F" and the output is always two characters per byte.
        StringBuffer sb = new StringBuffer(bArr.length);
        String sTmp;

        for (int i = 0; i < bArr.length; i++) {
            sTmp = Integer.toHexString(0xFF & bArr[i]);
            if (sTmp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTmp.toUpperCase());
        }

        return sb.toString();
    }

    public PayloadInfo getTokenByAccreditCode(long logIndex, String accreditCode) {
        String logFlag = getClassName() + ".getTokenByAccreditCode";
        // Everything goes in the URL; the POST body is empty. The current millis are formatted in
        // as the last argument.
        String url = String.format(uasGrantUrl, uasGrantType, accreditCode, uasGrantAppid, uasGrantSecret, String.valueOf(System.currentTimeMillis()));
        PayloadInfo info = null;
        try {
            HttpUtils post = HttpUtils.post(url);
            post.setSocketTimeout(3000);
            post.setConnectTimeout(3000);
            post.setContentType("application/json", Charset.forName("utf-8"));
            ResponseWrap response = post.execute();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                JSONObject responseObj = JSONObject.parseObject(response.getString());
                // Only isSuccess true with an "info" object leads to the id_token, which
                // SignatrueUtil turns into PayloadInfo using uasGrantSecret. A missing isSuccess
                // unboxes null, and the catch returns null.
                if (responseObj.getBoolean("isSuccess") && responseObj.containsKey("info")) {
                    String idToken = responseObj.getJSONObject("info").getString("id_token");
                    if (!StringUtils.isBlank(idToken)) {
                        info = SignatrueUtil.getPayloadInfo(idToken, uasGrantSecret);

                    } else {
                        logger.error("[lid:{}][{}] get uas token by accreditCode success, but id_token is null, response:{}", logIndex, logFlag, response.getString());
                    }
                } else {
                    logger.error("[lid:{}][{}] get uas token by accreditCode fail , errCode:{}, info:{}", logIndex, logFlag, responseObj.getIntValue("errCode"), responseObj.getString("info"));
                }
            }
            return info;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
            return null;
        }
    }

    /**
     * 通过政务企业用户id 查询两者之间关系
     *
     * @return 1 为好友，2为同一企业，3为非同一企业且非好友
     */
    public ResStr getAccountInfoByEcssUid(long logIndex, String fromUid, String toUid, String ext) {

        // Maps both remote uids to local accounts through links of type "ecss". The first one
        // missing returns 41019 with that uid as value. The relation is 1 for friends; otherwise 2
        // when both enterprise codes are non-blank and equal; otherwise 3. The success value is
        // JSON holding both users' outUsedInfo and the relation.
        String logFlag = getClassName() + ".getAccountInfoByUid";

        // 获取第一个用户信息
        String fromAccount = rmc.getAccountDeviceInfoOperator().getAccountByThirdAccount(logIndex, "ecss", fromUid);
        AccountInfoBean fromBean = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, fromAccount);
        if (fromBean == null) {
            logger.info("[lid:{}][{}] >> account is not exists, fromUid:{}", logIndex, logFlag, fromUid);
            return new ResStr(41019, fromUid, null);
        }

        // 获取第二个用户信息
        String toAccount = rmc.getAccountDeviceInfoOperator().getAccountByThirdAccount(logIndex, "ecss", toUid);
        AccountInfoBean toBean = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, toAccount);
        if (toBean == null) {
            logger.info("[lid:{}][{}] >> account is not exists, toUid:{}", logIndex, logFlag, toUid);
            return new ResStr(41019, toUid, null);
        }

        // 查询两者关系
        int relation = 3;
        boolean flag = rmc.getContactService().isFriends(logIndex, fromAccount, toAccount);
        if (flag) {
            relation = 1;
        } else {
            String fromEcCode = DataCenter.getInstance().getReadDb().queryEcCodeByAccount(logIndex, "ecss", fromAccount);
            String toEcCode = DataCenter.getInstance().getReadDb().queryEcCodeByAccount(logIndex, "ecss", toAccount);
            if (!StringUtils.isBlank(fromEcCode) && !StringUtils.isBlank(toEcCode) && fromEcCode.equals(toEcCode)) {
                relation = 2;
            }
        }

        Map<String, Object> res = new HashMap<>(4);
        res.put("from", fromBean.outUsedInfo());
        res.put("to", toBean.outUsedInfo());
        res.put("relation", relation);

        return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(res), null);
    }


    /**
     * Polls the Redis lock "uis.personsync.lock" with the caller's value and a 1800 expiry. A
     * result of 1 means acquired; 0 means held elsewhere, so it sleeps 5 seconds and retries; any
     * other result gives up. The window is 1,800,000 ms, so about 360 attempts at most. An
     * interrupted sleep is logged and polling continues.
     */
    public boolean getLock(long logIndex, String value) {
        String logFlag = getClassName() + ".getLock";

        long currentMills = System.currentTimeMillis();
        boolean flag = false;
        // 设置同步超时时间，静默30分钟，若静默超过30分钟，那么此定时任务失败
        while (currentMills + 1800000 > System.currentTimeMillis()) {
            int lock = DataCenter.getInstance().getRedisClient().lock(logIndex, "uis.personsync.lock", value, 1800);

            if (1 == lock) {
                flag = true;
                break;
            } else if (0 != lock) {
                break;
            }
            logger.info("[lid:{}][{}] get lock fail, other sync job is running", logIndex, logFlag);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                logger.info("[lid:{}][{}] thread sleep exception, detail:{}", logIndex, logFlag, BasicException.getStackTrace(e));
                e.printStackTrace();
            }
        }

        return flag;
    }

    public boolean releaseLock(long logIndex, String value) {
        // The Lua script is a compare-and-delete that Redis runs atomically. The key is removed
        // only if it still holds the caller's value, so a caller cannot release a lock another
        // caller now owns. The script returns 1 when it deleted the key and 0 otherwise.
        String script = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end";
        Object result = DataCenter.getInstance().getRedisClient().eval(logIndex, script, Collections.singletonList("uis.personsync.lock"),
                Collections.singletonList(value));

        try {
            // Any result that is not a number counts as not released.
            int res = Integer.parseInt(result.toString());
            return res == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 同步过来的设备信息与库中设备信息做匹配
     *
     * @param logIndex
     * @param devices  库中设备信息
     * @param certs    同步过来的设备信息
     * @param cardNo   需要强制下线的卡号
     * @return 1=未变化 2.=新增或减少 3=其中一个或多个设备SN号已被修改
     */
    private int isDeviceChange(long logIndex, Set<DeviceCacheBean> devices, JSONArray certs, Set<String> cardNo) {

        // With no stored devices, an empty cert list means unchanged (1) and a non-empty one means
        // added (2).
        if (CollectionUtils.isEmpty(devices)) {
            if (certs == null || certs.isEmpty()) {
                return 1;
            } else if (certs != null && !certs.isEmpty()) {
                return 2;
            }
        }

        // Stored devices but no certs: every non-empty card number is collected and 3 is returned,
        // so all of them are logged out.
        if (CollectionUtils.isNotEmpty(devices) && (certs == null || certs.isEmpty())) {
            for (DeviceCacheBean bean : devices) {
                if (StringUtils.isNotEmpty(bean.getCardNo())) {
                    cardNo.add(bean.getCardNo());
                }
            }
            return 3;
        }

        // Only certs with both certSn and cardNo count, so a list made only of incomplete certs
        // makes every stored device look missing and gives 3.
        Map<String, String> certMap = new HashMap<String, String>(certs.size());
        JSONObject cert;
        int len = certs.size();
        for (int i = 0; i < len; i++) {
            cert = certs.getJSONObject(i);
            if (StringUtils.isNotBlank(cert.getString("certSn")) && StringUtils.isNotBlank(cert.getString("cardNo"))) {
                certMap.put(cert.getString("certSn"), cert.getString("cardNo"));
            }
        }

        Set<String> snSet = new HashSet<String>(devices.size());
        boolean flag = false;
        // Devices {A, B} against certs {A, C}: B is missing, so its card number is collected and 3
        // is returned before C is looked at.
        for (DeviceCacheBean bean : devices) {
            snSet.add(bean.getSn());
            if (!certMap.containsKey(bean.getSn())) {
                flag = true;
                cardNo.add(bean.getCardNo());
            }
        }
        if (flag) {
            return 3;
        }
        // Devices {A} against certs {A, B}: nothing is missing, but B is new, so 2.
        for (Map.Entry<String, String> entry : certMap.entrySet()) {
            if (!snSet.contains(entry.getKey())) {
                return 2;
            }
        }

        // Two stored devices sharing SN A against one cert A pass both loops, yet the sizes 1 and
        // 2 differ, so 2.
        if (certMap.size() != devices.size()) {
            return 2;
        }
        return 1;
    }

    /**
     * Splits the account's login sessions. Sessions whose card is in cardNo get a force-logout
     * message, and the others get a login notice. Push tokens are collected per group and sent in
     * one push each; with PN_VERSION "2", per-card messages and per-user pushes to the distinct
     * client types are added. An account without sessions gets nothing.
     */
    private void forceLogout(long logIndex, String account, Set<String> cardNo) {
        String logFlag = getClassName() + ".forceLogout";
        logger.info("[lid:{}][{}] force logout account:{}, cardNo:{}", logIndex, logFlag, account, cardNo);
        List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, account);
        if (CollectionUtils.isNotEmpty(loginList)) {
            List<String> forcePnTokens = new ArrayList<String>(2);
            Set<String> forceDevTypeSet = new HashSet<String>(4);
            List<String> noticePnTokens = new ArrayList<String>(2);
            Set<String> noticeDevTypeSet = new HashSet<String>(4);
            for (LoginCacheBean bean : loginList) {
                EcssLoginCacheBean ecssLoginCacheBean = loginCacheBeanConvert(logIndex, bean);

                if (cardNo.contains(bean.getCardNo())) {
                    rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, ecssLoginCacheBean);

                    if (PN_VERSION.equalsIgnoreCase("2")) {
                        rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, ecssLoginCacheBean, bean.getCardNo());
                    }

                    forcePnTokens.add(ecssLoginCacheBean.getPnToken());
                    forceDevTypeSet.add(rmc.getXpushClient().clientTypeChange(ecssLoginCacheBean.getClientType()));
                } else {
                    rmc.getAccountDeviceInfoOperator().saveLoginNoticeMsg(logIndex, ecssLoginCacheBean);

                    if (PN_VERSION.equalsIgnoreCase("2")) {
                        rmc.getAccountDeviceInfoOperator().saveLoginNoticeMsg(logIndex, ecssLoginCacheBean, bean.getCardNo());
                    }

                    noticePnTokens.add(ecssLoginCacheBean.getPnToken());
                    noticeDevTypeSet.add(rmc.getXpushClient().clientTypeChange(ecssLoginCacheBean.getClientType()));
                }
            }

            if (!forcePnTokens.isEmpty()) {
                rmc.getXpushClient().sendMsgByPushType(logIndex, forcePnTokens, PN_MSG_FORCE_LOGOUT, true, PN_TOPIC_FRAME);
            }
            if (PN_VERSION.equalsIgnoreCase("2") && !forceDevTypeSet.isEmpty()) {
                List<String> devTypes = new ArrayList<String>(forceDevTypeSet);
                rmc.getXpushClient().sendAMsgByUser(logIndex, account, PN_MSG_FORCE_LOGOUT, true, devTypes, PN_TOPIC_FRAME);
            }
            if (!noticePnTokens.isEmpty()) {
                rmc.getXpushClient().sendMsgByPushType(logIndex, noticePnTokens, PN_MSG_LOGIN_NOTICE, false, PN_TOPIC_FRAME);
            }
            if (PN_VERSION.equalsIgnoreCase("2") && !noticeDevTypeSet.isEmpty()) {
                List<String> devTypes = new ArrayList<String>(noticeDevTypeSet);
                rmc.getXpushClient().sendAMsgByUser(logIndex, account, PN_MSG_LOGIN_NOTICE, false, devTypes, PN_TOPIC_FRAME);
            }
        }
    }


    /**
     * 将登录缓存信息转化为企业专线登录缓存信息
     */
    private EcssLoginCacheBean loginCacheBeanConvert(long logIndex, LoginCacheBean bean) {
        // Marks the session's JSON with isEcssUser "1" and parses it back as an
        // EcssLoginCacheBean, so the saved messages carry that flag.
        JSONObject obj = bean.getJson();
        obj.put("isEcssUser", "1");

        return EcssLoginCacheBean.fromJsonStr(logIndex, obj.toJSONString());
    }

}
