/*
 * Holds the account, mobile, card number and sn used for an internal auth-code step, and converts
 * them to and from JSON. toJSONString writes the four fields under keys named after them.
 * fromJSONStr reads such a string back through fastjson and returns null when parsing fails.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InnerAuthCodeBean implements Serializable {
	private static final long 	serialVersionUID = 3705553867291063770L;
	private static Logger 		logger = LoggerFactory.getLogger(InnerAuthCodeBean.class);
	
	private String account;
	private String mobile;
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
	 * Builds the JSON by hand; the keys must keep matching the setter names for fromJSONStr to
	 * fill the fields back in.
	 */
	public String toJSONString(){
		JSONObject joMsg = new JSONObject();
		joMsg.put("sn", 	sn);
		joMsg.put("cardNo", cardNo);
		joMsg.put("mobile", mobile);
		joMsg.put("account",account);
		return joMsg.toJSONString();
	}
	
	/**
	 * The exception is the trailing logging argument, so SLF4J records its stack trace; the method
	 * never rethrows, and the caller gets null on failure.
	 */
	public static InnerAuthCodeBean fromJSONStr(long logIndex , String jsonStr){
		String logFlag = "InnerAuthCodeBean.fromJSONStr";
		InnerAuthCodeBean authBean = null;
		try{
			authBean = JSON.parseObject(jsonStr, InnerAuthCodeBean.class);
		}catch(Exception ex){
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to InnerAuthCodeBean object" , 
					logIndex , logFlag , jsonStr,ex );
		}
		return authBean;
	}
}
