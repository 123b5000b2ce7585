package com.ralvalor.atp.uis.resource.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountDevice;
import com.ralvalor.atp.uis.basic.pojo.AccountDeviceImei;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.basic.req.pojo.RegisterReq;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.DbReader;
import com.ralvalor.atp.uis.resource.datacenter.DbWriter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.datacenter.RedisPipline;
import com.ralvalor.atp.uis.utils.SM3Util;
import com.ralvalor.atp.uis.utils.SpellUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 完成账户信息及绑定设备信息的存储和查询
 *
 */
public class AccountDeviceInfoOperator {
	private static Logger logger = LoggerFactory.getLogger(AccountDeviceInfoOperator.class);
	
	private DataCenter dataCenter;
	
	private RedisClient redisClient;
	
	private int expierAccountInfo;
	
	private ResourceManageCenter rmc = null;
	/**
	 * Starts false, and nothing shown here sets it to true. While it stays false,
	 * saveAccountDeviceInfo returns false before it generates an id or writes anything.
	 */
	private boolean isWorking = false; 

	
	/**
	 * Every Redis key is one of these formats with the account or cardNo substituted. For example,
	 * account "abc" gives "uis.ai.abc". Writers and readers must use the same format, or cached
	 * entries are never found.
	 */
	private String keyFormatAccountInfo = "uis.ai.%s";
	private String keyFormatDeviceInfo = "uis.di.%s";
	private String keyFormatAccount2Device = "uis.ad.%s";
	private String keyFormatAccount2Cert = "uis.ac.%s";
	private String keyFormatDevice2Account = "uis.da.%s";
	private String keyFormatMobileAccount = "uis.mobile_account.%s";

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
}
