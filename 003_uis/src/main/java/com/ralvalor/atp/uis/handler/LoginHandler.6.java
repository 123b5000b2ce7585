package com.ralvalor.atp.uis.handler;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountSnBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.NewTicketInfoBean;
import com.ralvalor.atp.uis.basic.req.pojo.AccountPwdLoginReq;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.SM3Util;
import com.ralvalor.thrift.datatype.ResStr;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHandler {

    private ResourceManageCenter rmc;

    private static Logger logger = LoggerFactory.getLogger(LoginHandler.class);
    
	private int MAX_LOGIN_FAIL_TIMES;
	
	 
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

}
