/*
 * Serializable bean holding a mobile number, an SMS code and an inner auth code as strings, with
 * no checks in its setters.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

/**
 * 校验短信验证码的请求
 */
public class CheckSmsAuthCodeReq implements Serializable {
	/**
	 * Kept constant so serialized forms stay compatible across compatible class changes.
	 */
	private static final long serialVersionUID = 3017375220482498139L;

	private String mobile; // 手机号
	private String authCode; // 短信验证码
	private String innerAuthCode; // 内部授权标识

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

	public String getInnerAuthCode() {
		return innerAuthCode;
	}

	public void setInnerAuthCode(String innerAuthCode) {
		this.innerAuthCode = innerAuthCode;
	}
}
