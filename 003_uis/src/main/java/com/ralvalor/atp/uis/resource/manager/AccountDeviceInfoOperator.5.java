package com.ralvalor.atp.uis.resource.manager;
import com.ralvalor.atp.uis.basic.pojo.AccountDevice;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.Device;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.DbWriter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.datacenter.RedisPipline;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.DateTimeUtil;
import com.ralvalor.thrift.datatype.ResStr;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDeviceInfoOperator {

    private static Logger logger = LoggerFactory.getLogger(AccountDeviceInfoOperator.class);

    private DataCenter dataCenter;
    private RedisClient redisClient;
    private int expierAccountInfo;

    private ResourceManageCenter rmc = null;

    // 授权手机设备对好友帐号重试失败的最大次数
    private int MAX_ACCREDIT_CHECK_FRIEND_MOBILE_FAIL_TIMES;

    // 绑定手机与好友手机匹配最大失败次数
    private int MAX_CHECK_FRIEND_MOBILE_FAIL_TIMES;

    private boolean isWorking = false; // 是否可以与后台通信

    private String keyFormatDeviceInfo = "uis.di.%s"; //Redis Key: 根据cardNo获取device对象
    private String keyFormatAccount2Device = "uis.ad.%s";//Redis Key: 根据account获取AccountDevice对象
    private String keyFormatAccount2Cert = "uis.ac.%s";  //Redis Key: 根据account获取该账号生成证书时绑定的AccountDevice对象
    private String keyFormatDevice2Account = "uis.da.%s";//Redis Key: 根据cardNo获取account对象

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

}
