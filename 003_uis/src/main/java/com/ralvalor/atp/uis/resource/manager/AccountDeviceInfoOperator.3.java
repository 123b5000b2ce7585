package com.ralvalor.atp.uis.resource.manager;
import com.ralvalor.atp.uis.basic.pojo.AccountCerts;
import com.ralvalor.atp.uis.basic.pojo.AccountDevice;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.Device;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.DbReader;
import com.ralvalor.atp.uis.resource.datacenter.DbWriter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.utils.SM3Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages account, device and certificate information: lookups of accounts by
 * user flag, mobile or alias, device and certificate queries per account,
 * relation checks, and updates of account status, password and stored account
 * information.
 */
public class AccountDeviceInfoOperator{

    private static Logger logger = LoggerFactory.getLogger(AccountDeviceInfoOperator.class);
    private DataCenter dataCenter;

    private RedisClient redisClient;
    private int expierAccountInfo;

    private ResourceManageCenter rmc = null;
    
    private String keyFormatAccountInfo = "uis.ai.%s";//system account info
    private String keyFormatAccount2Device = "uis.ad.%s";//system account 和 device redis key 格式，存hash类型数据
    private String keyFormatAccount2Cert = "uis.ac.%s";//system account 和 cert redis key 格式，存hash类型数据
    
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
            // LOGINTYPE is a static field shared by all callers, so it holds the type of the most
            // recent lookup: 1 for system account, 2 for mobile, 3 for alias. It is left unchanged
            // when no format matches.
            UisConstants.LOGINTYPE = 1;
            return userFlag;
        } else if (rmc.getCommonUtils().isValidMobile(userFlag)) {
            UisConstants.LOGINTYPE = 2;
            return getAccountByMobile(logIndex,userFlag);
        } else if (rmc.getCommonUtils().isCustomizeAccount(userFlag)) {
            UisConstants.LOGINTYPE = 3;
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
}
