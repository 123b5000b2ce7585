package com.ralvalor.atp.uis.resource.manager;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountCacheBean;
import com.ralvalor.atp.uis.basic.pojo.AccountDevice;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountSnBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.AuthenticatedAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.req.pojo.AccountLoginReq;
import com.ralvalor.atp.uis.basic.req.pojo.JudgeCompleteReq;
import com.ralvalor.atp.uis.basic.req.pojo.LoginCommonReq;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.dao.IAccExtOperation;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.datacenter.RedisPipline;
import com.ralvalor.atp.uis.utils.SM3Util;
import com.ralvalor.thrift.datatype.ResStr;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Account, device and third-party account operations that keep the relational store and the Redis
 * cache in step. Methods that write both write the database first, so a cache failure leaves the
 * rows in place and only the return value reports it.
 */
public class AccountDeviceInfoOperator {
    private static Logger logger = LoggerFactory.getLogger(AccountDeviceInfoOperator.class);

    private RedisClient redisClient;

    private ResourceManageCenter rmc = null;

    private IAccExtOperation accExternDao = null;

    private String getKeyFormatThirdAccountAccountInfo = "uis.ai.%s.%s";

    private String keyFormatAccount2Device = "uis.ad.%s";

    private String keyFormatDevice2Account = "uis.da.%s";

    private String keyFormatThirdAccount = "uis.third_account.%s.%s";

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
}
