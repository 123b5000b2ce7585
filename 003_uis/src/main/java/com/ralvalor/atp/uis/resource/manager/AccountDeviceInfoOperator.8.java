package com.ralvalor.atp.uis.resource.manager;
import com.alibaba.fastjson.JSONException;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.dao.IAccExtOperation;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.DbReader;
import com.ralvalor.atp.uis.resource.datacenter.DbWriter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.datacenter.RedisPipline;
import com.ralvalor.atp.uis.utils.DateTimeUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Tuple;

/**
 *
 * 封装账号、设备信息的读取和存储，数据库和缓存间的同步
 * 
 */
public class AccountDeviceInfoOperator {
    
    private static Logger logger = LoggerFactory.getLogger(AccountDeviceInfoOperator.class);
    
    private DataCenter dataCenter;
    
    private RedisClient redisClient;
    
    private IAccExtOperation accExternDao = null;
    
    private boolean isWorking = false;
    
    /**
     * 注册次数限制缓存字段（年、月、日）
     */
    private static String KEY_PREFIX_REG_TIMES_YEAR = "uis.reg_times_year_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_MONTH = "uis.reg_times_month_%s_%s";
    private static String KEY_PREFIX_REG_TIMES_DAY = "uis.reg_times_day_%s_%s";
    
    /**
     * 账号信息缓存字段
     */
    private String keyFormatAccountInfo = "uis.ai.%s";
    
    /**
     * 第三方 信息缓存字段
     */
    private String getKeyFormatThirdAccountAccountInfo = "uis.ai.%s.%s";
    
    /**
     * 设备信息缓存字段
     */
    private String keyFormatDeviceInfo = "uis.di.%s";
    
    /**
     * 账号设备关联缓存字段
     */
    private String keyFormatAccount2Device = "uis.ad.%s";
    
    /**
     * 账号证书关联缓存字段
     */
    private String keyFormatAccount2Cert = "uis.ac.%s";
    
    /**
     * 设备所关联的账号信息
     */
    private String keyFormatDevice2Account = "uis.da.%s";
    
    /**
     * 手机号和账号的关联信息
     */
    private String keyFormatMobileAccount = "uis.mobile_account.%s";
    
    /**
     * 三方账号和uis关联信息
     */
    private String keyFormatThirdAccount = "uis.third_account.%s.%s";
    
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

    private ResourceManageCenter rmc = null;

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
