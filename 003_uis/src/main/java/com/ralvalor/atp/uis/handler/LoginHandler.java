package com.ralvalor.atp.uis.handler;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountEcssBean;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.NewTicketInfoBean;
import com.ralvalor.atp.uis.basic.req.pojo.AccountLoginReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.manager.AcsOperator;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.starter.Starter;
import com.ralvalor.atp.uis.utils.SM3Util;
import com.ralvalor.contactclient.common.Utils;
import com.ralvalor.cssp.acs.bean.cert.ServiceStatus;
import com.ralvalor.thrift.datatype.ResListStr;
import com.ralvalor.thrift.datatype.ResStr;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvalor.atp.uis.aync.job.AsyncJobSaveLoginInfo;
import com.ralvalor.atp.uis.aync.job.AsyncJobSaveLogoutInfo;
import com.ralvalor.atp.uis.basic.pojo.AccountDeviceImei;
import com.ralvalor.atp.uis.basic.pojo.DeviceCacheBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.req.pojo.LoginCommonReq;
import com.ralvalor.atp.uis.resource.datacenter.RedisClient;
import com.ralvalor.atp.uis.utils.AliyunSmsUtil;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.atp.uis.utils.DateTimeUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections4.CollectionUtils;
import com.ralvalor.atp.uis.basic.pojo.InnerAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.SmsAuthCodeBean;
import com.ralvalor.atp.uis.basic.req.pojo.MobileLoginReq;
import java.util.Set;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendMobileReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendMobileResetPwdReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsAuthCodeReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsResetPwdReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendAccreditDeviceReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsAccreditDevice;
import com.ralvalor.atp.uis.basic.req.pojo.CreateAuthorizeIdReq;
import com.ralvalor.atp.uis.basic.pojo.AccountSnBean;
import com.ralvalor.atp.uis.basic.req.pojo.AccountPwdLoginReq;
import com.alibaba.fastjson.JSON;
import com.ralvalor.atp.uis.basic.req.pojo.QrcodeLoginReq;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.safecenter.uas.token.bean.PayloadInfo;
import com.ralvalor.atp.uis.basic.pojo.AuthenticatedAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.PersonMobile;

/**
 *         登录Handler
 * 
 *         登录登出、设备绑定解绑、消息总承接
 *
 * Handles device accreditation (by friends' mobiles or by SMS code), authorize-id creation and SMS
 * code issuing. Every method answers with a ResStr whose res field is a method-specific result
 * code and whose value is JSON text or null.
 */
public class LoginHandler {
	private static Logger logger = LoggerFactory.getLogger(LoginHandler.class);

	private boolean isWorking = false;

	private ResourceManageCenter rmc;

	/*
	 * 登录失败次数的缓存key
	 */
	private final static String KEY_LOGIN_FAIL_TIMES = "uis.login_fail_times_%s_%s";
	/*
	 * 手机通讯录验证码校验失败的缓存key
	 */
	public final static String KEY_CHECK_FRIEND_FAIL = "uis.check_friend_fail_times_%s_%s";

	/*
	 * 手机通讯录验证码校验失败的缓存key(厂商授权版本)
	 */
	public final static String KEY_ACCREDIT_CHECK_FRIEND_FAIL = "uis.accredit_check_friend_fail_times_%s_%s";

	/*
	 * 允许的最大登录失败次数
	 */
	private int MAX_LOGIN_FAIL_TIMES;
	/*
	 * 批量校验手机时，校验失败的最大失败次数
	 */
	private int MAX_CHECK_FRIEND_FAIL_TIMES;

	/*
	 * 批量校验手机时，一次校验的最大手机个数
	 */
	private int MAX_CHECK_FRIEND_MOBILE_COUNT;

	/* 下线消息(多端登录,用户新密码登录时向原有用户推送下线信息) */
	private String PN_MSG_FORCE_LOGOUT;

    /* 登录提示呼出消息 */
	private String PN_MSG_LOGIN_NOTICE;

	/* 下线消息(设备管理时绑定设备使用) */
	private String PN_MSG_BIND_DEVICE;
	/* 下线消息(设备管理时强制解绑设备使用) */
	private String PN_MSG_UN_BIND_DEVICE;
	/* pm推送消息的topic名称 */
	private String PN_TOPIC_FRAME;
	/* 下线消息(用户修改密码时向所有用户广播推送下线信息) */
	private String PN_MSG_MOFIFY_LOGOUT;
	/* 清除数据消息 */
	private String PN_MSG_FORCE_CLEARDATA;
	// PN 版本
	private String PN_VERSION;
	/* app结点代码，用于使用ACS服务时，使用密钥特征码 */
	private int APP_CODE;

    private Config cfg;

	private String getClassName() {
		return "LoginHandler";
	}

	/**
	 * 
	 * 初始化<br>
	 */
	public boolean init(long logIndex, Config cfg, ResourceManageCenter rmc) {
		// A second init call on a running handler returns true and keeps the old config and rmc.
		if (isWorking) {
			return true;
		}
		isWorking = false;
		String logFlag = getClassName() + ".init";
        this.cfg = cfg;

		this.rmc = rmc;

		{
			// login.fail.times must be at least 1, because 0 would lock every account at once in
			// accountLogin. The limits and app.code below only reject negatives, so 0 is accepted
			// for them.
			MAX_LOGIN_FAIL_TIMES = cfg.getInt("login.fail.times");
			if (MAX_LOGIN_FAIL_TIMES <= 0) {
				logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
						logIndex, logFlag, "login.fail.times", MAX_LOGIN_FAIL_TIMES);
				return false;
			}

			MAX_CHECK_FRIEND_FAIL_TIMES = cfg.getInt("check.friend.mobile.fail.times");
			if (MAX_CHECK_FRIEND_FAIL_TIMES < 0) {
				logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
						logIndex, logFlag, "check.friend.mobile.fail.times", MAX_CHECK_FRIEND_FAIL_TIMES);
				return false;
			}

