/*
 * Holds the account, mobile, auth code, card number and sn of an SMS verification step, and
 * converts them to and from JSON. toJSONString writes all five fields under their own names.
 * fromJSONStr reads that form back through fastjson's setter matching and returns null if parsing
 * throws. It has the same shape as InnerAuthCodeBean plus the authCode field.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsAuthCodeBean implements Serializable {
	private static Logger logger = LoggerFactory.getLogger(SmsAuthCodeBean.class);
	private static final long serialVersionUID = 4291280920189330384L;
	private String account;
    private String mobile;
    private String authCode;
    private String cardNo;
    private String sn;
    
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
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
	/**
	 * Key names must stay equal to the setter names so that fromJSONStr can restore every field,
	 * including authCode.
	 */
	public String toJSONString(){
		JSONObject joMsg = new JSONObject();
		joMsg.put("sn", 	sn);
		joMsg.put("cardNo", cardNo);
		joMsg.put("mobile", mobile);
		joMsg.put("account",account);
		joMsg.put("authCode",authCode);
		return joMsg.toJSONString();
	}
	/**
	 * The exception is the trailing logging argument, so SLF4J records its stack trace; the caller
	 * gets null on failure and must check for it.
	 */
	public static SmsAuthCodeBean fromJSONStr(long logIndex , String jsonStr){
		String logFlag = "SmsAuthCodeBean.fromJSONStr";
		SmsAuthCodeBean authBean = null;
		try{
			authBean = JSON.parseObject(jsonStr, SmsAuthCodeBean.class);
		}catch(Exception ex){
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to SmsAuthCodeBean object" , 
					logIndex , logFlag , jsonStr,ex );
		}
		return authBean;
		
	}
}
