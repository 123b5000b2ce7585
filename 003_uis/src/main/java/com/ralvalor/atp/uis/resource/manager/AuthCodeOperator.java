/*
 * Stores and fetches short-lived verification data in Redis: internal auth codes, SMS codes, SMS
 * codes for password-free login, authorize IDs and accredit codes, each under its own formatted
 * key with a time-to-live. init must succeed first, since it validates the code lengths and
 * lifetimes from configuration and sets isWorking, which most methods check before touching Redis.
 * The public overloads that take plain fields build a bean, generate a random code, and pass both
 * to the lower-level save method, which serializes the bean to JSON and writes it with setex.
 * Readers rebuild beans from the stored JSON, and the del methods remove the same keys.
 */
package com.ralvalor.atp.uis.resource.manager;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountEcssBean;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AuthenticatedAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.AuthorizeInfoBean;
import com.ralvalor.atp.uis.basic.pojo.InnerAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.SmsAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.utils.RandomUtil;
import com.ralvalor.atp.uis.utils.SHA1;

import java.security.SecureRandom;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 验证码（包括AuthCode&AccreditCode）操作类
 */
@SuppressWarnings({ "all" })
public class AuthCodeOperator {

	// Fixed prefix for every log flag, built as getClassName() plus "." plus the method name.
	private String getClassName() {
		return "AuthCodeOperator";
	}

	private static final Logger logger = LoggerFactory.getLogger(AuthCodeOperator.class);

	// Shared across calls to add unpredictable bits to internal auth codes.
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();

	// Key templates filled in with String.format, so a null argument becomes the text "null" in
	// the key. For example, mobile m, type value t and card c give uis.sms_auth_code_m_t_c, and
	// the reader must pass the same three values to hit that key.
	private final static String KEY_INNER_AUTH_CODE = "uis.inner_auth_code_%s";
	private final static String KEY_SMS_AUTH_CODE = "uis.sms_auth_code_%s_%s_%s";
	private final static String KEY_AUTHENTICATE_SMS_AUTH_CODE = "uis.authenticate_sms_auth_code_%s_%s";
	private final static String KEY_AUTHORIZE_ID = "uis.authorize_id_%s_%s";
	private final static String KEY_ACCREDIT_CODE = "uis.accredit_code_%s_%s";

	// Assigned by init even when the check that follows fails, but isWorking stays false in that
	// case.
	private RedisClient redisClient = null;
	// Set to true only at the end of init, after every config value has passed its check.
	private boolean isWorking = false;
	
	/**************************CONFIG_DATA***********************/
	private int AUTH_CODE_SMS_LENGTH;
	// Lengths, in characters, that RandomUtil.random uses for SMS codes, authorize IDs and
	// accredit codes; init rejects values of zero or less.
	private int AUTH_ID_LENGTH;
	private int ACCREDIT_CODE_LENGTH;
	
	/**
	 * 有效期单位为秒
	 */
	private int AUTH_CODE_INNER_VALID_TIME;
	private int AUTH_CODE_SMS_VALID_TIME;
	private int AUTHORIZE_ID_VALID_TIME;
	private int ACCREDIT_CODE_VALID_TIME;
	/**************************CONFIG_DATA END**************************/


