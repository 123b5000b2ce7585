package com.ralvalor.atp.uis.handler;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.InnerAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.SmsAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendMobileResetPwdReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsAuthCodeReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsResetPwdReq;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.DateTimeUtil;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHandler {

	private static Logger logger = LoggerFactory.getLogger(LoginHandler.class);
	

	
	private ResourceManageCenter rmc;
	
	private int MAX_CHECK_FRIEND_FAIL_TIMES;
	
	private String PN_TOPIC_FRAME;
	
	private String PN_MSG_MOFIFY_LOGOUT;
	
	private String PN_VERSION;
	
	

	/**
	 * Verifies an SMS reset-password code for a device. The codes are 1 no account for the mobile,
	 * 6 default password still set, 3 account not bound to the card, 5 inner code unknown, 4 SMS
	 * code wrong or missing, and 2 card mismatch.
	 */
	public ResStr checkSmsAuthCode(long logIndex, String cardNo, String sn, CheckSmsAuthCodeReq req ) {
		String logFlag = getClassName() + ".checkSmsAuthCode";
		ResStr res = new ResStr(0,null,null);
		
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByMobile(logIndex, req.getMobile());
		
		if (null == accountInfo) {
			logger.error("[lid:{}][{}] cann't get information with mobile:{}", logIndex, logFlag, req.getMobile());
			res.res = 1;
			res.value = null;
			return res;
		}
		
		// Accounts whose password still equals the default are rejected with 6 before any code
		// check.
		if (UisConstants.DEFAULT_PASSWORD.equals(accountInfo.getPassword())) {
			logger.error("[lid:{}][{}]mobileLogin: Account not transfer:{}", logIndex, logFlag, accountInfo);
			
			res.res = 6;
			res.value = null;
			return res;
		}
		if (!rmc.getAccountDeviceInfoOperator().checkAccountCertRelation(logIndex, accountInfo.getAccount(), cardNo)) {
			logger.error("[lid:{}][{}]checkSmsAuthCodeing: account device no relation. account:{}, cardNo:{}", logIndex, logFlag,
					accountInfo.getAccount(), cardNo);
			res.res = 3;
			res.value = null;
			return res;
		}
		
		Set<String> cardNos = rmc.getAccountDeviceInfoOperator().getCertCardNosByAccount(logIndex, accountInfo.getAccount());

		if ((null != cardNos) && (cardNos.contains(cardNo))) {
			InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex, req.getInnerAuthCode());
			if (null == inner) {
				logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", logIndex, logFlag);
				res.res = 5;
				res.value = null;
				return res;
			}
			SmsAuthCodeBean sms = rmc.getAuthCodeOperator().getContentBySmsAuthCode(logIndex, req.getMobile(), SmsType.RESET_PWD
					, cardNo);
			// The SMS code is looked up under the RESET_PWD type and this card, so a code sent for
			// another type or device never matches.
			if ((null == sms) || (!sms.getAuthCode().equals(req.getAuthCode()))) {
				logger.error("[lid:{}][{}] Sms Auth Code error! smsType:{}, request:{}", logIndex,
						logFlag, SmsType.RESET_PWD, req.getAuthCode());
				res.res = 4;
				res.value = null;
				return res;
			}
			if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
				logger.error("[lid:{}][{}]checkSmsAuthCodeing: cardNo not accordance, cardNo:{}", logIndex,
						logFlag, cardNo);
				res.res = 2;
				res.value = null;
				return res;
			}
			// Both codes are deleted only after every check passes, which makes them single-use. A
			// new inner code tied to the mobile and card is then issued for the follow-up
			// checkSmsResetPwd.
			rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, req.getInnerAuthCode());
			rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, req.getMobile(), SmsType.RESET_PWD, cardNo);
			JSONObject joResValue = new JSONObject();
			joResValue.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, null
					, req.getMobile(), cardNo, sn));
			// The alias is returned when it is set, otherwise the account name.
			if (null != accountInfo.getAlias())
				joResValue.put("account", accountInfo.getAlias());
			else
				joResValue.put("account", accountInfo.getAccount());
			
			res.res = 0;
			res.value = joResValue.toJSONString();
			return res;
		}
		
		logger.error("[lid:{}][{}] cann't get cards with account:{}", logIndex, logFlag, accountInfo.getAccount());
		res.res = 2;
		res.value = null;
		return res;
	}
	
	/**
	 * A blank cached ticket or a missing login cache still returns success (0), so logging out
	 * twice is harmless.
	 */
	public ResStr logout(long logIndex, String account, int clientType, String pnToken, String cardNo) {
		String logFlag = getClassName() + ".logout";
		ResStr res = new ResStr(0,null,null);
		String ticket = rmc.getTicketOperator().getCachedTicketByClientType(logIndex, account, clientType);
		if(StringUtils.isBlank(ticket)) {
			return res;
		}
		LoginCacheBean cache = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
		if(null != cache ) {
			// Only the device that logged in may log out. A different card gets result 1 and the
			// ticket is kept.
			if (!cache.getCardNo().equalsIgnoreCase(cardNo)) {
				res.res = 1;
				res.value = "退出与登录时设备不一致";
				return res;
			}
			//	踢掉相应终端
			rmc.getTicketOperator().destoryTicket(logIndex, ticket);
			rmc.getTicketOperator().delCachedTicketByClientType(logIndex, account, clientType, pnToken);
		}
		
		return res;
	}
	
	
	public ResStr checkAccountDevice(long logIndex, String cardNo, String account) {
		String logFlag = getClassName() + ".checkAccountDevice";
		
		ResStr res = new ResStr(0,null,null);
		
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, account);
		if (null == accountInfo) {
			logger.error("[lid:{}][{}]  We cann't find any information with account:{}", 
					logIndex, logFlag, cardNo, account);
			res.res = 1;
			return res;
		}
		
		if (!rmc.getAccountDeviceInfoOperator().checkAccountCertRelation(logIndex, accountInfo.getAccount(), cardNo)) {
			logger.error("[lid:{}][{}] Check relation between account:{} and device:{} fail!", logIndex, logFlag, account, cardNo);
			res.res = 2;
			res.value =	null;
			return res;
		}
		
		return res;
	}
	
	public ResStr checkSmsResetPwd(long logIndex, String cardNo, CheckSmsResetPwdReq req) {
		String logFlag = getClassName() + ".checkSmsResetPwd";
		
		ResStr res = new ResStr(0,null,null);
		
		InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex, req.getInnerAuthCode());
		if (null == inner) {
			logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", logIndex, logFlag);
			res.res = 3;
			return res;
		}
		
		// The inner code must have been issued for this same mobile and card, which ties the reset
		// to the earlier checkSmsAuthCode call.
		if (!req.getMobile().equals(inner.getMobile())) {
			logger.error("[lid:{}][{}]  mobile is invalid! mobile in your request:{}, mobile in InnerAuthCodeBean:{}", 
					logIndex, logFlag, req.getMobile(), inner.getMobile());
			res.res = 1;
			return res;
		}
		
		if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
			logger.error("[lid:{}][{}]  cardNo is invalid! cardNo in your request:{}, cardNo in InnerAuthCodeBean:{}", 
					logIndex, logFlag, cardNo, inner.getCardNo());
			res.res = 2;
			return res;
		}
		
		String account = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex, req.getMobile());
		rmc.getAccountDeviceInfoOperator().modifyPassword(logIndex, account, req.getPasswd());
		// The inner code is deleted right after the password change, so it cannot be reused for a
		// second reset.
		rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, req.getInnerAuthCode());
		
		//	修改密码成功，需要通知其他所有终端
		List<String> accounts = new ArrayList<String>();
		accounts.add(account);
		
		List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex, accounts);
		// Logout notices are cached and pushed only when the account has online push tokens.
		// Tickets are destroyed after this in either case, so every session must log in again.
		if (!CollectionUtils.isEmpty(pnTokens)) {
			//系统通知缓存
			List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, account);
			for (LoginCacheBean bean : loginList) {
				rmc.getAccountDeviceInfoOperator().saveModifyLogoutMsg(logIndex, account, bean.getCardNo(), bean);
			}
			rmc.getXpushClient().sendMsgByPushType(logIndex, pnTokens, PN_MSG_MOFIFY_LOGOUT, true, PN_TOPIC_FRAME);
			// With push version "2", an extra per-user message also goes to pc and ad device
			// types.
			if (PN_VERSION.equalsIgnoreCase("2")) {
				List<String> devTypes = new ArrayList<String>();
				devTypes.add("pc");
				devTypes.add("ad");
				rmc.getXpushClient().sendAMsgByUser(logIndex, account, PN_MSG_MOFIFY_LOGOUT, true, devTypes, PN_TOPIC_FRAME);
			}
		}
		
		List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex, accounts);
		if(CollectionUtils.isNotEmpty(tickets)){
			for (String tmpTicket : tickets) {
				rmc.getTicketOperator().destoryTicket(logIndex, tmpTicket);
			}
		}
		
		return res;
	}
	
	public ResStr checkFriendMobileResetPwd(long logIndex, String cardNo, CheckFriendMobileResetPwdReq req) {
		String logFlag = getClassName() + ".checkFriendMobileResetPwd";
		
		ResStr res = new ResStr(0,null,null);
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, req.getAccount());
		if (null == accountInfo) {
			logger.error("[lid:{}][{}]  We cann't find any information with account:{}", 
					logIndex, logFlag, cardNo, req.getAccount());
			res.res = 1;
			return res;
		}
		
		InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex, req.getInnerAuthCode());
		if (null == inner) {
			logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", logIndex, logFlag);
			res.res = 4;
			return res;
		}
		// The inner code must come from checkFriendMobile for this same account, since that path
		// stores the account rather than the mobile.
		if (!inner.getAccount().equals(accountInfo.getAccount())) {
			logger.error("[lid:{}][{}]  account is invalid! account in your request:{}, account in InnerAuthCodeBean:{}", 
					logIndex, logFlag, req.getAccount(), inner.getAccount());
			res.res = 2;
			return res;
		}
		
		if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
			logger.error("[lid:{}][{}]  cardNo is invalid! cardNo in your request:{}, cardNo in InnerAuthCodeBean:{}", 
					logIndex, logFlag, cardNo, inner.getCardNo());
			res.res = 3;
			return res;
		}
		
		rmc.getAccountDeviceInfoOperator().modifyPassword(logIndex, accountInfo.getAccount(), req.getPasswd());
		rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, req.getInnerAuthCode());
		
		List<String> accounts = new ArrayList<String>();
		accounts.add(accountInfo.getAccount());
		List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex, accounts);
		
		List<String> devTypes = new ArrayList<String>();
		devTypes.add("pc");
		devTypes.add("ad");
		
		if (!CollectionUtils.isEmpty(pnTokens)) {
			//系统通知缓存
			List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex
					, accountInfo.getAccount());
			if(CollectionUtils.isNotEmpty(loginList)){
				for (LoginCacheBean bean : loginList) {
					rmc.getAccountDeviceInfoOperator().saveModifyLogoutMsg(logIndex, accountInfo.getAccount(),
							bean.getCardNo(), bean);
				}
			}
			
			rmc.getXpushClient().sendMsgByPushType(logIndex, pnTokens, PN_MSG_MOFIFY_LOGOUT, true
					, PN_TOPIC_FRAME);
			if (PN_VERSION.equalsIgnoreCase("2")) {
				rmc.getXpushClient().sendAMsgByUser(logIndex, accountInfo.getAccount(), PN_MSG_MOFIFY_LOGOUT
						, true, devTypes, PN_TOPIC_FRAME);
			}
		}

		
		List<String> tickets = rmc.getTicketOperator().getTicketsByAccountBatch(logIndex
				, accounts);
		if(CollectionUtils.isNotEmpty(tickets)){
			for (String tmpTicket : tickets) {
				rmc.getTicketOperator().destoryTicket(logIndex, tmpTicket);
			}
		}
		
		return res;
	}
	
	public ResStr checkFriendMobile(long logIndex, String cardNo, String sn
			, CheckFriendMobileReq req) {
		String logFlag = getClassName() + ".checkFriendMobile";
		ResStr res = new ResStr(0,null,null);
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, req.getAccount());
		if (null == accountInfo) {
			logger.error("[lid:{}][{}]  We cann't find any information with  device:{}, account:{}", 
					logIndex, logFlag, cardNo, req.getAccount());
			res.res = 2;
			res.value = null;
			return res;
		}
		
		if (!rmc.getAccountDeviceInfoOperator().checkAccountCertRelation(logIndex, accountInfo.getAccount(), cardNo)) {
			logger.error("[lid:{}][{}] Check relation between account:{} and device:{} fail!", logIndex, logFlag, req.getAccount(), cardNo);
			res.res = 3;
			res.value =	null;
			return res;
		}
		
		int curFailTimes = this.getCheckFriendFailTimes(logIndex
				, accountInfo.getAccount());
		// Reaching the limit rejects the request before any mobile or friend check runs, so a
		// locked account cannot use up or reset its counter this way. Result 1 with surplusTimes 0
		// tells the client no attempts are left today.
		if(curFailTimes >= MAX_CHECK_FRIEND_FAIL_TIMES){
			logger.warn("[lid:{}][{}] try time overlimit:{}/{}", logIndex, logFlag, curFailTimes, MAX_CHECK_FRIEND_FAIL_TIMES);
			JSONObject joRetValue = new JSONObject();
		       		joRetValue.put("surplusTimes", 0);
		       		joRetValue.put("times", MAX_CHECK_FRIEND_FAIL_TIMES);
			res.res = 1;
			res.value = joRetValue.toJSONString();
			return res;
		}
		
		List<String> accounts = rmc.getAccountDeviceInfoOperator().getAccounts(logIndex, req.getMobiles());
		// Any mobile that resolves to no account counts as a failed attempt, so every listed
		// mobile must belong to a known account.
		if(accounts.size() != req.getMobiles().size()){
			logger.warn("[lid:{}][{}] mobile accounts size not equal, accountsize={}", logIndex, logFlag, accounts.size());
			JSONObject joInfo = new JSONObject();
			
			this.updateCheckFriendFailTimes(logIndex, accountInfo.getAccount(), curFailTimes);
			
			// curFailTimes is the count read before this failure, so the pre-increment gives the
			// remaining tries after it. For example, with a maximum of 5 and 2 earlier failures, 5
			// - 3 = 2 attempts are left.
			joInfo.put("surplusTimes", MAX_CHECK_FRIEND_FAIL_TIMES-(++curFailTimes));
			joInfo.put("times", MAX_CHECK_FRIEND_FAIL_TIMES);
			res.res = 1;
		
			res.value = joInfo.toJSONString();
			return res;
		}
		
		List<String> friends = rmc.getContactService().checkFriends(logIndex
				, accountInfo.getAccount(), accounts);
		
		// Every resolved account must be a friend of the requester. A null result from the contact
		// service counts as zero friends and as a failure.
		if(null == friends || friends.size() != accounts.size()){
			logger.warn("[lid:{}][{}] friend size not equal, accountsize={}, friendsize={}", logIndex, logFlag, accounts.size(),
					null == friends ? 0 : friends.size());
			JSONObject joInfo = new JSONObject();
			
			this.updateCheckFriendFailTimes(logIndex, accountInfo.getAccount(), curFailTimes);
			
			joInfo.put("surplusTimes", MAX_CHECK_FRIEND_FAIL_TIMES-(++curFailTimes));
			joInfo.put("times", MAX_CHECK_FRIEND_FAIL_TIMES);
			res.res = 1;
			res.value = joInfo.toJSONString();
			return res;
		}
		
		//	校验成功删除验证次数缓存
		this.delCheckFriendFailTimes(logIndex, accountInfo.getAccount());
		JSONObject joInnerAuthCode = new JSONObject();
		joInnerAuthCode.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex
				, accountInfo.getAccount(), null, cardNo, sn));
		res.value = joInnerAuthCode.toJSONString();
		return res;
	}
	
	
	/**
	 * Reads today's failure count for the friend-mobile check. The key includes the current date,
	 * so a key that does not exist yet is parsed by CommonUtils.str2Int.
	 */
	private int getCheckFriendFailTimes(long logIndex, String account){
		String redisKey = String.format("uis.check_friend_fail_times_%s_%s", DateTimeUtil.getDate(), account);
		RedisClient rc = DataCenter.getInstance().getRedisClient();
		
		return CommonUtils.str2Int(logIndex, rc.get(logIndex, redisKey));
	}
	
	private void updateCheckFriendFailTimes(long logIndex, String account, int currentFailTimes){
		String redisKey = String.format("uis.check_friend_fail_times_%s_%s", DateTimeUtil.getDate(), account);
		RedisClient rc = DataCenter.getInstance().getRedisClient();
		
		// The counter is incremented in Redis before the expiry is set. The key also carries
		// today's date, so each day starts a fresh count even if an expiry was never applied.
		rc.incr(logIndex, redisKey);
		if(currentFailTimes == 0){
			// Seconds from now until DateTimeUtil.getEndTime(5). For example, if that end time is
			// 90 000 000 ms after now, the key lives 90 000 s. Only the first failure of the day
			// (stored count 0) sets the expiry, so later increments never push it back.
			int dayExpire = (int)((DateTimeUtil.getEndTime(5)-System.currentTimeMillis())/1000); 
			rc.expired(logIndex, redisKey, dayExpire);
		}
	}
	
	private void delCheckFriendFailTimes(long logIndex, String account){
		String redisKey = String.format("uis.check_friend_fail_times_%s_%s", DateTimeUtil.getDate(), account);
		RedisClient rc = DataCenter.getInstance().getRedisClient();
		
		rc.del(logIndex, redisKey);
	}
	
	/**
	 * These accredit variants use a separate key prefix, so their count is independent of the
	 * check-friend counter above.
	 */
	private void saveAccreditCheckFriendFailTimes(long logIndex, String account, int currentFailTimes){
		String redisKey = String.format("uis.accredit_check_friend_fail_times_%s_%s", DateTimeUtil.getDate(), account);
		RedisClient rc = DataCenter.getInstance().getRedisClient();
		
		rc.incr(logIndex, redisKey);
		if(currentFailTimes == 0){
			int dayExpire = (int)((DateTimeUtil.getEndTime(5)-System.currentTimeMillis())/1000); 
			rc.expired(logIndex, redisKey, dayExpire);
		}
	}
	
	private int getAccreditCheckFriendFailTimes(long logIndex, String account){
		String redisKey = String.format("uis.accredit_check_friend_fail_times_%s_%s", DateTimeUtil.getDate(), account);
		RedisClient rc = DataCenter.getInstance().getRedisClient();
		
		return CommonUtils.str2Int(logIndex, rc.get(logIndex, redisKey));
	}
	
	private void delAccreditCheckFriendFailTimes(long logIndex, String account){
		String redisKey = String.format("uis.accredit_check_friend_fail_times_%s_%s", DateTimeUtil.getDate(), account);
		RedisClient rc = DataCenter.getInstance().getRedisClient();
		
		rc.del(logIndex, redisKey);
	}
	
}
