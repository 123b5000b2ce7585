package com.ralvalor.atp.uis.resource.manager;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.DbReader;
import com.ralvalor.atp.uis.resource.datacenter.DbWriter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.datacenter.RedisPipline;
import com.ralvalor.atp.uis.utils.SpellUtil;
import com.ralvalor.thrift.datatype.ResStr;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDeviceInfoOperator {


    private static Logger logger = LoggerFactory.getLogger(AccountDeviceInfoOperator.class);

    private DataCenter dataCenter;

    private RedisClient redisClient;

    private ResourceManageCenter rmc = null;

    /**
     * Key format in redis of account information
     */
    private String keyFormatAccountInfo = "uis.ai.%s";

    private String keyFormatAccount2Device = "uis.ad.%s";

    private String keyFormatAccount2Cert = "uis.ac.%s";

    private String keyFormatDevice2Account = "uis.da.%s";

    private String keyFormatMobileAccount = "uis.mobile_account.%s";

    private String keyFormatAliasAccount = "uis.alias_account.%s";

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
        if (!redisClient.rename(logIndex, oldA2DRedisKey, newA2DRedisKey)) {
            logger.error("[lid:{}][{}] rename key in redis fail! oldA2DRedisKey:{}, newA2DRedisKey: {}", logIndex,
                    logFlag, oldA2DRedisKey, newA2DRedisKey);
            return false;
        }

        String oldA2CertRedisKey = String.format(keyFormatAccount2Cert, oldAccount);
        String newA2CertRedisKey = String.format(keyFormatAccount2Cert, newAccount);
        if (!redisClient.rename(logIndex, oldA2CertRedisKey, newA2CertRedisKey)) {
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
}
