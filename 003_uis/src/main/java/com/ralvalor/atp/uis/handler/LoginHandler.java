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

/**
 *         登录Handler
 * 
 *         登录登出、设备绑定解绑、消息总承接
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
				req.getAccount(), req, UisConstants.LOGINTYPE, cardNo, sn, ticket.getNewTicket());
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
}