	public boolean init(long logIndex, RedisClient redisClient, Config cfg) {
		final String logFlag = getClassName() + ".init";
		
		// Returns false without reading any configuration if the client is missing or not yet
		// working.
		this.redisClient = redisClient;
		if (null == redisClient || !redisClient.isWorking()) {
			logger.error("[lid:{}][{}]  {} initialized fail! redisClient in null or uninitialized!", logIndex, logFlag,
					getClassName());
			return false;
		}
		
		//初始化CONFIG配置
		AUTH_CODE_SMS_LENGTH = cfg.getInt("auth.code.sms.length");
		if (AUTH_CODE_SMS_LENGTH <= 0) {
			logger.error("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, 
					"auth.code.sms.length", AUTH_CODE_SMS_LENGTH);
			return false;
		}
		AUTH_ID_LENGTH = cfg.getInt("authorize.id.length");
		if (AUTH_ID_LENGTH <= 0) {
			logger.error("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, 
					"authorize.id.length", AUTH_ID_LENGTH);
			return false;
		}
		ACCREDIT_CODE_LENGTH = cfg.getInt("accredit.code.length");
		if (ACCREDIT_CODE_LENGTH <= 0) {
			logger.error("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, 
					"accredit.code.length", ACCREDIT_CODE_LENGTH);
			return false;
		}
		
		// Configured lifetimes are in minutes and stored as seconds. A setting of 5 becomes 300,
		// while 0 or a negative setting gives a value of zero or less and makes init fail.
		AUTH_CODE_INNER_VALID_TIME = 60 * cfg.getInt("auth.code.inner.valid.time");
		if (AUTH_CODE_INNER_VALID_TIME <= 0) {
			logger.error("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, 
					"auth.code.inner.valid.time", AUTH_CODE_INNER_VALID_TIME);
			return false;
		}
		AUTH_CODE_SMS_VALID_TIME = 60 * cfg.getInt("auth.code.sms.valid.time");
		if (AUTH_CODE_SMS_VALID_TIME <= 0) {
			logger.error("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, 
					"auth.code.sms.valid.time", AUTH_CODE_SMS_VALID_TIME);
			return false;
		}
		AUTHORIZE_ID_VALID_TIME = 60 * cfg.getInt("authorize.id.valid.time");
		if (AUTHORIZE_ID_VALID_TIME <= 0) {
			logger.error("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, 
					"authorize.id.valid.time", AUTHORIZE_ID_VALID_TIME);
			return false;
		}
		ACCREDIT_CODE_VALID_TIME = 60 * cfg.getInt("accredit.code.valid.time");
		if (ACCREDIT_CODE_VALID_TIME <= 0) {
			logger.error("[lid:{}][{}]  configure data error!{} ={}", logIndex, logFlag, 
					"accredit.code.valid.time", ACCREDIT_CODE_VALID_TIME);
			return false;
		}
		
		// Reached only if every check above passes; any earlier return leaves the operator
		// unusable.
		isWorking = true;
		return isWorking;
	}

	// Lifetime of SMS codes in seconds, the same value saveSmsAuthCode and
	// saveAuthenticateSmsAuthCode pass to setex.
	public int getSmsValidTime() {
		return AUTH_CODE_SMS_VALID_TIME;
	}
	
