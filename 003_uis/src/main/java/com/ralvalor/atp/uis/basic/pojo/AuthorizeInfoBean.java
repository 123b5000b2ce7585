/*
 * Holds authorization details for one account and device (account, cardNo, sn, pnToken, deviceName
 * and clientType) and converts them to and from JSON text with fastjson.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizeInfoBean implements Serializable {
	/**
	 * Static logger shared by all instances, used only by fromJSONStr.
	 */
	private static Logger logger = LoggerFactory.getLogger(AuthorizeInfoBean.class);
	private static final long serialVersionUID = 612703857172158877L;
	private String account;
	private String cardNo;
	private String sn;
	private String pnToken;
	private String deviceName;
	// 客户端类型
	private String clientType;

	/**
	 * Writes every field under its own property name, so the output can be fed straight back into
	 * fromJSONStr.
	 */
	public String toJSONString(){
		JSONObject joMsg = new JSONObject();
		joMsg.put("sn",   	sn);
		joMsg.put("cardNo", cardNo);
		joMsg.put("pnToken", pnToken);
		joMsg.put("account", account);
		joMsg.put("deviceName", deviceName);
		joMsg.put("clientType", clientType);
		return joMsg.toJSONString();
	}

	public static AuthorizeInfoBean fromJSONStr(long logIndex, String jsonStr){
		final String logFlag = "AuthorizeInfoBean.fromJSONStr";
		try{
			// Parse errors do not propagate: they are logged with the log index, the offending
			// text and the stack trace, and null is returned, so callers must check for null.
			return JSON.parseObject(jsonStr, AuthorizeInfoBean.class);
		}catch (Exception ex){
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to AuthorizeInfoBean object",
					logIndex, logFlag, jsonStr, ex);
			return null;
		}
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public String getPnToken() {
		return pnToken;
	}

	public void setPnToken(String pnToken) {
		this.pnToken = pnToken;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
}
