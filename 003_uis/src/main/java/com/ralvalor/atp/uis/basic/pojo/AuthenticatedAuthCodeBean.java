/*
 * Carries the data of a verification-code step: third-party id, account identifiers, mobile, code,
 * card number and sn, region code, and two Integer flags for binding the mobile and linking the
 * third-party account. toJSONString writes these under their field names, and fromJSONStr reads
 * that text back through fastjson's setters.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticatedAuthCodeBean {
	private static Logger logger = LoggerFactory.getLogger(SmsAuthCodeBean.class);
	/**
	 * Wrapper types here and on the two flags let an absent value stay null instead of 0.
	 */
	private Long   thirdId;
	private String account;
	private String ecssAccount;
	private String mobile;
	private String authCode;
	private String cardNo;
	private String sn;
	private String ecCode;  // 第三方的区域行政编号
	// 是否需要在验证码流程中绑定手机号
	private Integer needBindMobile;
	// 是否需要关联第三方账号
	private Integer writeThirdAccount;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEcssAccount() {
		return ecssAccount;
	}

	public void setEcssAccount(String ecssAccount) {
		this.ecssAccount = ecssAccount;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public Integer getNeedBindMobile() {
		return needBindMobile;
	}

	public void setNeedBindMobile(Integer needBindMobile) {
		this.needBindMobile = needBindMobile;
	}

	public Integer getWriteThirdAccount() {
		return writeThirdAccount;
	}

	public void setWriteThirdAccount(Integer writeThirdAccount) {
		this.writeThirdAccount = writeThirdAccount;
	}

	public Long getThirdId() {
		return thirdId;
	}

	public void setThirdId(Long thirdId) {
		this.thirdId = thirdId;
	}

	public String getEcCode() {
		return ecCode;
	}

	public void setEcCode(String ecCode) {
		this.ecCode = ecCode;
	}

	/**
	 * Keys match the property names, which is what lets fromJSONStr map them back onto this class.
	 */
	public String toJSONString(){
		JSONObject joMsg = new JSONObject();
		joMsg.put("thirdId", thirdId);
		joMsg.put("sn",   sn);
		joMsg.put("cardNo", cardNo);
		joMsg.put("mobile", mobile);
		joMsg.put("account", account);
		joMsg.put("ecssAccount", ecssAccount);
		joMsg.put("ecCode",      ecCode);
		joMsg.put("authCode", authCode);
		joMsg.put("needBindMobile", needBindMobile);
		joMsg.put("writeThirdAccount", writeThirdAccount);
		return joMsg.toJSONString();
	}

	public static AuthenticatedAuthCodeBean fromJSONStr(long logIndex, String jsonStr){
		// logFlag only tags the log line with the method's location.
		final String logFlag = "AuthenticatedAuthCodeBean.fromJSONStr";
		try{
			// Any exception from parsing is logged at error level with the log index, the input
			// text and the stack trace, and the caller gets null instead of the exception.
			return JSON.parseObject(jsonStr, AuthenticatedAuthCodeBean.class);
		}catch (Exception ex){
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to SmsAuthCodeBean object",
					logIndex, logFlag, jsonStr, ex);
			return null;
		}
	}
}
