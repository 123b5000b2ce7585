package com.ralvalor.atp.uis.handler;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountDeviceImei;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.AccountStatus;
import com.ralvalor.atp.uis.basic.pojo.InnerAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.NewTicketInfoBean;
import com.ralvalor.atp.uis.basic.pojo.SmsAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.req.pojo.LoginCommonReq;
import com.ralvalor.atp.uis.basic.req.pojo.MobileLoginReq;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.datacenter.DataCenter;
import com.ralvalor.atp.uis.resource.manager.AcsOperator;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.starter.Starter;
import com.ralvalor.cssp.acs.bean.cert.ServiceStatus;
import com.ralvalor.thrift.datatype.ResStr;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginHandler {

	private static Logger logger = LoggerFactory.getLogger(LoginHandler.class);

	private ResourceManageCenter rmc;

	private int APP_CODE;
	private int MAX_LOGIN_FAIL_TIMES;
	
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
		if (StringUtils.isBlank(ticket.getNewTicket()))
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
		JSONObject msg = rmc.getAccountDeviceInfoOperator().buildReportMessage(logIndex, sysAccount, req.getMobile(), req, UisConstants.LOGINTYPE, cardNo, sn, ticket.getNewTicket());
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

}
