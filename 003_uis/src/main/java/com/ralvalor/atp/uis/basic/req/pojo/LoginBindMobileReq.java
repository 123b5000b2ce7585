/*
 * Serializable bean pairing a mobile number with an SMS code. Both are plain strings, stored
 * unchecked and null until set.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

/**
 * 已登录账号绑定或修改手机号的请求
 */
public class LoginBindMobileReq implements Serializable {
	private static final long serialVersionUID = 9077926645179537627L;

	private String mobile; // 手机号
	private String authCode; // 短信验证码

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
}
