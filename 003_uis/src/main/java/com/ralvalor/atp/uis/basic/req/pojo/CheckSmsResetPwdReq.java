/*
 * Serializable bean holding a mobile number, a new password and an inner auth code. The setters
 * store the strings as given, and unset fields read null.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

/**
 * 通过短信验证码重置密码的请求
 */
public class CheckSmsResetPwdReq implements Serializable {
	/**
	 * Fixed id that keeps serialized instances compatible between builds.
	 */
	private static final long serialVersionUID = 1876632572181650306L;

	private String mobile; // 手机号
	private String passwd; // 新密码
	private String innerAuthCode; // 内部授权标识

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getInnerAuthCode() {
		return innerAuthCode;
	}

	public void setInnerAuthCode(String innerAuthCode) {
		this.innerAuthCode = innerAuthCode;
	}
}