			MAX_CHECK_FRIEND_MOBILE_COUNT = cfg.getInt("check.friend.mobile.count");
			if (MAX_CHECK_FRIEND_MOBILE_COUNT < 0) {
				logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
						logIndex, logFlag, "check.friend.mobile.count", MAX_CHECK_FRIEND_MOBILE_COUNT);
				return false;
			}

			PN_MSG_FORCE_LOGOUT = cfg.getString("pn.msg.force.logout");
			if (StringUtils.isBlank(PN_MSG_FORCE_LOGOUT)) {
				logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.force.logout", PN_MSG_FORCE_LOGOUT);
				return false;
			}

			PN_MSG_LOGIN_NOTICE = cfg.getString("pn.msg.login.notice");
			if (StringUtils.isBlank(PN_MSG_LOGIN_NOTICE)) {
				logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.login.notice", PN_MSG_LOGIN_NOTICE);
				return false;
			}

			PN_MSG_BIND_DEVICE = cfg.getString("pn.msg.bind.device");
			if (StringUtils.isBlank(PN_MSG_BIND_DEVICE)) {
				logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.bind.device", PN_MSG_BIND_DEVICE);
				return false;
			}

			PN_MSG_UN_BIND_DEVICE = cfg.getString("pn.msg.unbind.device");
			if (StringUtils.isBlank(PN_MSG_UN_BIND_DEVICE)) {
				logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.unbind.device",
						PN_MSG_UN_BIND_DEVICE);
				return false;
			}

			PN_MSG_MOFIFY_LOGOUT = cfg.getString("pn.msg.modify.logout");
			if (StringUtils.isBlank(PN_MSG_MOFIFY_LOGOUT)) {
				logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.modify.logout",
						PN_MSG_MOFIFY_LOGOUT);
				return false;
			}

			PN_MSG_FORCE_CLEARDATA = cfg.getString("pn.msg.force.clearData");
			if (StringUtils.isBlank(PN_MSG_FORCE_CLEARDATA)) {
				logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.msg.force.clearData",
						PN_MSG_FORCE_CLEARDATA);
				return false;
			}

			PN_TOPIC_FRAME = cfg.getString("pn.topic.frame");
			if (StringUtils.isBlank(PN_TOPIC_FRAME)) {
				logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pn.topic.frame",
						PN_TOPIC_FRAME);
				return false;
			}

			// The value is read from the key "pm.server.new" but stored in PN_VERSION.
			PN_VERSION = cfg.getString("pm.server.new");
			if (StringUtils.isBlank(PN_VERSION)) {
				logger.error("[lid:{}][{}] Configure data error! {} = {}", logIndex, logFlag, "pm.server.new",
						PN_VERSION);
				return false;
			}
			
			APP_CODE = cfg.getInt("app.code");
			if (APP_CODE < 0) {
				logger.error("[lid:{}][{}] Configure data error! {} = {} ( must bigger than 0)",
						logIndex, logFlag, "app.code", APP_CODE);
				return false;
			}
		}

		// isWorking is set only after every key has passed. Any rejected key leaves the handler
		// not working, with the fields read so far already assigned.
		isWorking = true;
		return isWorking;
	}

	/**
	 * 
	 * 关闭<br>
	 */
	public void shutdown(long logIndex) {
		// rmc is shut down only if init completed, so a failed init leaves it to the caller.
		if (isWorking) {

			if (null != rmc) {
				rmc.shutdown(logIndex);
			}

			isWorking = false;
		}
	}

	public ResStr accountLogin(long logIndex, String cardNo, String sn, AccountLoginReq req) {

		String logFlag = getClassName() + ".accountLogin";
		ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);

		// The account format check runs first, so a malformed account returns 41001 before any
		// service is called.
		if (!rmc.getCommonUtils().isValidAccount(req.getAccount())) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, req.getAccount());
			return new ResStr(41001, "帐号格式非法", null);
		}
		/*
		 * LOGIN_VERSION 为 2 时，校验 IMEI 对应的集团服务状态
		 */
		if ("2".equals(UisConstants.LOGIN_VERSION)) {
			if (StringUtils.isBlank(req.getImei())) {
				return new ResStr(40037, "imei为空", null);
			}
			ServiceStatus imeiStatus = AcsOperator.getInstance().checkServiceStatus(logIndex, req.getImei(), APP_CODE);
			if (imeiStatus == ServiceStatus.IMEI_UN_BIND) {
				return new ResStr(11, "未查询到与IMEI对应的人员信息", null);
			} else if (imeiStatus == ServiceStatus.SERVICE_STOP) {
				return new ResStr(12, "集团服务未开通或超出使用期限", null);
			}
		}

		/**
		 * 计费模式账号需校验账号的有效状态
		 */
		if(rmc.getAccountDeviceInfoOperator().checkIsChargeModeAccount(logIndex,req.getAccount())){
			String phoneNumber = null;
			if(!rmc.getCommonUtils().isSystemAccount(req.getAccount()) && rmc.getCommonUtils().isValidMobile(req.getAccount())){
				phoneNumber = req.getAccount();
				logger.info("[lid:{}][{}] isValidMobile phoneNumber:{}", logIndex, logFlag, phoneNumber);
			}else{
				AccountInfoBean userInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(logIndex, req.getAccount());
				logger.info("[lid:{}][{}] get userInfo:{}", logIndex, logFlag, userInfo);
				if(null == userInfo) {
					res.res = 9;
					res.value = null;
					logger.error("[lid:{}][{}] userInfo:{}", logIndex, logFlag, userInfo);
					return res;
				}
				phoneNumber = userInfo.getMobile();
				if(null == phoneNumber){
					res.res = 9;
					res.value = null;
					logger.error("[lid:{}][{}] cann't get system phone number by userInfo:{}", logIndex, logFlag, phoneNumber);
					return res;
				}
			}
			Integer accountStatus = rmc.getIdentityStatusService().getAccountEffectiveStatus(logIndex, phoneNumber);
			logger.info("[lid:{}][{}]getAccountEffectiveStatus result:accountStatus:{}", logIndex, logFlag, accountStatus);
			if(null == accountStatus) {
				res.res = 9;
				res.value = null;
				logger.error("[lid:{}][{}] cann't get system phone number with:{}", logIndex, logFlag, phoneNumber);
				return res;
			}
			switch (accountStatus){
				case -1:
					res.res = 9;
					res.value = null;
					logger.error("[lid:{}][{}] cann't get system phone number with:{}", logIndex, logFlag, phoneNumber);
					return res;
				case 2:
					res.res = 12;
					res.value = "集团服务未开通或超出使用期限";
					logger.error("[lid:{}][{}] Group service has not been opened or exceeded with:{}", logIndex, logFlag, phoneNumber);
					return res;
				default:
					break;
			}
		}

		/*
		 * 验证账号是否符合要求
		 */
		String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, req.getAccount());
		if (StringUtils.isBlank(sysAccount)) {
			res.res = 9;
			res.value = null;
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, req.getAccount());
			return res;
		}

		// Lockout is checked before the password is verified, so once the cached count reaches
		// MAX_LOGIN_FAIL_TIMES every attempt returns code 1 with {"count": max}, even with the
		// right password. With a max of 5, the sixth attempt after five failures is refused here.
		int curLoginFailTimes = getLoginFailTimes(logIndex, sysAccount);
		if (curLoginFailTimes >= MAX_LOGIN_FAIL_TIMES) {
			logger.error("[lid:{}][{}] login fail times over range:{}", logIndex, logFlag, MAX_LOGIN_FAIL_TIMES);
			res.res = 1;
			JSONObject joInfo = new JSONObject();
			joInfo.put("count", MAX_LOGIN_FAIL_TIMES);
			res.value = joInfo.toJSONString();
			return res;
		}

		/**
		 * 查询当前用户在系统中的账号信息
		 */
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex,
				req.getAccount());
		logger.info("[lid:{}][{}] AccountInfoBean : {}", logIndex, logFlag, accountInfo);
		if (accountInfo == null) {
			res.res = 9;
			res.value = null;
			logger.error("[lid:{}][{}] cann't get information with system account:{}", logIndex, logFlag, sysAccount);
			return res;
		}

		/*
		 * 出现登录账号的密码是默认密码，则引导转账号，此处只是提醒客户端转账号
		 */
		if (UisConstants.DEFAULT_PASSWORD.equals(accountInfo.getPassword())) {
			if (accountInfo.getAccount()
					.equals(DataCenter.getInstance().getReadDb().queryV1Account(logIndex, cardNo))) {
				logger.warn("[lid:{}][{}]mobileLogin: Account will transfer:{}", logIndex, logFlag, accountInfo);
				JSONObject info = new JSONObject();
				info.put("mobile", accountInfo.getMobile());
				info.put("account", accountInfo.getAccount());
				res.res = 4;
				res.setValue(info.toJSONString());
				return res;
			} else {
				logger.warn("[lid:{}][{}]mobileLogin: Account not transfer:{}", logIndex, logFlag, accountInfo);
				res.res = 10;
				return res;
			}
		}

		String pwd = accountInfo.getPassword();
		// A blank stored password always fails, and the request password is compared only as its
		// SM3 digest. The current count is passed on so updateLoginFailTimes can add to it.
		if (StringUtils.isBlank(pwd) || !pwd.equals(SM3Util.getSM3Str(req.getPwd()))) {
			if (logger.isDebugEnabled()) {
				logger.debug("[lid:{}][{}] password error! current system account:{}",
						logIndex, logFlag, sysAccount);
			}
			res.res = 5;
			updateLoginFailTimes(logIndex, sysAccount, curLoginFailTimes);
			return res;
		}

		if (!accountStatusIsValid(res, accountInfo.getStatus())) {
			logger.warn(
					"[lid:{}][{}] account status is in exception status! current system account:{}， status：{}",
					logIndex, logFlag, sysAccount, accountInfo.getStatus());
			return res;
		}

		/************************** 密码验证成功 ******************************/
		String companyCode = rmc.getContactService().getCompanyCode(logIndex, accountInfo.getAccount());
		logger.info("[lid:{}][{}]  get company code :{} for system account:{}", logIndex, logFlag, companyCode,
				sysAccount);

		ResListStr teams = rmc.getTeamClient().queryTeamsByUserId(logIndex, sysAccount, null);
		logger.info("[lid:{}][{}]  get team info:{} for system account:{}", logIndex, logFlag, teams, sysAccount);
		AccountEcssBean accountEcssBean = rmc.getEcssSyncOperator()
				.queryEcInfoByMobile(logIndex, accountInfo.getMobile());
		// 待注册且属于集团或团队的账号不校验卡号与账号的关系
		if (!((StringUtils.isNotBlank(companyCode) || null != accountEcssBean)
				&& accountInfo.getStatus() == AccountStatus.REGISTER
                || teams != null && Utils.checkCollection(teams.value) && accountInfo.getStatus() == AccountStatus.REGISTER)
				&& (accountInfo.getStatus() == AccountStatus.NORMAL || accountInfo.getStatus() == AccountStatus.REGISTER)) {
			if(!checkCardNoAndAccount(logIndex, accountInfo, cardNo, sn, req, res)){
				if (logger.isDebugEnabled()) {
					logger.debug("[lid:{}][{}] Relation of account and card number error! current system account:{}",
							logIndex, logFlag, sysAccount);
				}
				return res;
			}
		}

		/** 获取ticket **/
		NewTicketInfoBean ticket = handleLoginTicket(logIndex, accountInfo, cardNo, sn, req);
		// A missing or blank ticket also counts as a login failure, even though the password was
		// already correct.
		if ((null == ticket || StringUtils.isBlank(ticket.getNewTicket()))) {
			logger.error("[lid:{}][{}] Ticket error! current system account:{}", logIndex, logFlag, sysAccount);
			res.res = RPCReturnValues.INNER_ERROR;
			res.value = "Ticket error!";
			updateLoginFailTimes(logIndex, sysAccount, curLoginFailTimes);
			return res;
		}

		/** 更新用户信息 **/
		boolean saveFlag = rmc.getAccountDeviceInfoOperator().getSourceTypeByAccount(logIndex, accountInfo.getAccount(), cardNo);
		// A non-NORMAL account either stores the login device or is set to NORMAL, depending on
		// saveFlag. A NORMAL account instead has its login times updated, using a freshly read
		// cached bean.
		if(accountInfo.getStatus() != AccountStatus.NORMAL){
			if(saveFlag){
				if(!saveLoginDevice(logIndex, accountInfo.getAccount(), cardNo, sn, req.getClientModel(), res)){
                    return res;
                }
			}else{
				rmc.getAccountDeviceInfoOperator().modifyAccountStatus(logIndex, sysAccount, AccountStatus.NORMAL.getValue());
			}
		}else{
			AccountInfoBean tempBean = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, sysAccount);
			if(!updateAccount(logIndex, accountInfo,tempBean,res)){
				return res;
			}
		}
		// The failure count is cleared only after every earlier step has succeeded. Any early
		// return leaves it as it was.
		removeLoginFailTimes(logIndex, sysAccount);
		// Notification and the report run after the count is cleared and before the response is
		// built. Neither result is checked, so they cannot fail the login.
		sendLoginNotification(logIndex, accountInfo, cardNo, sn, req, sysAccount, ticket.getNewTicket());
		// 上报账户登录信息
		JSONObject msg = rmc.getAccountDeviceInfoOperator().buildReportMessage(logIndex, sysAccount,
				req.getAccount(), req, UisConstants.LOGINTYPE.get(), cardNo, sn, ticket.getNewTicket());
		rmc.getReporterClient().sendMsg(logIndex, Starter.getMyName(), msg.toJSONString());
		return buildLoginSucRes(ticket, accountInfo, companyCode, res);
	}

	/**
	 * Saves the device under a new id from IDG, with the current time and the cached account's id.
	 * The cached bean is assumed to exist. On failure res becomes INNER_ERROR "db error!" and
	 * false is returned.
	 */
	private boolean saveLoginDevice(long logIndex, String account, String cardNo, String sn, String model, ResStr res){
		String logFlag = getClassName() + ".saveLoginDevice";
		AccountInfoBean accountCache = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, account);
		long identify = rmc.getIDGClient(logIndex).getIdentifyId(logIndex);
        long time = System.currentTimeMillis();
        if (!rmc.getAccountDeviceInfoOperator().saveLoginDevice(logIndex, account,
                identify, time,cardNo, sn, model, accountCache.getId())) {
            logger.error("[lid:{}][{}] saveLoginDevice fail! account: {}",
					logIndex, logFlag, account);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "db error!";
            return false;
        }
        return true;
	}

	/**
	 * Only the fields set here are sent. The fail count is reset to 0, the first login time is set
	 * only when the stored one is zero or negative, and the last login time is now. A new IDG id
	 * goes with each update.
	 */
	private boolean updateAccount(long logIndex, AccountInfoBean bean, AccountInfoBean cache, ResStr res){
		String logFlag = getClassName() + ".updateAccount";
		long nowTime = System.currentTimeMillis();
		AccountInfoBean tempBean = new AccountInfoBean();
		tempBean.setAccount(bean.getAccount());
		tempBean.setLoginFailTimes(0);
        if (bean.getFirstLoginTime() <= 0) {
            tempBean.setFirstLoginTime(nowTime);
        }
        tempBean.setLastLoginTime(nowTime);
        if(!rmc.getAccountDeviceInfoOperator().updateAccountInfo(logIndex, tempBean,cache, rmc.getIDGClient(logIndex).getIdentifyId(logIndex))){
            logger.error("[lid:{}][{}] updateAccount fail! account: {}",
					logIndex, logFlag, tempBean.getAccount());
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "db error!";
            return false;
        }
        return true;
	}

    /**
     * 发通知
     *
     * @param logIndex
     * @param bean
     * @param cardNo
     * @param sn
     * @param req
     * @param account
     * @param ticket
     */
    private void sendLoginNotification(long logIndex, AccountInfoBean bean,
                                       String cardNo, String sn, LoginCommonReq req,
                                       String account, String ticket) {
        String logFlag = getClassName() + ".sendLoginNotification";
        List<String> accounts = new ArrayList<>();
        accounts.add(account);
        List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex, accounts);
        pnTokens.remove(req.getPnToken());
        // 存在其他在线设备时, 给其PNTOKEN依次发布推送通知
        if (CollectionUtils.isEmpty(pnTokens)) {
            return;
        }
        List<String> devTypes = new ArrayList<>();
        List<LoginCacheBean> loginCacheBeanList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, account);

        for (LoginCacheBean loginCacheBean : loginCacheBeanList) {
            if (!loginCacheBean.getCardNo().equalsIgnoreCase(cardNo)) {
                devTypes.add(rmc.getXpushClient().clientTypeChange(loginCacheBean.getClientType()));
                rmc.getAccountDeviceInfoOperator().saveLoginNoticeMsg(logIndex, bulidLoginCacheBean(logIndex, bean.getAccount(), req, cardNo, sn));
                if (PN_VERSION.equalsIgnoreCase("2")) {

                    rmc.getAccountDeviceInfoOperator().saveLoginNoticeMsg(logIndex, bulidLoginCacheBean(logIndex, bean.getAccount(), req, cardNo, sn), loginCacheBean.getCardNo());
                }
            }
        }
        rmc.getXpushClient().sendMsgByPushType(logIndex, pnTokens, PN_MSG_LOGIN_NOTICE, false, PN_TOPIC_FRAME);

        if (PN_VERSION.equalsIgnoreCase("2")) {

            rmc.getXpushClient().sendAMsgByUser(logIndex, bean.getAccount(), PN_MSG_LOGIN_NOTICE, false, devTypes, PN_TOPIC_FRAME);

        }
    }

    /**
     * 登陆逻辑
     *
     * @param logIndex
     * @param accountInfo
     * @param cardNo
     * @param sn
     * @param req
     * @return
     */
    private NewTicketInfoBean handleLoginTicket(long logIndex, AccountInfoBean accountInfo, String cardNo, String sn, LoginCommonReq req) {
        String logFlag = getClassName() + ".handleLoginTicket";
        if (accountInfo == null || StringUtils.isBlank(accountInfo.getAccount()) || req == null) {
            logger.error("[lid:{}][{}] parameter error! cardNo:{}; sn:{}; accountInfo:{}; req:{}",
                    logIndex, logFlag, cardNo, sn, accountInfo, req);
            return null;
        }
        //查询ticket信息
        String localTicket = rmc.getTicketOperator()
                .getCachedTicketByClientType(logIndex, accountInfo.getAccount(), req.getClientType());
        if (StringUtils.isNotBlank(localTicket)) {
            //如果已经登录，则执行挤兑
            LoginCacheBean loginCacheBean = rmc.getTicketOperator()
                    .getLoginInfoByTicket(logIndex, localTicket);
            if (null != loginCacheBean) {
                long destroyRes = rmc.getTicketOperator().newDestoryTicket(logIndex, localTicket);
                if (destroyRes <= 0) {
                    logger.error("[lid:{}][{}]destoryTicket failed! cardNo:{}; sn:{}; accountInfo:{}; req:{}, localTicket:{}",
                            logIndex, logFlag, cardNo, sn, accountInfo, req, localTicket);
                    return null;
                }
                //登录资源与之前不同时执行挤兑通知
                if (req.getResource() != null && loginCacheBean.getResource() != null && !req.getResource().equalsIgnoreCase(loginCacheBean.getResource())) {
                    //发送异步任务  用于保存登出对象信息
                    rmc.executeAsynJob(new AsyncJobSaveLogoutInfo(loginCacheBean));
                    //保存挤兑信息
                    rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bulidLoginCacheBean(logIndex, accountInfo.getAccount(), req, cardNo, sn));

                    List<String> dstUsers = new ArrayList<>();
                    // 用户订阅的topic : pntoken + PN_TOPIC_FRAME
                    dstUsers.add(loginCacheBean.getPnToken() + PN_TOPIC_FRAME);
                    boolean sndResult = rmc.getXpushClient().sendMsg(logIndex, PN_MSG_FORCE_LOGOUT, true, dstUsers);
                    if (!sndResult) {
                        logger.error("[lid:{}][{}]push message fail! dst user:{}, message:{}", logIndex,
                                logFlag, loginCacheBean.getPnToken() + PN_TOPIC_FRAME, PN_MSG_FORCE_LOGOUT);
                    } else {
                        logger.info("[lid:{}][{}]loginTicket: notify has been sent, topic={}",
                                logIndex, logFlag, loginCacheBean.getPnToken() + PN_TOPIC_FRAME);
                    }

                    if (PN_VERSION.equalsIgnoreCase("2")) {
                        //获取离线的挤兑信息
                        LoginCacheBean restLoginCacheBean = rmc.getAccountDeviceInfoOperator().getForceLogoutMsgFromRedis(logIndex, accountInfo.getAccount(), cardNo);

                        //已保存的挤兑信息与当前登录的设备类型相同时, 先删除再重新保存
                        if (null != restLoginCacheBean && restLoginCacheBean.getClientType() == req.getClientType()) {
                            rmc.getAccountDeviceInfoOperator().delForceLogoutMsg(logIndex, accountInfo.getAccount(), cardNo);
                        }
                        rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bulidLoginCacheBean(logIndex, accountInfo.getAccount(), req, cardNo, sn), loginCacheBean.getCardNo());
                        List<String> devType = new ArrayList<>();
                        devType.add(rmc.getXpushClient().clientTypeChange(req.getClientType()));
                        rmc.getXpushClient().sendAMsgByUser(logIndex, accountInfo.getAccount(), PN_MSG_FORCE_LOGOUT, true, devType, PN_TOPIC_FRAME);
                    }
                }
            }
        }
        //删除该设备已保存的登出消息
        rmc.getAccountDeviceInfoOperator().delModifyLogoutMsg(logIndex, accountInfo.getAccount(), cardNo);
        //生成新的ticket, 然后在缓存中保存
        LoginCacheBean loginCacheBean = bulidLoginCacheBean(logIndex, accountInfo.getAccount(), req, cardNo, sn);
        NewTicketInfoBean remoteTicket = rmc.getTicketOperator()
                .createTicket(logIndex, cardNo, sn, loginCacheBean);
        if (null != remoteTicket) {
            String newTicket = rmc.getTicketOperator().saveTicketByLua(logIndex, accountInfo.getAccount(),
                    localTicket, remoteTicket.getNewTicket(), req.getClientType(), req.getPnToken());
            if (StringUtils.isBlank(newTicket)) {
                logger.error("[lid:{}][{}]save ticket error ! newTicket : {}",
                        logIndex, logFlag, newTicket);
                return null;
            }
            //异步保存登录信息
            rmc.executeAsynJob(new AsyncJobSaveLoginInfo(loginCacheBean));
        }
        return remoteTicket;
    }

    @Deprecated
    private ResStr buildLoginSucRes(NewTicketInfoBean ticket, AccountInfoBean accountInfo,
                                    String companyCode, ResStr res) {
        JSONObject joRetValue = new JSONObject();
        joRetValue.put("ticket", ticket.getNewTicket());
        Map<String, String> joUserInfo = new HashMap<>(16);
        joUserInfo.put("account", accountInfo.getAccount());
        joUserInfo.put("alias", accountInfo.getAlias());
        joUserInfo.put("nickName", accountInfo.getNickName());
        joUserInfo.put("nickNamePy", accountInfo.getNickNamePy());
        joUserInfo.put("nickNamePinyin", accountInfo.getNickNamePinyin());
        joUserInfo.put("mobile", accountInfo.getMobile());
        joUserInfo.put("mail", accountInfo.getMail());
        joUserInfo.put("avatarId", accountInfo.getAvatarId());
        joUserInfo.put("thumbnailId", accountInfo.getThumbnailId());
        joUserInfo.put("companyCode", companyCode);

        joRetValue.put("userInfo", joUserInfo);

        joRetValue.put("ticketCreateTime", ticket.getCreateTime());
        joRetValue.put("ticketVaildExpireTime", ticket.getVaildExpireTime());

        res.res = 0;
        res.value = JSONObject.toJSONString(joRetValue, SerializerFeature.WriteMapNullValue);
        return res;
    }

    private ResStr buildLoginSucRes(NewTicketInfoBean ticket, AccountInfoBean accountInfo,
                                    ResStr res) {
        JSONObject joRetValue = new JSONObject();
        joRetValue.put("ticket", ticket.getNewTicket());
        Map<String, String> joUserInfo = new HashMap<>(16);
        joUserInfo.put("account", accountInfo.getAccount());
        joUserInfo.put("alias", accountInfo.getAlias());
        joUserInfo.put("nickName", accountInfo.getNickName());
        joUserInfo.put("nickNamePy", accountInfo.getNickNamePy());
        joUserInfo.put("nickNamePinyin", accountInfo.getNickNamePinyin());
        joUserInfo.put("mobile", accountInfo.getMobile());
        joUserInfo.put("mail", accountInfo.getMail());
        joUserInfo.put("avatarId", accountInfo.getAvatarId());
        joUserInfo.put("thumbnailId", accountInfo.getThumbnailId());

        joRetValue.put("userInfo", joUserInfo);

        joRetValue.put("ticketCreateTime", ticket.getCreateTime());
        joRetValue.put("ticketVaildExpireTime", ticket.getVaildExpireTime());

        res.res = 0;
        res.value = JSONObject.toJSONString(joRetValue, SerializerFeature.WriteMapNullValue);
        return res;
    }

    /**
     * @param logIndex
     * @param account
     * @param req
     * @param cardNo
     * @param sn
     * @return
     */
    private LoginCacheBean bulidLoginCacheBean(long logIndex, String account, LoginCommonReq req, String cardNo, String sn) {
        LoginCacheBean bean = new LoginCacheBean();
        bean.setAccount(account);
        bean.setClientType(req.getClientType());
        bean.setLoginType(req.getLoginType());
        bean.setClientModel(req.getClientModel());
        bean.setOsName(req.getOsName());
        bean.setOsVersion(req.getOsVersion());
        bean.setClientVersion(req.getClientVersion());
        bean.setResource(req.getResource());
        bean.setPnToken(req.getPnToken());
        bean.setCardNo(cardNo);
        bean.setSn(sn);
        bean.setTime(System.currentTimeMillis());
        return bean;
    }

    /**
     * 判断用户是否可用
     *
     * @param result 响应结果
     * @param status 账号状态
     * @return
     */
    private boolean accountStatusIsValid(ResStr result, AccountStatus status) {
        logger.info("accountStatusIsValid AccountStatus status is===:{}" + " statusValue:" + status.getValue(), status);
        switch (status) {
            case PAUSE:
                result.res = 6;
                result.value = null;
                return false;
            case FREEZE:
                result.res = 7;
                result.value = null;
                return false;
            case LOGOUT:
                result.res = 8;
                result.value = null;
                return false;
            default:
                return true;
        }
    }

    /**
     * 获取用户当天登录失败次数
     *
     * @param logIndex
     * @param account
     * @return
     */
    private int getLoginFailTimes(long logIndex, String account) {
        String redisKey = String.format("uis.login_fail_times_%s_%s",
                DateTimeUtil.getDate(), account);
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        return CommonUtils.str2Int(logIndex, rc.get(logIndex, redisKey));
    }

    /**
     * 增加用户登录失败次数
     *
     * @param logIndex
     * @param account
     * @param currentFailTimes
     */
    private void updateLoginFailTimes(long logIndex, String account, int currentFailTimes) {
        String redisKey = String.format("uis.login_fail_times_%s_%s",
                DateTimeUtil.getDate(), account);
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        rc.incr(logIndex, redisKey);
        if (currentFailTimes == 0) {
            //设置失败次数到当天结束
            int dayExpire = (int) ((DateTimeUtil.getEndTime(Calendar.DATE) - System.currentTimeMillis()) / 1000);
            rc.expired(logIndex, redisKey, dayExpire);
        }
    }

    /**
     * 移除用户登录失败次数
     *
     * @param logIndex
     * @param account
     */
    private void removeLoginFailTimes(long logIndex, String account) {
        String redisKey = String.format("uis.login_fail_times_%s_%s",
                DateTimeUtil.getDate(), account);
        RedisClient rc = DataCenter.getInstance().getRedisClient();
        rc.del(logIndex, redisKey);
    }

    /**
     * 获取代签短信验证码
     *
     * @param logIndex   日志前缀
     * @param cardNo     卡号
     * @param sn         sn
     * @param account    UC账号
     * @param mobile     手机号
     * @param channelType 短信发送渠道
     * @return 1: 账号不存在   2：手机号未绑定   4: 短信发送失败
     */
    public ResStr getAccreditAuthCode(long logIndex, String cardNo, String sn, String account
            , String mobile, String channelType) {
        String logFlag = getClassName() + ".getAccreditAuthCode";
        ResStr res = new ResStr(0, null, null);
        //1. 获取用户信息
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, account);
        if (accountInfo == null) {
            logger.error("[lid:{}][{}] cann't get information with account:{}", logIndex, logFlag, account);
            res.res = 1;
            res.value = "帐号不存在";
            return res;
        }

        // 2. 校验手机号是否绑定
        if (StringUtils.isBlank(accountInfo.getMobile()) || !accountInfo.getMobile().equals(mobile)) {
            logger.error("[lid:{}][{}] Mobile unbind！ account:{}", logIndex, logFlag, account);
            res.res = 2;
            res.value = "帐号、手机号未绑定";
            return res;
        }

        // 3.生成短信验证码
        String smsAuthCode = rmc.getAuthCodeOperator()
                .saveSmsAuthCode(logIndex, accountInfo.getAccount(), mobile, cardNo, sn, SmsType.ACCREDIT_DEVICE);
        String innerAuthCode = rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, accountInfo.getAccount(),
                mobile, cardNo, sn);
        if (StringUtils.isBlank(smsAuthCode) || StringUtils.isBlank(innerAuthCode)) {
            logger.error("[lid:{}][{}] create smsAuthCode fail！smsAuthCode is null！ account:{}", logIndex, logFlag, account);
            res.res = 4;
            res.value = "短信发送失败";
            return res;
        }

        // 4.发送短信验证码
        List<String> smsMsgList = new ArrayList<>();
        smsMsgList.add(smsAuthCode);
        // 调用阿里云的发送短信的接口发送短信
        boolean sendResFlag;
        if (StringUtils.isNotBlank(channelType) && "XinDaJieAn".equals(channelType)) {
            sendResFlag = AliyunSmsUtil.send(mobile, smsAuthCode);
        } else if (StringUtils.isNotBlank(channelType) && "ChinaUnicom".equals(channelType)) {
            sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode, "ChinaUnicom");
        } else {
            sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode, channelType);
        }
        if (!sendResFlag) { // 发送失败, 删除保存的短信验证码信息
            rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, mobile, SmsType.ACCREDIT_DEVICE, cardNo);
            rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, innerAuthCode);
            logger.error("[lid:{}][{}] Send short message fail！ account:{}", logIndex, logFlag, account);
            res.res = 4;
            res.value = "短信发送失败";
            return res;
        }
        JSONObject joInfo = new JSONObject();
        joInfo.put("innerAuthCode", innerAuthCode);
        res.res = 0;
        res.value = joInfo.toJSONString();
        return res;
    }

  //--------------------------------------------------------------------check imei ----------------------------------------

    /**
     * 移动应用后台 检测设备imei是否和保存的绑定关系一致
     *
     * @param logIndex   日志前缀
     * @param cardNo     卡号
     * @param sn
     * @param userFlag   账号或手机号
     * @param imei       手机imei号
     * @return 响应状态
     */
    public ResStr checkDeviceImei(long logIndex, String cardNo, String sn, String userFlag, String imei) {
        String logFlag = getClassName() + ".checkDeviceImei";
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        //1. 校验账号格式
        boolean accountFmt = rmc.getCommonUtils().isValidAccount(userFlag);
        if(!accountFmt){
            logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, userFlag);
            return new ResStr(41001, "帐号格式非法", null);
        }

        String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, userFlag);

        if (StringUtils.isBlank(sysAccount)) {
            res.res = 9;
            res.value = null;
            logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, userFlag);
            return res;
        }
        // 2. 校验system账号对应的企业是否已经启用imei校验功能
        String companyCode = rmc.getContactService().getCompanyCode(logIndex, sysAccount);
        if (!rmc.getAccountDeviceInfoOperator().queryCheckImeiEcCode(logIndex, companyCode)) {
            res.res = 602;
            res.value = null;
            logger.error("[lid:{}][{}] eccode not open check imei system account with:{} ", logIndex, logFlag, userFlag);
            return res;
        }

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, userFlag);
        logger.info("[lid:{}][{}] AccountInfoBean : {}", logIndex, logFlag, accountInfo);
        // 3. 校验system账号是否存在
        if (accountInfo == null) {
            res.res = 9;
            res.value = null;
            logger.error("[lid:{}][{}] cann't get information with system account:{}",
                    logIndex, logFlag, sysAccount);
            return res;
        }
        // 4. 账号是否正常, 如果不是正常访问状态直接返回错误码
        if (!accountStatusIsValid(res, accountInfo.getStatus())) {
            logger.warn("[lid:{}][{}] account status is in exception status! current system account:{}，"
                    + " status：{}", logIndex, logFlag, sysAccount, accountInfo.getStatus());
            return res;
        }
        // 5. 判断设备是否存在
        DeviceCacheBean deviceInfo = rmc.getAccountDeviceInfoOperator().getDeviceInfo(logIndex, cardNo);
        if (deviceInfo == null) {
            res.res = 3;
            res.value = null;
            logger.error("[lid:{}][{}] Device information does not exist with cardNo:{}",
                    logIndex, logFlag, cardNo);
            return res;
        }
        // 查询缓存, 是否已存在绑定关系
        List<AccountDeviceImei> deviceImeiByAccount = rmc.getAccountDeviceInfoOperator()
                .getDeviceImeiByAccount(logIndex, sysAccount, cardNo, imei);
        // 查询到绑定关系且绑定关系正确, 则直接返回正常
        if (deviceImeiByAccount != null && deviceImeiByAccount.size() == 1) {
            if (resultCheckImeiDevieAccount(deviceImeiByAccount, sysAccount, cardNo, imei)) {
                res.res = RPCReturnValues.SUCCESS;
                res.value = null;
                logger.info("check account and imei information successful");
                return res;
            } else {
                res.res = 4;
                res.value = "cardNo Or imei error ";
                logger.info("IMEI binding relationship check failed");
                return res;
            }

        }
        // 绑定关系存在问题, 如查询出一条以上的绑定记录
        if (deviceImeiByAccount != null && deviceImeiByAccount.size() > 1) {
            res.res = 4;
            res.value = "绑定关系有误";
            logger.info("[lid:{}][{}] Incorrect binding relationship!", logIndex, logFlag);
            return res;
        }

        // 6. 缓存中无相关绑定关系信息, 通过同步接口查询绑定关系
        ResStr syncRes = rmc.getEcssSyncOperator().syncBindDeviceImei(logIndex, sysAccount, cardNo, imei);
        if (syncRes == null) {
            res.res = 301;
            res.value = "ecss sync faild!";
            return res;
        }
        if (syncRes.res != 1 && syncRes.res != 35001) {
            res.res = syncRes.res;
            res.value = syncRes.value;
            return res;
        }
        // 7. 同步成功, 保存绑定信息到缓存
        if (!rmc.getAccountDeviceInfoOperator().saveAccountDeviceImei(logIndex, cardNo, imei, sysAccount, rmc)) {
            res.res = 701;
            res.value = "Data deposit failed";
            return res;
        }
        res.res = RPCReturnValues.SUCCESS;
        res.value = null;
        return res;
    }
	
	/**
	 * 资源文件中已获得account、cardno、imei
	 * @param deviceImeiByAccount
	 * @param account
	 * @param cardNo
	 * @param imei
	 * @return true:account、cardno、imei相同，该用户为重复登录
	 * 		false：account、cardno、imei有空和不同、要生成新的token
	 */
	private boolean resultCheckImeiDevieAccount(
			List<AccountDeviceImei> deviceImeiByAccount, String account, String cardNo,
			String imei) {
		boolean accountIsNull = true;
		boolean cardNoIsNull = true;
		boolean imeiIsNull = true;
		boolean accountEquals = false;
		boolean cardNoEquals = false;
		boolean imeiEquals = false;
		// The null flags are crossed: accountIsNull follows getCardNo, cardNoIsNull follows
		// getImei and imeiIsNull follows getAccount, so each flag tests another field than its
		// name; the result is the same because all three feed one OR. Reads only element 0 and
		// throws on an empty list; account, cardNo and imei must be non-null or the equals calls
		// throw.
		if (deviceImeiByAccount.get(0).getCardNo() != null) {
			accountIsNull = false;
		}
		if (deviceImeiByAccount.get(0).getImei() != null) {
			cardNoIsNull = false;
		}
		if (deviceImeiByAccount.get(0).getAccount() != null) {
			imeiIsNull = false;
		}
		if (account.equals(deviceImeiByAccount.get(0).getAccount())) {
			accountEquals = true;
		}
		if (cardNo.equals(deviceImeiByAccount.get(0).getCardNo())) {
			cardNoEquals = true;
		}
		if (imei.equals(deviceImeiByAccount.get(0).getImei())) {
			imeiEquals = true;
		}
		// True only when the stored cardNo, imei and account are all non-null and each equals the
		// argument exactly (case-sensitive); any null or mismatch gives false.
		return accountIsNull || cardNoIsNull || imeiIsNull || !accountEquals
				|| !cardNoEquals || !imeiEquals ? false : true;
	}
	
	public ResStr mobileLogin(long logIndex, String cardNo, String sn, MobileLoginReq req) {

		String logFlag = getClassName() + ".mobileLogin";
		ResStr res = new ResStr(0, null, null);

		if (!rmc.getCommonUtils().isValidMobile(req.getMobile()))
		{
			logger.error("[lid:{}][{}] mobile:{} is invalid",
					logIndex, logFlag, req.getMobile());
			return new ResStr(41002, "手机号格式非法", null);
		}

		// The IMEI service check runs only when LOGIN_VERSION is "2"; in every other version the
		// IMEI may be blank.
		if ("2".equals(UisConstants.LOGIN_VERSION))
		{
			if(StringUtils.isBlank(req.getImei()))
			{
				return new ResStr(40037, "imei为空", null);
			}

			ServiceStatus imeiStatus = AcsOperator.getInstance().checkServiceStatus(logIndex, req.getImei(), APP_CODE);
			if (imeiStatus == ServiceStatus.IMEI_UN_BIND)
			{
				return new ResStr(11, "未查询到与IMEI对应的人员信息", null);
			} else if (imeiStatus == ServiceStatus.SERVICE_STOP)
			{
				return new ResStr(12, "集团服务未开通或超出使用期限", null);
			}
		}
		// 计费模式、离职、停用 check
		if (rmc.getAccountDeviceInfoOperator().checkIsChargeModeAccount(logIndex, req.getMobile())){
			
			Integer accountStatus = rmc.getIdentityStatusService().getAccountEffectiveStatus(logIndex, req.getMobile());
			if (null == accountStatus) {
				res.res = 9;
				res.value = null;
				logger.error("[lid:{}][{}] cann't get system phone number with:{}",
						logIndex, logFlag, req.getMobile());
				return res;
			} 
			// Only -1 and 2 stop the login here; every other status, including unknown values,
			// falls through to the system-account lookup.
			switch(accountStatus) {
				case -1 : 
					res.res = 9;
					res.value = null;
					logger.error("[lid:{}][{}] cann't get system phone number with:{}",
							logIndex, logFlag, req.getMobile());
					return res;
				case 2 :
					res.res = 12;
					res.value = "集团服务未开通或超出使用期限";
					logger.error("[lid:{}][{}] Group service has not been opened or exceeded with:{}",
							logIndex, logFlag, req.getMobile());
					return res;
			}
		}
		
		String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, req.getMobile());
		if (StringUtils.isBlank(sysAccount))
		{
			// res.value stays null here, unlike code 12 from the service checks above, which
			// carries a message.
			res.res = 12;
			logger.error("[lid:{}][{}] cann't get system account with mobile:{}",
					logIndex, logFlag, req.getMobile());
			return res;
		}
		
		int curLoginFailTimes = getLoginFailTimes(logIndex, sysAccount);
		// The check is strictly greater, so a stored count equal to MAX_LOGIN_FAIL_TIMES still
		// gets one more attempt; e.g. with a maximum of 5, the attempt made at count 6 is refused
		// with code 1.
		if (curLoginFailTimes > MAX_LOGIN_FAIL_TIMES)
		{
			res.res = 1;
			res.value = null;
			logger.error("[lid:{}][{}] login fail times over range:{}; sysAccount:{}",
					logIndex, logFlag, MAX_LOGIN_FAIL_TIMES, sysAccount);
			return res;
		}
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, sysAccount);

		//校验验证码和短信
		res = mobileLogin_checkAuthCodeAndSms(logIndex, accountInfo, cardNo, sn, req, res);
		if (res.res != 0)
		{
			if (res.res == 7)
			{
				// Only code 7 (SMS code missing or not matching) raises the fail count here; every
				// other early failure from the auth-code check returns without touching it.
				updateLoginFailTimes(logIndex, sysAccount, curLoginFailTimes);
			}
			return res;
		}

		//校验账号的状态信息
		if (!accountStatusIsValid(res, accountInfo.getStatus()))
		{
			updateLoginFailTimes(logIndex, sysAccount, curLoginFailTimes);
			if (logger.isDebugEnabled())
			{
				logger.debug("[lid:{}][{}] account status is in exception status! current system account:{}",
						logIndex, logFlag, sysAccount);
			}
			return res;
		}

		//校验证书和账号的对应关系
		if (!checkCardNoAndAccount(logIndex, accountInfo, cardNo, sn, req, res))
		{
			updateLoginFailTimes(logIndex, sysAccount, curLoginFailTimes);
			if (logger.isDebugEnabled())
			{
				logger.debug("[lid:{}][{}] check cardNo fail! sysAccount:{}",
						logIndex, logFlag, sysAccount);
			}
			return res;
		}

		NewTicketInfoBean ticket = handleLoginTicket(logIndex, accountInfo, cardNo, sn, req);
		if (null == ticket || StringUtils.isBlank(ticket.getNewTicket()))
		{
			res.res = RPCReturnValues.INNER_ERROR;
			res.value = null;
			updateLoginFailTimes(logIndex, sysAccount, curLoginFailTimes);
			if (logger.isDebugEnabled())
			{
				logger.debug("[lid:{}][{}] Ticket error! current system account:{}",
						logIndex, logFlag, sysAccount);
			}
			return res;
		}

		/**
		 * 获取公司码
		 */
		String companyCode = rmc.getContactService().getCompanyCode(logIndex, accountInfo.getAccount());
		logger.info("[lid:{}][{}]  get company code :{} for system account:{}",logIndex,logFlag,companyCode,sysAccount);
		// 通过查数据库验证该证书与账户是否存在于同一数据库中
		boolean saveFlag =  rmc.getAccountDeviceInfoOperator().getSourceTypeByAccount(logIndex, accountInfo.getAccount(), cardNo);
		// NORMAL accounts are rewritten from a fresh read of the account info rather than from
		// accountInfo read earlier in this method; other statuses either save the login device
		// when saveFlag is set or are switched to NORMAL.
		if(accountInfo.getStatus() == AccountStatus.NORMAL)
		{
			if (!updateAccount(logIndex, accountInfo, rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex, sysAccount), res))
			{
				return res;
			}
			
		}
		else if(saveFlag)
		{
			if (!saveLoginDevice(logIndex, accountInfo.getAccount(), cardNo, sn, req.getClientModel(), res))
			{
				return res;
			}
		}else {
			rmc.getAccountDeviceInfoOperator().modifyAccountStatus(logIndex, sysAccount, AccountStatus.NORMAL.getValue());
		}
		
		// The fail count is cleared only once ticket and account updates have succeeded, so a
		// failure in any earlier step keeps the count.
		removeLoginFailTimes(logIndex, sysAccount);
		
		sendLoginNotification(logIndex, accountInfo, cardNo, sn, req, sysAccount, ticket.getNewTicket());

		//删除短信验证码和innerauthcode
		rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, req.getInnerAuthCode());
		rmc.getAuthCodeOperator().delSmsAuthCode(logIndex, req.getMobile(), SmsType.LOGIN, cardNo);

		/**
		 *  User log Message report to MSGCENTER
		 */
		JSONObject msg = rmc.getAccountDeviceInfoOperator().buildReportMessage(logIndex, sysAccount, req.getMobile(), req, UisConstants.LOGINTYPE.get(), cardNo, sn, ticket.getNewTicket());
		rmc.getReporterClient().sendMsg(logIndex, Starter.getMyName(), msg.toJSONString());
		return buildLoginSucRes(ticket, accountInfo, companyCode, res);
	}
	
	/**
	 * 判断当前证书是否为绑定的证书
	 */
	private boolean checkCardNoAndAccount(long logIndex, AccountInfoBean accountInfo,
			String curCardNo, String sn, LoginCommonReq req, ResStr res) {

		Set<String> cardNos = rmc.getAccountDeviceInfoOperator().getCertCardNosByAccount(logIndex, accountInfo.getAccount());

		// No bound certificate at all: code 3 with a fresh inner auth code so the client can bind
		// the current certificate.
		if (null == cardNos || cardNos.isEmpty())
		{
			JSONObject joInfo = new JSONObject();
			joInfo.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, accountInfo.getAccount(), accountInfo.getMobile(), curCardNo, sn));
			joInfo.put("mobile", accountInfo.getMobile());
			joInfo.put("account", accountInfo.getAccount());
			res.res = 3;
			res.value = joInfo.toJSONString();
			return false;
		}
		
		if (!cardNos.contains(curCardNo))
		{
			JSONObject joInfo = new JSONObject();
			joInfo.put("authorizeId", rmc.getAuthCodeOperator().saveAuthorizeId(logIndex, accountInfo.getAccount(),
					req.getPnToken(), req.getClientModel(), String.valueOf(req.getClientType()), curCardNo, sn));
			joInfo.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, accountInfo.getAccount(), accountInfo.getMobile(), curCardNo, sn));
			joInfo.put("mobile", accountInfo.getMobile());
			joInfo.put("account", accountInfo.getAccount());

			// A REGISTER account with a foreign certificate gets code 9 and no value, although the
			// authorize id and inner code above have already been saved.
			if(accountInfo.getStatus() == AccountStatus.REGISTER)
			{
				res.res = 9;
				res.value = null;
				return false;
			}
			
			res.res = 2;
			// Uses toString here where the other branches use toJSONString; both render the same
			// JSON text in fastjson.
			res.value = joInfo.toString();
			return false;
		}

		return true;
	}

	private ResStr mobileLogin_checkAuthCodeAndSms(long logIndex, AccountInfoBean accountInfo,
			String cardNo, String sn, MobileLoginReq req, ResStr res) {

		String logFlag = getClassName() + ".mobileLogin_checkAuthCodeAndSms";
		
		if (null == accountInfo)
		{
			logger.error("[lid:{}][{}] mobile not registed:{}",
					logIndex, logFlag, req.getMobile());
			res.res = 12;
			res.value = null;
			return res;
		}
		
		JSONObject info = null;
		
		InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex, req.getInnerAuthCode());
		if (null == inner)
		{
			logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", logIndex, logFlag);
			res.res = 8;
			res.value = null;
			return res;
		}
		// The inner auth code must have been issued for this same account; any mismatch, like a
		// missing code, returns 8.
		if (!accountInfo.getAccount().equals(inner.getAccount()))
		{
			logger.error("[lid:{}][{}]InnerAuthCode is invalid! " +
				"local cached account:{}, account in InnerAuthCodeBean:{}",
				logIndex, logFlag, accountInfo.getAccount(), inner.getAccount());
			res.res = 8;
			res.value = null;
			return res;
		}
		
		// An account still holding the default password never reaches the SMS check: code 4 when
		// the V1 account for this cardNo is the same account, otherwise 13.
		if (UisConstants.DEFAULT_PASSWORD.equals(accountInfo.getPassword()))
		{
			if (accountInfo.getAccount().equals(DataCenter.getInstance().getReadDb().queryV1Account(logIndex, cardNo)))
			{
				logger.error("[lid:{}][{}]mobileLogin: Account will transfer:{}",
						logIndex, logFlag, accountInfo);
				info = new JSONObject();
				info.put("mobile", accountInfo.getMobile());
				info.put("account", accountInfo.getAccount());
				
				res.res = 4;
				res.setValue(info.toJSONString());
				return res;
			} else {
				logger.error("[lid:{}][{}]mobileLogin: Account not transfer:{}",
						logIndex, logFlag, accountInfo);
				res.res = 13;
				return res;
			}
		}
		
		SmsAuthCodeBean sms = rmc.getAuthCodeOperator().getContentBySmsAuthCode(logIndex, req.getMobile(), SmsType.LOGIN, cardNo);
		if (null == sms)
		{
			logger.error(
					"[lid:{}][{}] Cann't find Sms Auth Code with information: mobile:{}, SmsType:{}, cardNo:{}",
					logIndex, logFlag, req.getMobile(), SmsType.LOGIN, cardNo);
			res.res = 7;
			res.value = null;
			return res;
		}
		
		// Throws if the request carries a null auth code.
		if (!accountInfo.getAccount().equals(sms.getAccount())
				|| !req.getAuthCode().equals(sms.getAuthCode()))
		{
			logger.error("[lid:{}][{}] account Short message error! account in local cache:{}; account in sms:{}",
					logIndex, logFlag, accountInfo.getAccount(), sms.getAccount());
			res.res = 7;
			res.value = null;
			return res;
		}
		if (!req.getMobile().equals(inner.getMobile())
				|| !req.getMobile().equals(sms.getMobile()))
		{
			logger.error("[lid:{}][{}]  mobile is invalid! "
					+ "mobile in your request:{}, mobile in InnerAuthCodeBean:{}, mobile in sms:{}",
					logIndex, logFlag, req.getMobile(), inner.getMobile(), sms.getMobile());
			res.res = 5;
			res.value = null;
			return res;
		}
		// Certificate numbers are compared ignoring case, unlike account and mobile, which must
		// match exactly.
		if (!inner.getCardNo().equalsIgnoreCase(cardNo)
				|| !sms.getCardNo().equalsIgnoreCase(cardNo))
		{
			logger.error("[lid:{}][{}]cardNo is invalid! cardNo in your request:{}, "
					+ "cardNo in InnerAuthCodeBean:{}, mobile in sms:{}",
					logIndex, logFlag, cardNo, inner.getCardNo(), sms.getCardNo());
			res.res = 6;
			res.value = null;
			return res;
		}

		//业务验证
		if (!mobileLoginBusinessCheckProcess(logIndex, accountInfo, req, res, cardNo, sn))
		{
			logger.error("[lid:{}][{}]mobileLoginBusinessCheckProcess is fail! cardNo:{}",
					logIndex, logFlag, cardNo);
			return res;
		}

		return res;
	}

	private boolean mobileLoginBusinessCheckProcess(long logIndex, AccountInfoBean bean, MobileLoginReq req,
			ResStr result, String cardNo, String sn) {

		String logFlag = getClassName() + ".mobileLoginBusinessCheckProcess";
		
		// PAUSE, FREEZE and LOGOUT map to codes 9, 10 and 11; every other status falls through to
		// the certificate check below.
		switch(bean.getStatus())
		{
		case PAUSE:
			logger.error("[lid:{}][{}]mobileLogining account paused!",
					logIndex, logFlag);
			result.res = 9;
			return false;

		case FREEZE:
			logger.error("[lid:{}][{}]mobileLogining account freezed!",
					logIndex, logFlag);
			result.res = 10;
			return false;

		case LOGOUT:
			logger.error("[lid:{}][{}]mobileLogining account logouted!",
					logIndex, logFlag);
			result.res = 11;
			return false;
		default:
		}

		JSONObject info = null;
		// Only NORMAL accounts are checked against their bound certificates at this point; other
		// statuses pass and are checked later by checkCardNoAndAccount. The inner auth codes saved
		// here carry a null mobile, unlike those in checkCardNoAndAccount.
		if (bean.getStatus() == AccountStatus.NORMAL)
		{
			Set<String> cardNos = rmc.getAccountDeviceInfoOperator().getCertCardNosByAccount(logIndex, bean.getAccount());
			if (null == cardNos || cardNos.isEmpty())
			{
				logger.error("[lid:{}][{}]mobileLogining: blank cardNo in accountdevice!",
						logIndex, logFlag);
				info = new JSONObject();
				info.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, bean.getAccount(), null, cardNo, sn));
				info.put("mobile", bean.getMobile());
				info.put("account", bean.getAccount());
				result.res = 3;
				result.setValue(info.toJSONString());
				return false;
			}
			if (!cardNos.contains(cardNo))
			{
				logger.error("[lid:{}][{}]mobileLogining: conflict cardNo in accountdevice!",
						logIndex, logFlag);
				info = new JSONObject();
				info.put("authorizeId", rmc.getAuthCodeOperator().saveAuthorizeId(logIndex, bean.getAccount(),
						req.getPnToken(), req.getClientModel(), String.valueOf(req.getClientType()), cardNo, sn));
				info.put("innerAuthCode", rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, bean.getAccount(), null, cardNo, sn));
				info.put("mobile", bean.getMobile());
				info.put("account", bean.getAccount());
				result.res = 2;
				result.setValue(info.toJSONString());
				return false;
			}
		}

		return true;
	}
	
	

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

    /**
     * 验证好友手机号，如果通过则激活设备
     * <p/>
     * result=0(验证成功）<br>
     * result=1(账号不一致）<br>
     * result=2(卡号不一致）<br>
     * result=3(次数超限）<br>
     * result=4(innerAuthCode失效）<br>
     * result=other(其他异常）{error_msg} <br>
     * error_msg=[INNER_ERROR]内部错误
     *
     * @param logIndex
     * @param cardNoInToken
     * @param userSnInToken
     * @param req
     * @return value=
     *         {"surplusTimes":2,"times":3}
     */
	public ResStr checkFriendAccreditDevice(long logIndex, String cardNoInToken, String userSnInToken,
			CheckFriendAccreditDeviceReq req) {
		String logFlag = getClassName() + ".checkFriendAccreditDevice";
		// On success the result stays res 0 with a null value.
		ResStr res = new ResStr(0,null,null);
		
		//check innerAuthCode
		InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex,req.getInnerAuthCode());
		
		if(null == inner) {	
			logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", logIndex,logFlag);
			res.res = 4;
			res.value = null;
			return res;
		}
		
		//check if the account information is exist. AND if the account is default password, forbid account to access
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(logIndex,req.getAccount());
		// The account must exist and must match the account bound to the inner auth code.
		// Otherwise res is 1.
		if(accountInfo == null || !inner.getAccount().equals(accountInfo.getAccount())){
			res.res = 1;
			res.value = null;
			logger.error("[lid:{}][{}] cann't get information with system account:{}", logIndex,logFlag, req.getAccount());
			return res;
		}
		// Accounts still on the default password are refused with the same code 1 as an account
		// mismatch.
		if (UisConstants.DEFAULT_PASSWORD.equals(accountInfo.getPassword())) {
			logger.error("[lid:{}][{}]checkFriendAccreditDeviceing: account not accordance", logIndex, logFlag);
			res.res = 1;
			res.value = null;
			return res;
		}
		//check cardNo
		if(!inner.getCardNo().equalsIgnoreCase(cardNoInToken)){
			logger.error("[lid:{}][{}] cardNo in inner authrized code :{} not equals with CardNo in parameters:{}",
					logIndex, logFlag,inner.getCardNo(), cardNoInToken);
			res.res = 2;
			res.value = null;
			return res;
		}
		
		//check if the persistence times of verify friend's mobile is beyond our limit
        int failTimes =  getAccreditCheckFriendFailTimes(logIndex,accountInfo.getAccount());
        // The limit is checked before any friend lookup. An account that has used up its attempts
        // gets res 3 with surplusTimes 0, and no further failure is recorded.
        if(failTimes>=rmc.getAccountDeviceInfoOperator().getMaxAccreditCheckFriendMobileFailTimes()){
            logger.error("[lid:{}][{}] failTimes: {} out of range:{}", logIndex, logFlag, failTimes,
                    rmc.getAccountDeviceInfoOperator().getMaxAccreditCheckFriendMobileFailTimes());
        	JSONObject joInfo = new JSONObject();
			joInfo.put("surplusTimes", 0);
			joInfo.put("times", rmc.getAccountDeviceInfoOperator().getMaxAccreditCheckFriendMobileFailTimes());
			res.res = 3;
			res.value = joInfo.toJSONString();
			return res;
        }

		List<String> friendAccounts = rmc.getAccountDeviceInfoOperator().getAccounts(logIndex,req.getMobiles());
		//verify that the mobile strings in the parameters are validity
		if(friendAccounts.size()==0||friendAccounts.size()!=req.getMobiles().size()){
			logger.error("[lid:{}][{}] get friend accounts fail! number of valid friends {} is not equals with the number of mobiles in your request {}", logIndex, logFlag, friendAccounts.size(), req.getMobiles().size());
			return saveAccreditCheckFriendFailTimes(logIndex,accountInfo.getAccount(), failTimes, res);
		}

		//check friends
		List<String> friends = rmc.getContactService().checkFriends(logIndex,accountInfo.getAccount(),friendAccounts);
		// A null result and a partial match are both treated as a failed attempt.
		if(null == friends ){//if 好友列表为空
			logger.error("[lid:{}][{}] check friends fail! number of valid friends is 0", logIndex, logFlag);
			return saveAccreditCheckFriendFailTimes(logIndex,accountInfo.getAccount(),failTimes, res);
			
		}else if(friends.size() != friendAccounts.size()){
			logger.error("[lid:{}][{}] get friend accounts fail! number of valid friends {} is not equals with the number of mobiles in your request {}", logIndex, logFlag, friends.size(), friendAccounts.size());
			return saveAccreditCheckFriendFailTimes(logIndex,accountInfo.getAccount(),failTimes, res);
        }
		//accredit device
        delAccreditCheckFriendFailTimes(logIndex,accountInfo.getAccount());
        List<String> accounts = new ArrayList<>();
        accounts.add(accountInfo.getAccount());
        // 获取pntoken
        List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex,accounts);
        // A storage failure returns INNER_ERROR rather than one of the documented 0–4 codes, and
        // no logout message is sent.
        if(!rmc.getAccountDeviceInfoOperator().accreditDevice(logIndex,accountInfo.getAccount(), cardNoInToken, userSnInToken, req.getDeviceName(),true)){
        	logger.error("[lid:{}][{}] Accredit device fail!", logIndex, logFlag);
        	return new ResStr(RPCReturnValues.INNER_ERROR,"FAIL_MODIFY_DB_REDIS",null);
        }


		// The device types are used only by the per-user send, which runs when PN_VERSION is "2".
		List<String> devTypes = new ArrayList<String>();
		devTypes.add("ad");devTypes.add("pc");
		// Logout messages are stored and pushed only when the account has at least one online push
		// token.
		if(!CollectionUtils.isEmpty(pnTokens)){
			// 写入强制踢人的消息，一个用户可能会有多个token
			List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, accountInfo.getAccount());
			if(CollectionUtils.isNotEmpty(loginList)) {
				for (LoginCacheBean bean : loginList) {
					rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bean);
					// PN_VERSION为2时，额外按卡号保存强制下线消息
					if (PN_VERSION.equalsIgnoreCase("2")) {
						rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bean, bean.getCardNo());
					}
				}
			}
			// 按pntoken发送下线指令
			rmc.getXpushClient().sendMsgByPushType(logIndex,pnTokens,PN_MSG_FORCE_LOGOUT, true, PN_TOPIC_FRAME);
			// PN_VERSION为2时，再按用户发送
			if(PN_VERSION.equalsIgnoreCase("2"))
				rmc.getXpushClient().sendAMsgByUser(logIndex,accountInfo.getAccount(),PN_MSG_FORCE_LOGOUT,
						true,devTypes,PN_TOPIC_FRAME);
		}
		
		return  res;
	}

    /**
     * Records one more failure and reports res 3 with the remaining attempts. For example, with a
     * maximum of 3 and failTimes 1 on entry, surplusTimes is 3 - 2 = 1. The failTimes argument
     * must be the count read before this failure.
     */
    private ResStr saveAccreditCheckFriendFailTimes(long logIndex, String account, int failTimes, ResStr res){
        saveAccreditCheckFriendFailTimes(logIndex,account,failTimes);
        JSONObject joInfo = new JSONObject();
        // The surplus times include the failure just recorded
		joInfo.put("surplusTimes", rmc.getAccountDeviceInfoOperator().getMaxAccreditCheckFriendMobileFailTimes() - ++failTimes);
		joInfo.put("times", rmc.getAccountDeviceInfoOperator().getMaxAccreditCheckFriendMobileFailTimes());
		res.res = 3;
		res.value = joInfo.toJSONString();
		return res;
    }


    /**
     * 创建授权码
     * result=0(成功)<br>
     * result=1(账号不一致）<br>
     * result=2(卡号不一致）<br>
     * result=3(innerAuthCode失效）<br>
     * result=4(账号不存在）<br>
     *
     * @param logIndex
     * @param cardNoInToken
     * @param userSnInToken
     * @param req
     * @return {"newAuthorizeId": (新的授权码)}
     */
    public ResStr createAuthorizeId(long logIndex, String cardNoInToken, String userSnInToken,
                                    CreateAuthorizeIdReq req){
        String logFlag = getClassName()+".createAuthorizeId";
        ResStr res = new ResStr(0, null, null);
        //check if the account information is exist
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(logIndex,req.getAccount());
        // Unlike the other methods, this one checks that the account exists before looking at the
        // inner auth code. A missing account therefore wins over an expired code.
        if(accountInfo == null) {
            logger.error("[lid:{}][{}] cann't get information with account:{}",logIndex,logFlag,req.getAccount());
            res.res = 4;
            res.value = null;
            return res;
        }
        //check innerAuthCode
        InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex,req.getInnerAuthCode());
        if(inner == null) {
            logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode with:{}!",logIndex,logFlag,req.getInnerAuthCode());
            res.res = 3;
            return res;
        }
        //check account
        if(!inner.getAccount().equals(accountInfo.getAccount())){
            logger.error("[lid:{}][{}] Check account fail! account in inner authorized code:{}; account in server:{};",
                    logIndex,logFlag,inner.getAccount(), accountInfo.getAccount());
            res.res = 1;
            return res;
        }
        //check cardNo
        if(!inner.getCardNo().equalsIgnoreCase(cardNoInToken)){
            logger.error("[lid:{}][{}] Check cardNo fail! CardNo in inner authorized code:{}; cardNo in request:{}!",
                    logIndex,logFlag,inner.getCardNo(), cardNoInToken);
            res.res = 2;
            return res;
        }
        //创建授权码
        String authorizeId = rmc.getAuthCodeOperator().saveAuthorizeId(logIndex,accountInfo.getAccount(), req.getPnToken(), req.getDeviceName(),req.getClientType(),cardNoInToken,userSnInToken);
        // The new authorize id is saved before the old one is deleted. When no old id is given,
        // only the new one is created.
        if(StringUtils.isNotBlank(req.getOldAuthorizeId())){
            rmc.getAuthCodeOperator().delAuthorizeInfo(logIndex,accountInfo.getAccount(),req.getOldAuthorizeId());
            logger.info("[lid:{}][{}] delAuthorizeInfo with:{}!",logIndex,logFlag,req.getOldAuthorizeId());
        }
        JSONObject joInfo = new JSONObject();
        joInfo.put("newAuthorizeId", authorizeId);
        res.res = 0;
        res.value = joInfo.toJSONString();
        return res;
    }

    /**
     * 提交短信授权码，如果验证成功，则激活设备，并发送强制下线消息
     * result=0(验证成功）<br>
     * result=1(账号不一致）<br>
     * result=2(卡号不一致）<br>
     * result=3(手机号不一致）<br>
     * result=4(手机号和账号不符）<br>
     * result=5(短信验证码不正确）<br>
     * result=6(innerAuthCode失效）<br>
     * result=7(密码未转换，不能通过短信授权）<br>
     * @param logIndex
     * @param cardNoInToken
     * @param userSnInToken
     * @param req
     * @return
     */
	public ResStr checkSmsAccreditDevice(long logIndex, String cardNoInToken, String userSnInToken,
			CheckSmsAccreditDevice req) {
		String logFlag = getClassName() + ".checkSmsAccreditDevice";

		//check innerAuthCode
		InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex,req.getInnerAuthCode());

		//check smsAuthCode
		SmsAuthCodeBean sms = rmc.getAuthCodeOperator().getContentBySmsAuthCode(logIndex,req.getMobile(),SmsType.ACCREDIT_DEVICE,cardNoInToken);
		if(null == inner){
			logger.error("[lid:{}][{}]Cann't find cached InnerAuthCode {}", logIndex, logFlag,req.getInnerAuthCode());
			return new ResStr(6,null,null);
		}

		//check cardNo
		if(!inner.getCardNo().equalsIgnoreCase(cardNoInToken)){
			logger.error("[lid:{}][{}] Check cardNo fail! CardNo in inner authorized code:{}; cardNo in request:{}!",
					logIndex, logFlag,inner.getCardNo(), cardNoInToken);
			return new ResStr(2,null,null);
		}

		//check mobile
		if(!inner.getMobile().equals(req.getMobile())){
			logger.error("[lid:{}][{}] mobile in request parameter:{} is not equals with inner mobile {} !",
					logIndex, logFlag, req.getMobile(), inner.getMobile());
			return new ResStr(3,null,null);
		}

		// A missing or expired SMS code gives the same res 5 as a wrong code.
		if (null == sms) {
			logger.error("[lid:{}][{}] Check smsAuthCode fail! ", logIndex, logFlag);
			return new ResStr(5, null, null);
		}

		//check if the account information is exist
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(logIndex,req.getAccount());
		if(null == accountInfo){
			logger.error("[lid:{}][{}] Cann't get account information with account:{}!",
					logIndex,logFlag,req.getAccount());
			return new ResStr(1,null,null);
		}



		//check account
		if(!inner.getAccount().equals(accountInfo.getAccount()) || !sms.getAccount().equals(accountInfo.getAccount())){
			logger.error("[lid:{}][{}] Check account fail! account in inner authorized code:{}; account in server:{}; account in sms:{}!",
					logIndex,logFlag,inner.getAccount(), accountInfo.getAccount(),sms.getAccount());
			return new ResStr(1,null,null);
		}

		//check mobile and account relation
		if(! rmc.getAccountDeviceInfoOperator().checkMobileAccountRelation(logIndex,accountInfo.getAccount(),req.getMobile())){
			logger.error("[lid:{}][{}] check relation with mobile:{} and account:{} fail!",logIndex,logFlag,req.getMobile(),accountInfo.getAccount());
			return new ResStr(4,null,null);
		}
		// An account that still has the default password cannot be accredited by SMS and gets res
		// 7.
		if (UisConstants.DEFAULT_PASSWORD.equals(accountInfo.getPassword())) {
			logger.error("[lid:{}][{}]checkSmsAccreditDeviceing: account not transfer, account:{}", logIndex, logFlag,req.getAccount());
			return new ResStr(7,null,null);
		}
		//check mobile
		if(!sms.getMobile().equals(req.getMobile())){
			logger.error("[lid:{}][{}] mobile in request parameter:{} is not equals with mobile in sms:{} fail!",
					logIndex, logFlag, req.getMobile(), sms.getMobile());
			return new ResStr(3,null,null);
		}

		//check smsAuthCode, a mismatch invalidates the sms authCode
		if (!sms.getAuthCode().equals(req.getAuthCode())) {
			logger.error("[lid:{}][{}] Check smsAuthCode fail! ", logIndex, logFlag);
			rmc.getAuthCodeOperator().delSmsAuthCode(logIndex,req.getMobile(),SmsType.ACCREDIT_DEVICE,cardNoInToken);
			return new ResStr(5, null, null);
		}

		//accredit device & logout user from server
        List<String> accounts = new ArrayList<>();
        accounts.add(accountInfo.getAccount());

		//获取pntoken
		List<String> pnTokens = rmc.getTicketOperator().queryOnlinePnToken(logIndex,accounts);

        // If accreditation fails here, the SMS code is not deleted and stays usable.
        if(!rmc.getAccountDeviceInfoOperator().accreditDevice(logIndex,accountInfo.getAccount(), cardNoInToken, userSnInToken,req.getDeviceName(),true)){
        	logger.error("[lid:{}][{}] Accredit device fail!", logIndex, logFlag);
        	return new ResStr(RPCReturnValues.INNER_ERROR,"FAIL_MODIFY_DB_REDIS",null);
        }
		List<String> devTypes = new ArrayList<String>();
		devTypes.add("ad");devTypes.add("pc");
		//给每个token推送消息
		if(!CollectionUtils.isEmpty(pnTokens)) {
			// 写入强制踢人的消息，一个用户可能会有多个token
			List<LoginCacheBean> loginList = rmc.getTicketOperator().queryLoginInfoByaccount(logIndex, accountInfo.getAccount());
			for(LoginCacheBean bean: loginList){
				rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bean);
				// PN_VERSION为2时，额外按卡号保存强制下线消息
				if (PN_VERSION.equalsIgnoreCase("2")) {
					rmc.getAccountDeviceInfoOperator().saveForceLogoutMsg(logIndex, bean, bean.getCardNo());
				}
			}
			// 按pntoken发送下线指令
			rmc.getXpushClient().sendMsgByPushType(logIndex, pnTokens,PN_MSG_FORCE_LOGOUT, true, PN_TOPIC_FRAME);
			// PN_VERSION为2时，再按用户发送
			if(PN_VERSION.equalsIgnoreCase("2"))
				rmc.getXpushClient().sendAMsgByUser(logIndex,accountInfo.getAccount(),PN_MSG_FORCE_LOGOUT,
						true,devTypes,PN_TOPIC_FRAME);
		}
        //delete sms authCode
		rmc.getAuthCodeOperator().delSmsAuthCode(logIndex,req.getMobile(),SmsType.ACCREDIT_DEVICE,cardNoInToken);
		
		return new ResStr(0, null, null);
	}

    /**
     * 提交手机号，获取短信授权码
     *
     * result=0(成功)
     * result=1(手机号未注册系统）<br>
     * result=3(短信发送失败）<br>
     * result=40004(手机号为空）<br>
     * result=41002(手机号格式非法）<br>
     *
     * @param logIndex
     * @param cardNoInToken
     * @param userSnInToken
     * @param mobile
     * @param smsType
     * @param channelType 短信通道类型
     * @return {"innerAuthCode": (本次交互的标识)}
     */
    public ResStr getLoginOrResetPwdAuthCode(long logIndex, String cardNoInToken, String userSnInToken,String mobile, SmsType smsType,String channelType){
    	String logFlag = getClassName()+".getLoginOrResetPwdAuthCode";
        ResStr res = new ResStr(0, null, null);
        //check mobile format
		if(StringUtils.isBlank(mobile)){
			logger.error("[lid:{}][{}] mobile is null:{}", logIndex, logFlag, mobile);
			return new ResStr(40004,"手机号为空",null);
		}
		//check mobile format
		if(!rmc.getCommonUtils().isValidMobile(mobile)){
			logger.error("[lid:{}][{}] mobile format error:{}", logIndex, logFlag,mobile);
			return new ResStr(41002,"手机号格式非法",null);
		}

		//check account
		String account = rmc.getAccountDeviceInfoOperator().getAccountByMobile(logIndex,mobile);
		// An unregistered mobile returns res 1 with a message as the value instead of JSON.
		if(StringUtils.isBlank(account)){
			logger.error("[lid:{}][{}] Cann't get account with mobile:{}",logIndex,logFlag,mobile);
            res.res = 1;
            res.value = "手机号未注册";
			return res;
		}

		//生成短信验证码
		String smsAuthCode = rmc.getAuthCodeOperator().saveSmsAuthCode(logIndex, account, mobile, cardNoInToken, userSnInToken, smsType);

		//生成innerAuthCode
		String innerAuthCode = rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, account, mobile, cardNoInToken, userSnInToken);

        // This list is used only in the failure log.
        List<String> datas = new ArrayList<>();
        datas.add(smsAuthCode); //有效验证码
        datas.add(String.valueOf(rmc.getAuthCodeOperator().getSmsValidTime())); //有效期
		logger.info("[lid:{}][{}] send Msg cardNo:{},mobile:{},smsType:{},clientVersion:{}",
				logIndex,logFlag,cardNoInToken,mobile,smsType,channelType);
		boolean sendResFlag = false;

		// Only "XinDaJieAn" uses the plain send. "ChinaUnicom" and any other value, including null
		// or blank, go through sendByDifKey with the channel string passed as the key name.
		if (StringUtils.isNotBlank(channelType) && "XinDaJieAn".equals(channelType)) {
			sendResFlag = AliyunSmsUtil.send(mobile, smsAuthCode);
		} else if (StringUtils.isNotBlank(channelType) && "ChinaUnicom".equals(channelType)) {
			sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode,"ChinaUnicom");
		} else {
			sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode,channelType);
		}

		//请求短信接口失败，则删除短信验证码
		if (!sendResFlag) {
			logger.error("[lid:{}][{}] Send short message fail! parameters for sendSms(...): mobile: {}; SmsTemplateId: {}; data: {}; ext:{}",
					logIndex, logFlag,mobile,rmc.getSmsTemplateId(),datas.toString(),null);
			rmc.getAuthCodeOperator().delSmsAuthCode(logIndex,mobile,smsType,cardNoInToken);
			rmc.getAuthCodeOperator().delInnerAuthCode(logIndex,innerAuthCode);
 	        res.res = 3;
	        res.value = null;
	        return res;
		}
		
		// The caller has to keep the returned innerAuthCode. It is required by
		// checkSmsAccreditDevice, checkFriendAccreditDevice and createAuthorizeId.
		JSONObject joInfo = new JSONObject();
		joInfo.put("innerAuthCode", innerAuthCode);
		res.value = joInfo.toJSONString();
		res.res = 0;

		return res;
    }
	
	 
	/**
	 * 中心端用户-密码登录（旧版登录逻辑）
	 */
	@Deprecated
	public ResStr accountPwdLogin(long logIndex , String account, String pwd) {
		final String logFlag = this.getClassName() + ".accountPwdLogin";

		ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);

		//校验account
		if(!rmc.getCommonUtils().isValidAccount(account)) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, account);
			res.res = 41001;
			return res;
		}

		//根据用户名/手机/邮箱获取系统账号
		String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, account);
		if(StringUtils.isBlank(sysAccount)) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, account);
			return new ResStr(40002, null, null);
		}
		
		//登录失败次数校验
		int curLoginFailTimes = getLoginFailTimes(logIndex, sysAccount);
		// The limit is checked before the password, so a locked account is refused with 41017 even
		// when the password is right. If MAX_LOGIN_FAIL_TIMES is left at 0, every login is
		// refused.
		if (curLoginFailTimes >= MAX_LOGIN_FAIL_TIMES){
			logger.error("[lid:{}][{}] login fail times over range:{}", logIndex, logFlag, MAX_LOGIN_FAIL_TIMES);
			res.res = 41017;
			return res;
		}

		//获取用户信息
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, account);

		logger.info("[lid:{}][{}] AccountInfoBean : {}", logIndex, logFlag, accountInfo);

		if(accountInfo == null) {
			logger.error("[lid:{}][{}] cann't get information with account:{}", logIndex, logFlag, account);
			res.res = 40038;
			return res;
		}

		//校验密码
		String syspwd = accountInfo.getPassword();
		// A blank stored password always fails, so an account with no password cannot log in even
		// with an empty pwd. The stored value is compared with the SM3 digest of the supplied
		// password.
		if (StringUtils.isBlank(syspwd) || !syspwd.equals(SM3Util.getSM3Str(pwd))) {
			if (logger.isDebugEnabled()) {
				logger.debug("[lid:{}][{}] password error! current system account:{}", logIndex, logFlag, sysAccount);
			}

			// 登录失败，更新失败次数
			updateLoginFailTimes(logIndex, sysAccount, curLoginFailTimes);

			res.res = 40038;
			return res;
		}

		// accountStatusIsValid writes its own result code into res on failure, so res is returned
		// as is with no code set here.
		if (!accountStatusIsValid(res,accountInfo.getStatus())){
			logger.warn("[lid:{}][{}] account status is in exception status! current system account:{}， status：{}", logIndex, logFlag, sysAccount, accountInfo.getStatus());
			return res;
		}

		//判断登录用户是否是管理员
		ResStr rStr = rmc.getTeamClient().queryTeamNumByManager(logIndex, sysAccount, null);
		// Only an account that manages a team (the query returns SUCCESS) may get an accredit
		// code; a null reply counts as not a manager.
		if(null == rStr || rStr.res != RPCReturnValues.SUCCESS) {
			logger.warn("[lid:{}][{}] account not the administrator account! current system account:{}",logIndex, logFlag, sysAccount);
			res.res = 41018;
			return res;
		}

		//创建授权码
		String accreditCode = rmc.getAuthCodeOperator().createAccreditCode(logIndex, sysAccount);

        JSONObject joInfo =new JSONObject();
        joInfo.put("accreditCode", accreditCode);
		res.res = RPCReturnValues.SUCCESS;
		res.value = joInfo.toJSONString();
		return res;
	}

	//根据sn和第三方标识获取登录账号和授权所需的authorizeId
	public ResStr getAccountInfoAndAuthorize(long logIndex, String cardNo, String sn, int clientType, String deviceName) {

		final String logFlag = this.getClassName() + ".getAccountInfoAndAuthorize";

		ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);

		//根据第三方标识和 统一管理中心设备sn！ 获取 登录账号
		List<AccountSnBean> accountBeans = rmc.getAccountDeviceInfoOperator()
				.getAccountByThirdPartyDeviceSn(logIndex, cardNo, sn);

		// A missing list, an empty list or a first entry with no account all mean no account is
		// bound to this card and sn.
		if(null == accountBeans || accountBeans.size() == 0 || null == accountBeans.get(0).getAccount()) {
			res.res = 41019;
			res.value = null;
			return res;
		}

		//集合大于1 有2台设备已有sn在第三方进行注册
		if(accountBeans.size() > 1) {
			res.res = 41031;
			res.value = null;
			return res;
		}

		//获取赋密管理中心的设备信息
		List<AccountSnBean> accountDeviceS = rmc.getAccountDeviceInfoOperator()
				.getThirdDeviceInfoByAccount(logIndex, accountBeans.get(0).getAccount());

		JSONObject joInfo =new JSONObject();
		joInfo.put("account", accountBeans.get(0).getAccount());
		joInfo.put("deviceInfo", accountDeviceS);

		//保存authorizeId
		joInfo.put("authorizeId", rmc.getAuthCodeOperator().saveAuthorizeId(logIndex, accountBeans.get(0).getAccount(),
				null, deviceName, String.valueOf(clientType), cardNo, sn));

		res.res = RPCReturnValues.SUCCESS;
		res.value = joInfo.toJSONString();
		return res;
	}

	public ResStr getAccountEffectiveStatus(long logIndex, String phoneNumber) {

		final String logFlag = this.getClassName() + ".getAccountEffectiveStatus";

		logger.info("[lid:{}][{}] getAccountEffectiveStatus phoneNumber:{}", logIndex, logFlag, phoneNumber);

		ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

		if(!rmc.getCommonUtils().isValidMobile(phoneNumber)) {
			res.value = "account not exists";
			res.res = 41019;
			return res;
		}
		
		// The mobile number is normalised before lookup: a leading "+86" and all dashes are
		// removed, so "+86-138-0000-0000" becomes "13800000000". The normalised value is also
		// returned in the reply.
		if (phoneNumber.startsWith("+86")){
			phoneNumber = phoneNumber.substring(3);
		}
		phoneNumber = phoneNumber.replace("-", "");

		String atpAccount = rmc.getAccountDeviceInfoOperator()
				.getAccountByMobile(logIndex, phoneNumber);


		if (StringUtils.isBlank(atpAccount)) {
			res.res = 41019;
			res.value = "account not exists";
			return res;
		}

		JSONObject joInfo =new JSONObject();
		joInfo.put("phoneNumber", phoneNumber);
		joInfo.put("status", rmc.getIdentityStatusService().getAccountEffectiveStatus(logIndex, phoneNumber));

		res.value = joInfo.toJSONString();
		return res;
	}

	/**
	 * 判断登录版本是否合法
	 */
	public ResStr verifyVersionValidity(long logIndex, String account, String label) {

		final String logFlag = this.getClassName() + ".verifyVersionValidity";

		logger.info("[lid:{}][{}] verifyVersionValidity account:{}, label:{}", logIndex, logFlag, account, label);

		ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

		//默认状态为2
		int status = 2;
		// Status 1 means the version is allowed and 2 means it is not. The label "XinDaJieAn" is
		// always allowed, "ChargeClientLabel" only for charge-mode accounts, and any other or null
		// label gets 2.
		if ("XinDaJieAn".equals(label)) {
			status = 1;
		}else if ("ChargeClientLabel".equals(label)) {
			if (rmc.getAccountDeviceInfoOperator().checkIsChargeModeAccount(logIndex, account)){
				status = 1;
			}else {
				status = 2;
			}
		}

		JSONObject joInfo =new JSONObject();
		joInfo.put("account", account);
		joInfo.put("status", status);

		res.value = joInfo.toJSONString();

		return res;
	}

	public ResStr verifyAccountSourceValidity(long logIndex, String account, String sourceCode) {

		final String logFlag = this.getClassName() + ".verifyAccountSourceValidity";

		logger.info("[lid:{}][{}] verifyAccountSourceValidity account:{}, sourceCode:{}", logIndex, logFlag, account, sourceCode);

		ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

		//账号为空报错
		if (StringUtils.isBlank(account) || StringUtils.isBlank(sourceCode)) {

			res.value = "account not exists";
			res.res = 41019;

			return res;
		}
		//判断account用户标识来源
		AccountInfoBean accountInfoBean = rmc.getAccountDeviceInfoOperator()
				.getAccountInfoByUserFlag(logIndex, account);

		if (null == accountInfoBean) {
			res.value = "account not exists";
			res.res = 41019;

			return res;
		}

		//获取atpAccount
		String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, account);

		if (StringUtils.isEmpty(sysAccount)) {
			res.value = "account not exists";
			res.res = 41019;

			return res;
		}

		//判断atpAccount 是否存在于ecss
		String revickState = DataCenter.getInstance().getReadDb()
				.queryEcCodeByAccount(logIndex, "ecss", sysAccount);

		// A null ec code means the account is not in ecss. Only source code "xdja0001" is then
		// accepted (status 1); every other source gets status -1. Both answers keep res at
		// SUCCESS.
		if (null == revickState) {
			logger.info("[lid:{}][{}] account:{} not in ecss, sourceCode:{}", logIndex, logFlag, sysAccount, sourceCode);
			JSONObject joInfo =new JSONObject();
			if ("xdja0001".equals(sourceCode)) {
				joInfo.put("account", account);
				joInfo.put("status", 1);
			}else {
				joInfo.put("account", account);
				joInfo.put("status", -1);
			}

			res.value = joInfo.toJSONString();

			return res;
		}else {

			JSONObject joInfo =new JSONObject();
			//根据atpAccount并且sourceCode 在统一查询表里面判断状态
			Long userId = rmc.getAccountDeviceInfoOperator().queryThirdUserIdByAccount(logIndex, sysAccount);

			logger.info("[lid:{}][{}] account:{} in ecss, thirdUserId:{}", logIndex, logFlag, sysAccount, userId);

			// An account in ecss with no third-party user id is reported as not existing, not as
			// an invalid source.
			if (null == userId) {
				res.value = "account not exists";
				res.res = 41019;

				return res;
			}

			joInfo.put("account", account);
			joInfo.put("status", rmc.getIdentityStatusService().getEffectiveSourceStatusByUserId(logIndex, userId, sourceCode));

			res.value = joInfo.toJSONString();

			return res;
		}

	}

	//根据sn校验登录来源
	public ResStr verifySnLoginSource(long logIndex, String sn, String sourceCode) {

		final String logFlag = this.getClassName() + ".verifySnLoginSource";

		logger.info("[lid:{}][{}] verifySnLoginSource sn:{}, sourceCode:{}", logIndex, logFlag, sn, sourceCode);

		ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

		//sn是否在ecss中
		if(6 == rmc.getEcssSyncOperator().checkIsAuthorUser(logIndex, sn, null)) {
			logger.error("[lid:{}][{}] current account is not authorize user!", logIndex, logFlag);
			return new ResStr(41021, "sn is not ecss user", null);
		}

		//根据sn获取到用户标识，
		String sysAccount  = rmc.getEcssSyncOperator().getAccountBySN(logIndex, sn);
		if (StringUtils.isBlank(sysAccount)) {
			logger.error("[lid:{}][{}] get sysAccount by sn fail, sn:{}", logIndex, logFlag, sn);
			res.res = 41019;
			res.value = "accout is not exists!";
			return res;
		}

		JSONObject joInfo =new JSONObject();

		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator()
				.getAccountInfoBySysAccount(logIndex, sysAccount);

		logger.debug("[lid:{}][{}] sn info : {}", logIndex, logFlag, accountInfo);

		Long userId = rmc.getAccountDeviceInfoOperator().queryThirdUserIdByAccount(logIndex, sysAccount);

		// Both the account record and the third-party user id are needed; if either is missing the
		// call returns the same 41019 answer.
		if(null == accountInfo || null == userId) {
			logger.error("[lid:{}][{}] get sysAccount by sn fail, sn:{}", logIndex, logFlag, sn);
			res.res = 41019;
			res.value = "accout is not exists!";
			return res;
		}

		joInfo.put("sn", sn);
		joInfo.put("status", getEffectiveSourceStatusByUserId(logIndex, userId, sourceCode));

		res.value = joInfo.toJSONString();
		return res;

	}

	private Integer getEffectiveSourceStatusByUserId(long logIndex, long userId, String sourceCode) {
		// LOGIN_VERSION "3" selects the FJDX variant of the source status lookup; any other value
		// uses the default lookup.
		if (UisConstants.LOGIN_VERSION.equals("3")) {
			return rmc.getIdentityStatusService().getEffectiveSourceStatusByUserIdFJDX(logIndex, userId, sourceCode);
		}else {
			return rmc.getIdentityStatusService().getEffectiveSourceStatusByUserId(logIndex, userId, sourceCode);
		}
	}
	
	/**
	 * 中心端用户-提交授权码
	 */
	@Deprecated
	public ResStr checkAccreditCode(long logIndex, String ticket, AccountPwdLoginReq req) {		
		final String logFlag = this.getClassName() + ".checkAccreditCode";
		
		ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);

		//校验account
		if(!rmc.getCommonUtils().isValidAccount(req.getAccount())) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, req.getAccount());
			return new ResStr(RPCReturnValues.PARAMETER_ERROR, null, null);
		}
		
		String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, req.getAccount());
		
		if(StringUtils.isBlank(sysAccount)) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, req.getAccount());
			res.res = 40002;
			return res;
		}
		
		//获取登录缓存
		LoginCacheBean cache = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
		if ( cache == null ){
			logger.error("[lid:{}][{}] get login cache by ticket fail, ticket is : {}", logIndex, logFlag, ticket);
			res.res = 41014;
			return res;
		}
		
		//校验用户名是否匹配	
		if (! cache.getAccount().equals(sysAccount)){
			logger.error("[lid:{}][{}] the account is not match param account", logIndex, logFlag);
			res.res = 41018;
			return res;
		}		
		
		//登录失败次数检验
		int curLoginFailTimes = getLoginFailTimes(logIndex,sysAccount);
		if (curLoginFailTimes >= MAX_LOGIN_FAIL_TIMES){
			logger.error("[lid:{}][{}] login fail times over range:{}", logIndex, logFlag, MAX_LOGIN_FAIL_TIMES);
			res.res = 41017;
			return res;
		}			
		
		String str = rmc.getAuthCodeOperator().getAccreditCode(logIndex, sysAccount, req.getAccreditCode());	
		if (StringUtils.isBlank(str)){
			logger.warn("[lid:{}][{}] accreditCode is timeout or  accreditCode is error :{}", logIndex, logFlag, sysAccount);
			res.res = 41016;
			return res;
		}		
		
		res.res = RPCReturnValues.SUCCESS;
		return res;	
	}
	
	/**
	 * 中心端用户-确认赋权
	 */
	@Deprecated
	public ResStr confirmAccredit(long logIndex, String ticket, AccountPwdLoginReq req) {
		final String logFlag = this.getClassName() + ".confirmAccredit";

		ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);
	
		
		//校验account
		if(!rmc.getCommonUtils().isValidAccount(req.getAccount())) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, req.getAccount());
			res.res = RPCReturnValues.PARAMETER_ERROR;
			return res;
		}
		
		String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, req.getAccount());
		
		if(StringUtils.isBlank(sysAccount)) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, req.getAccount());
			res.res = 40002;
			return res;
		}			
		
		String str = rmc.getAuthCodeOperator().getAccreditCode(logIndex, sysAccount, req.getAccreditCode());	
		if (StringUtils.isBlank(str)){
			logger.warn("[lid:{}][{}] accreditCode is timeout or  accreditCode is error :{}", logIndex, logFlag, sysAccount);
			res.res = 41016;
			return res;
		}
		
	      //校验是否已经赋权。（如已经赋权则直接返回成功）
        if (!checkTicket(logIndex, str)){
            logger.info("[lid:{}][{}] ticket is exists", logIndex, logFlag);
            res.res = RPCReturnValues.SUCCESS;
            return res;
        }		
		
		//获取登录缓存
		LoginCacheBean cache = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, ticket);
		if ( cache == null ){
			logger.error("[lid:{}][{}] get login cache by ticket fail, ticket is : {}", logIndex, logFlag, ticket);
			res.res = 41014;
			return res;
		}
		
		//校验用户名是否匹配	
		if (! cache.getAccount().equals(sysAccount)){
			logger.error("[lid:{}][{}] the account is not match param account", logIndex, logFlag);
			res.res = 41018;
			return res;
		}			
		

	
		//登录失败次数校验
		int curLoginFailTimes = getLoginFailTimes(logIndex, sysAccount);
		if (curLoginFailTimes >= MAX_LOGIN_FAIL_TIMES){
			logger.error("[lid:{}][{}] login fail times over range:{}", logIndex, logFlag, MAX_LOGIN_FAIL_TIMES);
			res.res = 41017;
			return res;
		}		

		//获取用户信息
		AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByRegex(logIndex, req.getAccount());

		logger.info("[lid:{}][{}] AccountInfoBean : {}", logIndex, logFlag, accountInfo);

		if(accountInfo == null) {
			logger.error("[lid:{}][{}] cann't get information with account:{}", logIndex, logFlag, req.getAccount());
			res.res = 40038;
			return res;
		}

		//登录
		NewTicketInfoBean ticketInfo = handleLoginTicket(logIndex, accountInfo, "", "", req);
		
		// Only a non-null ticket with a non-blank new ticket value is bound to the accredit code;
		// any other result falls through to INNER_ERROR and counts as a failed login.
		if (ticketInfo != null && ! StringUtils.isBlank(ticketInfo.getNewTicket())){	
			
			str = rmc.getAuthCodeOperator().accreditCodeHandle(logIndex, req.getAccreditCode(), sysAccount,
					ticketInfo.getNewTicket());
			if (StringUtils.isBlank(str)){
				logger.warn("[lid:{}][{}] Ticket save is error :{}", logIndex, logFlag, sysAccount);
				res.res = 40035;
				return res;
			}			
			
			res.res = RPCReturnValues.SUCCESS;
			return res;
		}
		
		res.res = RPCReturnValues.INNER_ERROR;
		res.value = "1";

		// The failure count is raised only after ticket creation has failed, never after a bind
		// error (40035) or any earlier check; curLoginFailTimes is the value read before the check
		// at 470.
		updateLoginFailTimes(logIndex, sysAccount,curLoginFailTimes);

		if (logger.isDebugEnabled()){
			logger.debug("[lid:{}][{}] Ticket error! current system account:{}",logIndex, logFlag, sysAccount);
		}

		return res;			
	}	

	/**
	 * 根据授权码获取ticket
	 */
	@Deprecated
	public ResStr getTicketByAccreditCode(long logIndex, AccountPwdLoginReq req) {
		final String logFlag = this.getClassName() + ".getTicketByAccreditCode";
		
		ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);
		
		//校验account
		if(!rmc.getCommonUtils().isValidAccount(req.getAccount())) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, req.getAccount());
			return new ResStr(RPCReturnValues.PARAMETER_ERROR, "1", null);
		}
		
		String sysAccount = rmc.getAccountDeviceInfoOperator().getSysAccountByRegex(logIndex, req.getAccount());
		
		if(StringUtils.isBlank(sysAccount)) {
			logger.error("[lid:{}][{}] cann't get system account with:{}", logIndex, logFlag, req.getAccount());
			res.res = 40002;
			return res;
		}
		
		String str = rmc.getAuthCodeOperator().getAccreditCode(logIndex, sysAccount, req.getAccreditCode());	
		//查询过期或授权码错误
		if (StringUtils.isBlank(str) || checkTicket(logIndex, str)){
			logger.warn("[lid:{}][{}] ticket is null str:{}", logIndex, logFlag, str);
			res.res = 40035;
			return res;
		}
		
		res.res = RPCReturnValues.SUCCESS;
		res.value = str;
		return res;
	}

    @Deprecated
    public ResStr refreshTicket(long logIndex,String ticket) {
        String logFlag = getClassName() +".refreshTicket";
        ResStr res = new ResStr(RPCReturnValues.SUCCESS,null,null);
        LoginCacheBean cache = rmc.getTicketOperator().getLoginInfoByTicket(logIndex,ticket);
        if(cache==null || cache.getClientType()!=99){
            logger.error("[lid:{}][{}] ticket error");
            res.res = 40035;
            return res;
        }
        boolean success = rmc.getTicketOperator().refreshTicket(logIndex,ticket);
        if(!success){
            logger.warn("[lid:{}][{}] ticket refresh is fail! ticket:{} ",logIndex,logFlag,ticket);
            res.res = RPCReturnValues.INNER_ERROR;
            return res;
        }
        return res;
    }

    @Deprecated
    private boolean checkTicket(long logIndex,String jsonStr) {
        String logFlag = getClassName() +".checkTicket";
        try{
            JSONObject jo = CommonUtils.str2Json(logIndex,jsonStr);
            String ticket = "ticket";
            if(jo!=null &&jo.get(ticket)!=null && !"".equals(jo.get(ticket))){
                return false;
            }
            logger.error("[lid:{}][{}] checkTicket fail,ticket is not find",logIndex,logFlag,jsonStr);
            return true;
        }catch(Exception ex){
            logger.error("[lid:{}][{}] checkTicket fail",logIndex,logFlag,jsonStr,ex);
            return true;
        }
    }

    public ResStr accreditCodeLogin(long logIndex,String accreditCode,String cardNo,String sn,AccountLoginReq req,String ext){
        String logFlag = getClassName() +".accreditCodeLogin";
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT,null,null);
        // 1. 从ecss获取授权码绑定信息
        PayloadInfo payloadInfo = rmc.getEcssSyncOperator().getTokenByAccreditCode(logIndex,accreditCode);
        if(payloadInfo == null){
            logger.error("[lid:{}][{}] get token by accreditCode fail",logIndex,logFlag);
            res.res = 41022;
            res.value = "accreditCode invalid!";
            return res;
        }

        // 2.校验SN
        if(StringUtils.isBlank(payloadInfo.getSn())|| !payloadInfo.getSn().equals(sn)){
            logger.error("[lid:{}][{}] sn validate fail, uas sn:{}, client sn:{}",logIndex,logFlag,payloadInfo.getSn(),sn);
            res.res = 41023;
            res.value = "sn invalid!";
            return res;
        }

        // 3. 从ecss获取sn绑定的账号
        String sysAccount = rmc.getEcssSyncOperator().getAccountBySN(logIndex,sn);
        if(StringUtils.isBlank(sysAccount)){
            logger.error("[lid:{}][{}] get sysAccount by sn fail, sn:{}",logIndex,logFlag,sn);
            res.res = 41019;
            res.value = "accout is not exists!";
            return res;
        }
        // 4. 模拟登陆
        // 4.1 查询账号信息
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex,sysAccount);
        logger.debug("[lid:{}][{}] account info : {}",logIndex,logFlag,accountInfo);
        if(accountInfo == null){
            logger.error("[lid:{}][{}] cann't get information with system account:{}",logIndex,logFlag,sysAccount);
            res.res = 41019;
            res.value = "accout is not exists!";
            return res;
        }
        if(!accountStatusIsValid(res,accountInfo.getStatus())){
            logger.warn("[lid:{}][{}] account status is in exception status! current system account:{}， status：{}",logIndex,logFlag,sysAccount,accountInfo.getStatus());
            return res;
        }

        NewTicketInfoBean ticket = handleLoginTicket(logIndex,accountInfo,cardNo,sn,req);
        if(null==ticket || StringUtils.isBlank(ticket.getNewTicket())){
            logger.error("[lid:{}][{}] Ticket error! current system account:{}",logIndex,logFlag,sysAccount);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "Ticket error!";
            return res;
        }
        // 4.2 更新账号信息
        if(accountInfo.getStatus() == AccountStatus.REGISTER){   // 首次登陆
            // 更新设备信息
            if(!rmc.getAccountDeviceInfoOperator().updateDeviceInfo(logIndex,cardNo,sn,req.getClientModel())){
                logger.error("[lid:{}][{}] update device info fail",logIndex,logFlag);
            }
            // 更新账号状态
            if(!rmc.getAccountDeviceInfoOperator().updateAccountStatus(logIndex,sysAccount,AccountStatus.NORMAL.value)){
                logger.error("[lid:{}][{}] update account status fail",logIndex,logFlag);
            }
        }

        String companyCode = rmc.getContactService().getCompanyCode(logIndex,sysAccount);
        String thridAccount = rmc.getAccountDeviceInfoOperator().queryEcssAccountByAccount(logIndex,"ecss",sysAccount);
        JSONObject accountJson = accountInfo.outUsedInfo();
        accountJson.put("companyCode",companyCode);
        accountJson.put("uid",thridAccount);

        JSONObject info = new JSONObject();
        info.put("userInfo",accountJson);
        info.put("ticket",ticket.getNewTicket());
        info.put("ticketCreateTime",ticket.getCreateTime());
        info.put("ticketVaildExpireTime",ticket.getVaildExpireTime());
        JSONObject resJson = new JSONObject();
        resJson.put("resultStatus",0);
        resJson.put("info",info);
        //上报
        JSONObject msg = rmc.getAccountDeviceInfoOperator().buildAccreditLoginReportMessage(logIndex,sysAccount,req,cardNo,sn,ticket.getNewTicket());
        rmc.getReporterClient().sendMsg(logIndex,Starter.getMyName(), msg.toJSONString());
        res.res = RPCReturnValues.SUCCESS;
        res.value = JSONObject.toJSONString(resJson,SerializerFeature.WriteMapNullValue);
        return res;
    }

    public ResStr clearAccountInfo(long logIndex, ResourceManageCenter rmc, String account, int deviceType, String ext) {
        String logFlag = getClassName() +".clearAccountInfo";
        boolean flag = false;
        try {
            String localTicket = rmc.getTicketOperator().getCachedTicketByClientType(logIndex, account, deviceType);
            if (StringUtils.isNotBlank(localTicket)) {
                LoginCacheBean loginCacheBean = rmc.getTicketOperator().getLoginInfoByTicket(logIndex, localTicket);
                if (null != loginCacheBean) {
                    List<String> dstUsers = new ArrayList<String>();
                    dstUsers.add(loginCacheBean.getPnToken() + PN_TOPIC_FRAME);
                    //推送强制清除数据消息
                    flag = rmc.getXpushClient().sendMsg(logIndex,PN_MSG_FORCE_CLEARDATA,false,dstUsers);
                    if(!flag){
                        logger.error("[lid:{}][{}]push message fail! dst user:{}, message:{}",
                                logIndex,logFlag,loginCacheBean.getPnToken() + PN_TOPIC_FRAME,PN_MSG_FORCE_CLEARDATA);
                    }else{
                        logger.info("[lid:{}][{}]loginTicket: notify has been sent, topic={}",
                                logIndex,logFlag,loginCacheBean.getPnToken() + PN_TOPIC_FRAME);
                    }
                    if (PN_VERSION.equalsIgnoreCase("2")) {//利用新版推送接口下发通知
                        List<String> devType = new ArrayList<String>();
                        devType.add(rmc.getXpushClient().clientTypeChange(deviceType));
                        flag = rmc.getXpushClient().sendAMsgByUser(logIndex, account, PN_MSG_FORCE_CLEARDATA, false, devType, PN_TOPIC_FRAME);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("[lid:{}][{}] exception happened! detail:{}"
                    ,logIndex,logFlag, BasicException.getStackTrace(e));
            flag = false;
        }
        Map<String, Object> res = new HashMap<String, Object>(4);
        res.put("flag", flag ? 1 : 0);
        return new ResStr(RPCReturnValues.SUCCESS, JSON.toJSONString(res), null);
    }

    public ResStr qrcodeLogin(long logIndex,String authorizeid,QrcodeLoginReq req){
        String logFlag = getClassName() +".qrcodeLogin";
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT,null,null);
        String sysAccount = req.getAccount();
        String cardNo = req.getCardNo();
        String sn = req.getSn();
        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex,req.getAccount());
        logger.info("[lid:{}][{}] AccountInfoBean : {}",logIndex,logFlag,accountInfo);

        if(accountInfo == null){
            res.res = 41019;
            res.value = null;
            logger.error("[lid:{}][{}] cann't get information with system account:{}",logIndex,logFlag,sysAccount);
            return res;
        }
        // 账号状态校验
        if(!accountStatusIsValid(res,accountInfo.getStatus())){
            logger.warn("[lid:{}][{}] account status is in exception status! current system account:{}， status：{}",logIndex,logFlag,sysAccount,accountInfo.getStatus());
            return res;
        }
        String companyCode = rmc.getContactService().getCompanyCode(logIndex,accountInfo.getAccount());
        logger.info("[lid:{}][{}]  get company code :{} for system account:{}",logIndex,logFlag,companyCode,sysAccount);
        ResListStr teams = rmc.getTeamClient().queryTeamsByUserId(logIndex,sysAccount,null);
        logger.info("[lid:{}][{}]  get team info:{} for system account:{}",logIndex,logFlag,teams,sysAccount);
        //检查卡号与系统账号是否存在绑定关系
        if(!checkCardNoAndAccount(logIndex, accountInfo,cardNo,sn,req,res)) {
            logger.warn("[lid:{}][{}] Account and card number have no relationship! sysAccount:{}" ,logIndex ,logFlag,sysAccount);
            if (res.getRes() != 2) {
                return res;
            }
            //更新二维码授权状态
            return rmc.getQrcodeLoginOperator().saveAuthStatus(logIndex, authorizeid, "1");
        }


        NewTicketInfoBean ticket = handleLoginTicket(logIndex,accountInfo,cardNo,sn,req);
        if(null==ticket || StringUtils.isBlank(ticket.getNewTicket())){
            logger.error("[lid:{}][{}] Ticket error! current system account:{}",logIndex,logFlag,sysAccount);
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "Ticket error!";
            //删除登陆失败次数
            removeLoginFailTimes(logIndex,sysAccount);
            return res;
        }
        boolean saveFlag = rmc.getAccountDeviceInfoOperator().getSourceTypeByAccount(logIndex,accountInfo.getAccount(),cardNo);

        if(accountInfo.getStatus() == AccountStatus.NORMAL ){
            if(!updateAccount(logIndex,accountInfo,rmc.getAccountDeviceInfoOperator().getAccountInfoBySysAccount(logIndex,sysAccount),res))   return res;
        }else{
            if (saveFlag){
                //保存登录设备信息
                if (!saveLoginDevice(logIndex, accountInfo.getAccount(), cardNo, sn, req.getClientModel(), res))
                    return res;
            }else{
                rmc.getAccountDeviceInfoOperator().modifyAccountStatus(logIndex,sysAccount,AccountStatus.NORMAL.getValue());
            }
        }

        //发送登录通知并上报
        sendLoginNotification(logIndex,accountInfo,cardNo,sn,req,sysAccount,ticket.getNewTicket());
        JSONObject msg = rmc.getAccountDeviceInfoOperator().buildReportMessage(logIndex,sysAccount,req.getAccount(),req, UisConstants.LOGINTYPE.get(),cardNo,sn,ticket.getNewTicket());
        rmc.getReporterClient().sendMsg(logIndex,Starter.getMyName(), msg.toJSONString());

        ResStr loginRes = buildLoginSucRes(ticket,accountInfo,companyCode,res);
        res = rmc.getQrcodeLoginOperator().saveLoginResult(logIndex, authorizeid, ticket.getNewTicket(), loginRes.getValue());
        if (res.getRes() != RPCReturnValues.SUCCESS){
            return res;
        }
        return new ResStr( RPCReturnValues.SUCCESS,null,null);
    }

    public ResStr autoAccreditDevice(long logIndex, String authorizeid) {
        String logFlag = getClassName() +".autoAccreditDevice";
        //获取授权信息
        Map<String, String> authInfo = rmc.getQrcodeLoginOperator().getAuthInfo(logIndex, authorizeid);
        if (authInfo == null) {
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to get authorize info!", null);
        }

        String cardNo = authInfo.get("cardNo");
        String sn = authInfo.get("sn");
        String account = authInfo.get("account");
        String deviceName = authInfo.get("deviceName");

        if (!rmc.getAccountDeviceInfoOperator().accreditDevice(logIndex, account, cardNo, sn, deviceName, false)) {
            logger.error("[lid:{}][{}] Failed to accredit device!",logIndex,logFlag);
            return new ResStr(RPCReturnValues.INNER_ERROR, "Failed to accredit device.", null);
        }
        return rmc.getQrcodeLoginOperator().removeReqId(logIndex, authorizeid);
    }

    public ResStr accountEcRelationship(long logIndex, String account) {
        String logFlag = getClassName() + ".accountEcRelationship";
        ResStr res = new ResStr(RPCReturnValues.NO_CONTENT, null, null);
        logger.info("[lid:{}][{}] param account:{}!", logIndex, logFlag, account);
        if (StringUtils.isBlank(account)) {
            logger.error("[lid:{}][{}] param error, account:{}!",  logIndex, logFlag, account);
            return new ResStr(RPCReturnValues.PARAMETER_ERROR, "param error.", null);
        }

        JSONObject resObject = new JSONObject();
        resObject.put("account", account);
        resObject.put("phoneNumber", "");

        AccountInfoBean accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByUserFlag(logIndex, account);
        if (null == accountInfo) {
            logger.error("[lid:{}][{}] Can't get account information with account:{}!", logIndex, logFlag, account);
            resObject.put("phoneNumber", "");
            resObject.put("relationCode", 70000000);
            res.setValue(resObject.toJSONString());
            res.res = RPCReturnValues.SUCCESS;
            return res;
        }

        if ( 3 == rmc.getEcssSyncOperator().checkIsEcssUser(logIndex, null , account)) {
            String mobile = accountInfo.getMobile();
            if (StringUtils.isEmpty(mobile)) {
                logger.error("[lid:{}][{}] Can't get account mobile with account:{}!", logIndex, logFlag, account);
                resObject.put("phoneNumber", "");
                resObject.put("relationCode", 70000000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }

            if (mobile.startsWith("+86")) {
                mobile = mobile.substring(3);
            }
            mobile = mobile.replace("-", "");
            AccountEcssBean accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, mobile);

            if (null == accountEcInfo) {
                logger.error("[lid:{}][{}] mobile not in ecss, account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
                resObject.put("phoneNumber", "");
                resObject.put("relationCode", 70100000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }

            String mainMobile = "";
            List<PersonMobile> mobiles = accountEcInfo.getMobiles();
            if (null == mobiles || mobiles.size() == 0) {
                logger.error("[lid:{}][{}] mobile not in ecss account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
                resObject.put("phoneNumber", "");
                resObject.put("relationCode", 70100000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }
            // type 1 marks the main mobile, type 0 a backup mobile
            for (PersonMobile personMobile : mobiles) {
                if (1 == personMobile.getType()) {
                    mainMobile = personMobile.getMobile();
                }
            }
            resObject.put("phoneNumber", mainMobile);

            String chinaMobile = getChinaMobile(mobile);

            for (PersonMobile personMobile : mobiles) {
                if (chinaMobile.equals(personMobile.getMobile())) {
                    if (1 == personMobile.getType()) {
                        if (StringUtils.isEmpty(accountEcInfo.getAccount())) {
                            resObject.put("relationCode", 70111000);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        } else {
                            resObject.put("relationCode", 70111100);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        }
                    } else if (0 == personMobile.getType()) {
                        if (StringUtils.isEmpty(accountEcInfo.getAccount())) {
                            resObject.put("relationCode", 70110100);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        } else {
                            resObject.put("relationCode", 70110110);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        }
                    } else {
                        if (StringUtils.isEmpty(accountEcInfo.getAccount())) {
                            resObject.put("relationCode", 70110000);
                            res.setValue(resObject.toJSONString());
                            res.res = RPCReturnValues.SUCCESS;
                            return res;
                        }
                    }
                }
            }
            resObject.put("relationCode", 70110000);
            res.setValue(resObject.toJSONString());
            res.res = RPCReturnValues.SUCCESS;
            return res;

        } else {
            String mobile = accountInfo.getMobile();
            if (StringUtils.isEmpty(mobile)) {
                logger.error("[lid:{}][{}] Cann't get account mobile with account:{}!", logIndex, logFlag, account);
                String phoneNumber = bindEcssMobile(logIndex, account);
                resObject.put("phoneNumber", phoneNumber);
                resObject.put("relationCode", 71000000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }

            AccountEcssBean accountEcInfo = new AccountEcssBean();
            Long userId = rmc.getAccountDeviceInfoOperator().queryThirdUserIdByAccount(logIndex, account);
            if (null != userId) {
                accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByUserId(logIndex, String.valueOf(userId));
                if (null == accountEcInfo) {
                    logger.error("[lid:{}][{}] ecAccount and mobile not in ecss! account:{}, mobile:{}!",
                            logIndex, logFlag, account, mobile);
                    resObject.put("phoneNumber", "");
                    resObject.put("relationCode", 71100000);
                    res.setValue(resObject.toJSONString());
                    res.res = RPCReturnValues.SUCCESS;
                    return res;
                }
            }

            String mainMobile = "";
            List<PersonMobile> mobiles = accountEcInfo.getMobiles();
            if (null == mobiles || mobiles.size() == 0) {
                logger.error("[lid:{}][{}] mobile not in ecss account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
                resObject.put("phoneNumber", "");
                resObject.put("relationCode", 71100000);
                res.setValue(resObject.toJSONString());
                res.res = RPCReturnValues.SUCCESS;
                return res;
            }
            for (PersonMobile personMobile : mobiles) {
                if (1 == personMobile.getType()) {
                    mainMobile = personMobile.getMobile();
                }
            }

            resObject.put("phoneNumber", mainMobile);
            for (PersonMobile personMobile : mobiles) {
                if (getChinaMobile(mobile).equals(personMobile.getMobile())) {
                    if (1 == personMobile.getType()) {
                        logger.info("[lid:{}][{}] mobile Main type, mobile:{},type:{} !", logIndex, logFlag, personMobile.getMobile(), personMobile.getType());
                        resObject.put("relationCode", 71111100);
                        res.setValue(resObject.toJSONString());
                        res.res = RPCReturnValues.SUCCESS;
                        return res;
                    } else {
                        logger.info("[lid:{}][{}] mobile not Main type, mobile:{},type:{} !", logIndex, logFlag, personMobile.getMobile(), personMobile.getType());
                        resObject.put("relationCode", 71110000);
                        res.setValue(resObject.toJSONString());
                        res.res = RPCReturnValues.SUCCESS;
                        return res;
                    }
                }
            }
            resObject.put("relationCode", 71100000);
            res.setValue(resObject.toJSONString());
            res.res = RPCReturnValues.SUCCESS;
            return res;
        }
    }


    public ResStr authenticatedIdentityAuthCode(final long logIndex,
                                                final String cardNo,
                                                final String sn,
                                                final String mobile,
                                                final String channelType) {
        String logFlag = getClassName() + ".authenticatedIdentityAuthCode";
        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);


        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}] mobile is null:{}", logIndex, logFlag, mobile);
            return new ResStr(40004, "手机号为空", null);
        }

        if (! rmc.getCommonUtils().isValidMobile(mobile)) {
            logger.error("[lid:{}][{}] mobile format error:{}", logIndex, logFlag, mobile);
            return new ResStr(41002, "手机号格式非法", null);
        }


        String ecAccount = null;
        AccountInfoBean accountInfo = getLinkedAccountByMobile(logIndex, mobile);
        if (null != accountInfo && StringUtils.isNotBlank(accountInfo.getAccount())) {
            ecAccount = rmc.getAccountDeviceInfoOperator().queryEcssAccountByAccount(logIndex, "ecss", accountInfo.getAccount());
        }

        Integer isNeedWriteThirdAccount = null;
        AccountEcssBean accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, mobile);
        if ((null != accountEcInfo && ! StringUtils.isBlank(accountEcInfo.getAccount())) || ! StringUtils.isEmpty(ecAccount)) {
            isNeedWriteThirdAccount = 0;
        } else {
            isNeedWriteThirdAccount = 1;
        }
        String smsAuthCode = rmc.getAuthCodeOperator().saveAuthenticateSmsAuthCode(logIndex, accountInfo, mobile, cardNo, sn, accountEcInfo, isNeedWriteThirdAccount);
        String innerAuthCode = rmc.getAuthCodeOperator().saveInnerAuthCode(logIndex, null == accountInfo ? null : accountInfo.getAccount(), mobile, cardNo, sn);

        List<String> datas = new ArrayList<>();
        datas.add(smsAuthCode);
        datas.add(String.valueOf(rmc.getAuthCodeOperator().getSmsValidTime()));

        logger.info("[lid:{}][{}] send Msg cardNo:{},mobile:{},clientVersion:{}",
                logIndex, logFlag, cardNo, mobile, channelType);

        boolean sendResFlag = AliyunSmsUtil.sendByDifKey(cfg, mobile, smsAuthCode, channelType);

        if (! sendResFlag) {
            logger.error("[lid:{}][{}] Send short message fail! parameters for sendSms(...): mobile: {}; SmsTemplateId: {}; data: {}; ext:{}",
                    logIndex, logFlag, mobile, rmc.getSmsTemplateId(), datas.toString(), null);
            rmc.getAuthCodeOperator().delAuthenticatedAuthCode(logIndex, mobile, cardNo);
            rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, innerAuthCode);

            res.res = 42003;
            res.value = null;
            return res;
        }

        JSONObject joInfo = new JSONObject();
        joInfo.put("innerAuthCode", innerAuthCode);

        logger.info("[lid:{}][{}] res.value:{}", logIndex, logFlag, joInfo.toJSONString());
        res.value = joInfo.toJSONString();
        res.res = RPCReturnValues.SUCCESS;
        return res;

    }


    public ResStr certificationIdentity(final long logIndex,
                                        final String cardNo,
                                        final String account,
                                        final String authCode,
                                        final String mobile,
                                        final String innerAuthCode) {
        String logFlag = getClassName() + ".certificationIdentity";
        ResStr res = new ResStr(RPCReturnValues.SUCCESS, null, null);

        logger.info("[lid:{}][{}] param info account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
        if (StringUtils.isBlank(account) || StringUtils.isBlank(mobile)){
            logger.error("[lid:{}][{}] param error account:{}, mobile:{}!", logIndex, logFlag, account, mobile);
            res.res = 801;
            res.value = null;
            return res;
        }

        InnerAuthCodeBean inner = rmc.getAuthCodeOperator().getContentByInnerAuthCode(logIndex,innerAuthCode);
        if (null == inner) {
            logger.error("[lid:{}][{}] Cann't find cached InnerAuthCode!", logIndex, logFlag);
            res.res = 42005;
            res.value = null;
            return res;
        }

        AuthenticatedAuthCodeBean sms = rmc.getAuthCodeOperator().getContentByAuthenticatedAuthCode(logIndex, mobile, cardNo);
        if ((null == sms) || !sms.getAuthCode().equals(authCode)) {
            logger.error("[lid:{}][{}] Sms Auth Code error!  request:{}", logIndex, logFlag, authCode);
            res.res = 42004;
            res.value = null;
            return res;
        }
        logger.info("[lid:{}][{}] SmsAuthAccountBean detail:{} ", logIndex, logFlag, JSONObject.toJSONString(sms));

        if (!inner.getCardNo().equalsIgnoreCase(cardNo)) {
            logger.error("[lid:{}][{}]checkSmsAuthCodeing: cardNo not accordance, cardNo:{}", logIndex, logFlag, cardNo);
            res.res = 42002;
            res.value = null;
            return res;
        }

        if (1 == sms.getNeedBindMobile()) {
            String bindAccount = null;
            if (account.equals(sms.getAccount())) {
                if (!StringUtils.isBlank(account) && StringUtils.isBlank(sms.getEcssAccount())) {
                    rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, null, account, getChinaMobile(sms.getMobile()));
                } else {
                    bindAccount = sms.getEcssAccount();
                    rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, account, bindAccount, getChinaMobile(sms.getMobile()));
                }
            } else {
                bindAccount = account;
                rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, null, bindAccount, getChinaMobile(sms.getMobile()));
            }
        } else {
            AccountEcssBean accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, mobile);
            logger.info("[lid:{}][{}] accountEcInfo detail:{} ", logIndex, logFlag, JSONObject.toJSONString(accountEcInfo));
            if (null != accountEcInfo) {
                if (null != accountEcInfo.getMobiles() && accountEcInfo.getMobiles().size() != 0) {
                    if (! account.equals(accountEcInfo.getAccount())) {
                        List<PersonMobile> mobiles = accountEcInfo.getMobiles();
                        for (PersonMobile personMobile : mobiles) {
                            if (0 == personMobile.getType()) {
                                logger.info("[lid:{}][{}] unBindMobile account:{}, mobile:{} ", logIndex, logFlag, account, personMobile.getMobile());
                                rmc.getAccountDeviceInfoOperator().authenticationAndUnbind(logIndex, account, personMobile.getMobile());
                            }
                        }
                    }
                }
            }
        }
        if (1 == sms.getWriteThirdAccount()) {
            String thirdAccount = rmc.getAccountDeviceInfoOperator().queryEcssAccountByAccount(logIndex, "ecss", account);
            if (StringUtils.isBlank(thirdAccount)) {
                rmc.getAccountDeviceInfoOperator().saveEcssThirdAccount(logIndex, sms);
            }
        }

        rmc.getAuthCodeOperator().delInnerAuthCode(logIndex, innerAuthCode);
        rmc.getAuthCodeOperator().delAuthenticatedAuthCode(logIndex, mobile, cardNo);

        res.res = RPCReturnValues.SUCCESS;
        return res;
    }


    private void bindAtpAccountToEcssMobileAndSaveItInfoEcssAccountInfo(long logIndex,
                                                                        String atpAccount,
                                                                        String mobile,
                                                                        String ecCode,
                                                                        long thirdId) {
        String logFlag = getClassName() + ".bindAtpAccountToEcssMobileAndSaveItInfoEcssAccountInfo";
        if (! rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, null, atpAccount, getChinaMobile(mobile))) {
            logger.warn("[lid:{}][{}] Failed to bind atpAccount:{} to ecssMobile:{}.", logIndex, logFlag, atpAccount, mobile);
        }

        if (! rmc.getAccountDeviceInfoOperator().saveAtpAccountIntoThirdAccountInfo(logIndex, ecCode, atpAccount, thirdId)) {
            logger.warn("[lid:{}][{}] Failed to save atpAccount:{} into ecssAccountInfo{ecCode:{}, thirdId:{}}.", logIndex, logFlag, atpAccount, ecCode, thirdId);
        }
    }

    // prefixes a plain 11-digit mainland number with "+86-"
    private String getChinaMobile(String mobile) {
        if (StringUtils.isBlank(mobile)) {
            return "";
        }

        if (mobile.length() == 11 && mobile.startsWith("1") && ! mobile.startsWith("+86")) {
            return "+86-" + mobile;
        }
        return mobile;
    }

    private String bindEcssMobile(Long logIndex, String account) {
        String logFlag = getClassName() + ".bindEcssMobile";
        logger.info("[lid:{}][{}] bindEcssMobile  account:{}", logIndex, logFlag, account);

        String phoneNumber = "";

        AccountEcssBean accountEcInfo = null;
        Long userId = rmc.getAccountDeviceInfoOperator().queryThirdUserIdByAccount(logIndex, account);
        if (null != userId) {
            accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByUserId(logIndex, String.valueOf(userId));
            if (null != accountEcInfo) {
                List<PersonMobile> mobiles = accountEcInfo.getMobiles();
                if (null != mobiles && mobiles.size() != 0) {

                    for (PersonMobile personMobile : mobiles) {
                        if (1 == personMobile.getType()) {
                            phoneNumber = personMobile.getMobile();
                        }
                    }
                }
            }
        }

        if (! StringUtils.isBlank(phoneNumber)) {
            String ecssAccount = (null == accountEcInfo) ? null : accountEcInfo.getAccount();
            rmc.getAccountDeviceInfoOperator().forceBindAccountMobile(logIndex, ecssAccount, account, getChinaMobile(phoneNumber));
        }
        return phoneNumber;
    }

    private AccountInfoBean getLinkedAccountByMobile(Long logIndex, String mobile) {
        String logFlag = getClassName() + ".getLinkedAccountByMobile";
        if (StringUtils.isBlank(mobile)) {
            logger.error("[lid:{}][{}]: param error mobile:{}", logIndex, logFlag, mobile);
            return null;
        }

        AccountInfoBean accountInfo = null;

        if (mobile.startsWith("+86")) {
            mobile = mobile.substring(3);
        }
        mobile = mobile.replace("-","");

        AccountEcssBean accountEcInfo = rmc.getEcssSyncOperator().queryEcInfoByMobile(logIndex, getChinaMobile(mobile));

        if (null != accountEcInfo) {

            List<PersonMobile> mobiles = accountEcInfo.getMobiles();
            if (null != mobiles && mobiles.size() != 0) {
                for (PersonMobile personMobile : mobiles) {
                    accountInfo = rmc.getAccountDeviceInfoOperator().getAccountInfoByMobile(logIndex, getChinaMobile(personMobile.getMobile()));

                    if (1 == personMobile.getType() &&
                            null != accountInfo && StringUtils.isNotBlank(accountInfo.getAccount())) {
                        logger.info("[lid:{}][{}]: mainMobile:{}, ecssAccount:{}, atAccount:{}", logIndex, logFlag, personMobile.getMobile(), accountEcInfo.getAccount(), accountInfo);
                        break;
                    }
                }
            }
        }

        return accountInfo;
    }
}
