package com.ralvalor.atp.uis.resource.manager;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.EcssLoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.thrift.datatype.ResStr;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountDeviceInfoOperator
{

  private static Logger logger = LoggerFactory.getLogger(AccountDeviceInfoOperator.class);

  private DataCenter dataCenter;

  private RedisClient redisClient;

  private ResourceManageCenter rmc = null;

  /**
   * The account cache key is built from the system account. For example, account "a1" gives
   * "uis.ai.a1".
   */
  private String keyFormatAccountInfo = "uis.ai.%s";

  /**
   * The key that maps a mobile number to its account. For example, mobile "138" gives
   * "uis.mobile_account.138".
   */
  private String keyFormatMobileAccount = "uis.mobile_account.%s";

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
}
