package com.ralvalor.atp.uis.handler;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.basic.pojo.AccountInfoBean;
import com.ralvalor.atp.uis.basic.pojo.InnerAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.LoginCacheBean;
import com.ralvalor.atp.uis.basic.pojo.SmsAuthCodeBean;
import com.ralvalor.atp.uis.basic.pojo.SmsType;
import com.ralvalor.atp.uis.basic.req.pojo.CheckFriendAccreditDeviceReq;
import com.ralvalor.atp.uis.basic.req.pojo.CheckSmsAccreditDevice;
import com.ralvalor.atp.uis.basic.req.pojo.CreateAuthorizeIdReq;
import com.ralvalor.atp.uis.config.Config;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.resource.manager.ResourceManageCenter;
import com.ralvalor.atp.uis.utils.AliyunSmsUtil;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles device accreditation (by friends' mobiles or by SMS code), authorize-id creation and SMS
 * code issuing. Every method answers with a ResStr whose res field is a method-specific result
 * code and whose value is JSON text or null.
 */
public class LoginHandler {
    private static Logger logger = LoggerFactory.getLogger(LoginHandler.class);

    private ResourceManageCenter rmc;

    private String PN_MSG_FORCE_LOGOUT;

    private String PN_TOPIC_FRAME;

    private String PN_VERSION;
    private Config cfg;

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
}