	public boolean saveInnerAuthCode(long logIndex, String code, InnerAuthCodeBean content, int seconds) {
		final String logFlag = getClassName() + ".saveInnerAuthCode";
		logger.info("[lid:{}][{}]  parameter code:{} innerAuthCodeBean:{}!", logIndex, logFlag, code,
				null == content ? null : content.toJSONString());
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return false;
		}
		if (null == content) {
			logger.error("[lid:{}][{}]  parameter error! your inner authcode bean is null!", logIndex, logFlag);
			return false;
		}
		// The result is whatever setex reports, so the caller learns whether the store worked.
		return redisClient.setex(logIndex, String.format(KEY_INNER_AUTH_CODE, code), content.toJSONString(), seconds);
	}
	
	public InnerAuthCodeBean getContentByInnerAuthCode(long logIndex, String code) {
		final String logFlag = getClassName() + ".getContentByInnerAuthCode";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return null;
		}
		// A missing or expired key gives get's result straight to fromJSONStr, so what comes back
		// then depends on that parser.
		return InnerAuthCodeBean.fromJSONStr(logIndex, redisClient.get(logIndex, String.format(KEY_INNER_AUTH_CODE, code)));
	}

	public void delInnerAuthCode(long logIndex, String code) {
		final String logFlag = getClassName() + ".delInnerAuthCode";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
		}
		// Runs the delete even when isWorking is false, after logging.
		redisClient.del(logIndex, String.format(KEY_INNER_AUTH_CODE, code));
	}

	public boolean saveSmsAuthCode(long logIndex, String mobile, SmsAuthCodeBean content, SmsType type, int seconds) {
		final String logFlag = getClassName() + ".saveSmsAuthCode";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return false;
		}
		if (null == content) {
			logger.error("[lid:{}][{}]  parameter error! your SmsAuthCodeBean is null!", logIndex, logFlag);
			return false;
		}
		// The card number comes from the bean, while the reader takes it as a parameter. Both must
		// match, along with the mobile and the SmsType value, for a later lookup to find the
		// entry.
		return redisClient.setex(logIndex, 
				String.format(KEY_SMS_AUTH_CODE, mobile, type.value, content.getCardNo()), 
				content.toJSONString(), seconds);
	}
	
	
	/***
	 * 免密登录保存验证码
	 * @param logIndex
	 * @param mobile
	 * @param content
	 * @return
	 */
	public boolean saveAuthenticatedAuthCode(long logIndex, String mobile, AuthenticatedAuthCodeBean content, int seconds) {
		final String logFlag = getClassName() + ".saveSmsAuthCode";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return false;
		}
		if (null == content) {
			logger.error("[lid:{}][{}]  parameter error! your SmsAuthCodeBean is null!", logIndex, logFlag);
			return false;
		}
		// Keyed by mobile and card number only, with no SmsType, so a new save for the same pair
		// replaces the earlier code.
		return redisClient.setex(logIndex, 
				String.format(KEY_AUTHENTICATE_SMS_AUTH_CODE, mobile, content.getCardNo()), 
				content.toJSONString(), seconds);
	}
	
	public SmsAuthCodeBean getContentBySmsAuthCode(long logIndex, String mobile, SmsType type, String cardNo) {
		final String logFlag = getClassName() + ".getContentBySmsAuthCode";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return null;
		}
		return SmsAuthCodeBean.fromJSONStr(logIndex, 
				redisClient.get(logIndex, String.format(KEY_SMS_AUTH_CODE, mobile, type.value, cardNo)));
	}
	
	/***
	 * 免密登录获取验证码
	 * @param logIndex
	 * @param mobile
	 * @param cardNo
	 * @return
	 */
	public AuthenticatedAuthCodeBean getContentByAuthenticatedAuthCode(long logIndex, String mobile, String cardNo) {
		final String logFlag = getClassName() + ".getContentByAuthenticatedAuthCode";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return null;
		}
		return AuthenticatedAuthCodeBean.fromJSONStr(logIndex, 
				redisClient.get(logIndex, String.format(KEY_AUTHENTICATE_SMS_AUTH_CODE, mobile, cardNo)));
	}
	
	public void delSmsAuthCode(long logIndex, String mobile, SmsType type, String cardNo) {
		// Unlike the getters, this delete and the ones below do not check isWorking before calling
		// the client.
		redisClient.del(logIndex, String.format(KEY_SMS_AUTH_CODE, mobile, type.value, cardNo));
	}
	
	/***
	 * delete 免密登录时保存的verifyCode 
	 * @param logIndex
	 * @param mobile
	 * @param cardNo
	 */
	public void delAuthenticatedAuthCode(long logIndex, String mobile, String cardNo) {
		redisClient.del(logIndex, String.format(KEY_AUTHENTICATE_SMS_AUTH_CODE, mobile, cardNo));
	}

	//保存AuthorizeInfo的值为json字符串
	public boolean saveAuthorizeId(long logIndex, String authorizeId, AuthorizeInfoBean content, int seconds) {
		final String logFlag = getClassName() + ".saveAuthorizeId";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return false;
		}
		if (null == content) {
			logger.error("[lid:{}][{}]  parameter error! your AuthorizeInfoBean is null!", logIndex, logFlag);
			return false;
		}
		// The key uses the account stored in the bean, so getAuthorizeInfo and delAuthorizeInfo
		// must be given that same account.
		return redisClient.setex(logIndex, 
				String.format(KEY_AUTHORIZE_ID, content.getAccount(), authorizeId), 
				content.toJSONString(), seconds);
	}
	
	public AuthorizeInfoBean getAuthorizeInfo(long logIndex, String account, String authorizeId) {
		final String logFlag = getClassName() + ".getAuthorizeInfo";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return null;
		}
		return AuthorizeInfoBean.fromJSONStr(logIndex, 
				redisClient.get(logIndex, String.format(KEY_AUTHORIZE_ID, account, authorizeId)));
	}
	
	public void delAuthorizeInfo(long logIndex, String account, String authorizeId) {
		redisClient.del(logIndex, String.format(KEY_AUTHORIZE_ID, account, authorizeId));
	}

	/**
	 * 
	 * 功 能：保存Accredit授权临时码
	 * @param logIndex
	 * @param account 用户账号
	 * @param ticket 用户登陆时对应的ticket，可为null
	 */
	public boolean saveAccreditCode(long logIndex, String accreditCode, String account, String ticket, int seconds) {
		final String logFlag = getClassName() + ".saveAccreditCode";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return false;
		}
		if (null == account) {
			logger.error("[lid:{}][{}]  parameter error! your account is null!", logIndex, logFlag);
			return false;
		}
		// Stores account and ticket together as JSON; ticket may be null, for example when
		// createAccreditCode calls this.
		JSONObject joInfo = new JSONObject();
		joInfo.put("account", account);
		joInfo.put("ticket", ticket);
		return redisClient.setex(logIndex, String.format(KEY_ACCREDIT_CODE, account, accreditCode), joInfo.toJSONString(), seconds);
	}

	/**
	 * 
	 * 功 能：获取Accredit授权临时码对应的信息
	 * @param logIndex 
	 * @param account 用户账号
	 * @param accreditCode accredit授权操作临时码
	 * @return 包含account和ticket的json字符串
	 */
	public String getAccreditCode(long logIndex, String account, String accreditCode) {
		final String logFlag = getClassName() + ".getAccreditCode";
		if (!isWorking) {
			logger.error("[lid:{}][{}]  parameter error! your redis client is null or unworking!", logIndex, logFlag);
			return null;
		}
		// Returns the raw JSON text, not a bean; callers parse the account and ticket themselves.
		return redisClient.get(logIndex, String.format(KEY_ACCREDIT_CODE, account, accreditCode));
	}

	/**
	 * 
	 * 功 能：删除Accredit授权临时码
	 * @param logIndex
	 * @param account 用户账号
	 * @param accreditCode accredit授权操作临时码
	 */
	public void delAccreditCode(long logIndex, String account, String accreditCode) {
		redisClient.del(logIndex, String.format(KEY_ACCREDIT_CODE, account, accreditCode));
	}
	
	// 时间戳加安全随机数，防止内部验证码被猜测
	private String getInnerAuthCode() {
		// The SHA-1 of the current time in milliseconds joined with a random long, so two codes
		// made in the same millisecond still differ.
		return SHA1.getSHA1ofStr(String.valueOf(System.currentTimeMillis()) + SECURE_RANDOM.nextLong());
	}
	
	private String getSmsAuthCode() {
		return RandomUtil.random(AUTH_CODE_SMS_LENGTH);
	}
	
	private String getAuthorizeId() {
		return RandomUtil.random(AUTH_ID_LENGTH);
	}
	
	private String getAccreditCode() {
		return RandomUtil.random(ACCREDIT_CODE_LENGTH);
	}
	
	// The generated code is returned whether or not the store succeeded, because the boolean from
	// the inner save is not checked.
	public String saveInnerAuthCode(long logIndex, String account, String mobile, String cardNo, String sn) {
		InnerAuthCodeBean bean = new InnerAuthCodeBean();
		bean.setAccount(account);
		bean.setMobile(mobile);
		bean.setCardNo(cardNo);
		bean.setSn(sn);
		String innerCode = getInnerAuthCode();
		saveInnerAuthCode(logIndex, innerCode, bean, AUTH_CODE_INNER_VALID_TIME);
		return innerCode;
	}
	
	public String saveSmsAuthCode(long logIndex, String account, String mobile, String cardNo, String sn, SmsType type) {
		String smsAuthCode = getSmsAuthCode();
		SmsAuthCodeBean bean = new SmsAuthCodeBean();
		bean.setAccount(account);
		bean.setMobile(mobile);
		bean.setAuthCode(smsAuthCode);
		bean.setCardNo(cardNo);
		bean.setSn(sn);
		// Unlike the inner-code overload, this returns null when the store fails, so a non-null
		// result means the code is in Redis.
		if (saveSmsAuthCode(logIndex, mobile, bean, type, AUTH_CODE_SMS_VALID_TIME)) {
			return smsAuthCode;
		}
		return null;
	}
	
	

	/**
	 * 
	 * 功 能：免密码时生成短信码
	 * @param logIndex
	 * @param accountInfo 用户账号信息
	 * @return 成功返回短信验证码，出错返回null
	 */
	public String saveAuthenticateSmsAuthCode(long logIndex, AccountInfoBean accountInfo, String mobile, 
			String cardNo, String sn, AccountEcssBean accountEcInfo, Integer writeThirdAccount) {
		final String logFlag = getClassName() + ".saveAuthenticateSmsAuthCode";
		String smsAuthCode = getSmsAuthCode();
		logger.info("[lid:{}][{}] param info is accountInfo:{}, mobile:{}, accountEcInfo:{}",
				logIndex, logFlag,
				JSONObject.toJSONString(accountInfo),
				mobile,
				JSONObject.toJSONString(accountEcInfo));
		// Each input may be null; the account, ECSS account and account mobile then stay null and
		// the bind check below fails.
		String account = null == accountInfo ? null : accountInfo.getAccount();
		String ecssAccount = null == accountEcInfo ? null : accountEcInfo.getAccount();
		String atMobile = null == accountInfo ? null : accountInfo.getMobile();
		logger.info("[lid:{}][{}] param info is account:{}, "
				+ "ecssAccount:{}, atMobile:{}",
				logIndex, logFlag,
				account,
				ecssAccount,
				atMobile);
		AuthenticatedAuthCodeBean bean = new AuthenticatedAuthCodeBean();
		// accountEcInfo fields are copied only when it is present, like the null-tolerant reads
		// above.
		if (null != accountEcInfo) {
			bean.setThirdId(accountEcInfo.getId());
			bean.setEcCode(accountEcInfo.getEcCode());
		}
		bean.setAccount(account);
		bean.setEcssAccount(ecssAccount);
		bean.setMobile(mobile);
		bean.setAuthCode(smsAuthCode);
		bean.setCardNo(cardNo);
		bean.setSn(sn);
		bean.setWriteThirdAccount(writeThirdAccount);
		// No binding is needed only when the account equals the ECSS account and the account's
		// mobile equals the given mobile, both non-blank. For example, account a, ECSS account a,
		// stored mobile m and given mobile m give 0; a different mobile or a null accountEcInfo
		// gives 1.
		if (StringUtils.isNotBlank(account) && account.equals(ecssAccount) 
				&& StringUtils.isNotBlank(atMobile) && atMobile.equals(mobile)) {
			logger.info("[lid:{}][{}] same account mobile:{}, account:{}",
					logIndex, logFlag,
					mobile,
					account);
			bean.setNeedBindMobile(0);
		} else {
			logger.info("[lid:{}][{}] not same account mobile:{}, account:{}",
					logIndex, logFlag,
					mobile,
					account);
			bean.setNeedBindMobile(1);
		}
		logger.info("[lid:{}][{}] param info is AuthenticatedAuthCodeBean:{}",
				logIndex, logFlag,
				JSONObject.toJSONString(bean));
		// Stored under the password-free key, keyed by mobile and card number, with the SMS
		// lifetime.
		if (saveAuthenticatedAuthCode(logIndex, mobile, bean, AUTH_CODE_SMS_VALID_TIME)) {
			return smsAuthCode;
		} else {
			logger.error("[lid:{}][{}] saveAuthenticatedAuthCode error!",
					logIndex, logFlag);
			return null;
		}

	}
	
	/**
	 * 创建authorizeId
	 * @param logIndex
	 * @return
	 */
	public String saveAuthorizeId(long logIndex, String account, String pnToken,
			String deviceName, String clientType, String cardNo, String sn) {
		String authorizeId = getAuthorizeId();
		AuthorizeInfoBean bean = new AuthorizeInfoBean();
		bean.setAccount(account);
		bean.setCardNo(cardNo);
		bean.setSn(sn);
		bean.setPnToken(pnToken);
		bean.setDeviceName(deviceName);
		bean.setClientType(clientType);
		// The authorize ID is returned even if this save fails, since its result is ignored.
		saveAuthorizeId(logIndex, authorizeId, bean, AUTHORIZE_ID_VALID_TIME);
		return authorizeId;
	}
	
	/**
	 * 
	 * 功 能：生成Accredit授权操作临时码
	 * @param logIndex
	 * @param sysAccount 用户账号
	 * @return 授权操作临时码
	 */
	public String createAccreditCode(long logIndex, String sysAccount) {
		// No ticket is attached, and the return value of accreditCodeHandle is ignored, so the
		// code is returned even if it was not stored.
		String accreditCode = getAccreditCode();
		accreditCodeHandle(logIndex, accreditCode, sysAccount, null);
		return accreditCode;
	}

	/**
	 * 功 能：存储accredit授权码
	 * @param logIndex
	 * @param accreditCode
	 * @param sysAccount
	 * @param ticket
	 * @return 成功返回授权码，出错返回null
	 */
	public String accreditCodeHandle(long logIndex, String accreditCode, String sysAccount, String ticket) {
		// Returns the code only when the store succeeded and null otherwise, including when
		// sysAccount is null.
		if (saveAccreditCode(logIndex, accreditCode, sysAccount, ticket, ACCREDIT_CODE_VALID_TIME)) {
			return accreditCode;
		}
		return null;
	}

}
