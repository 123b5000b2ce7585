/*
 * Serializable bean holding an account, a new password and an inner auth code as plain strings,
 * which the setters store without checks.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

/**
 * 通过好友手机号校验后重置密码的请求
 */
public class CheckFriendMobileResetPwdReq implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after the class is recompiled with
	 * compatible changes.
	 */
	private static final long serialVersionUID = -2391255910322615627L;

	private String account; // 帐号
	private String passwd; // 新密码
	private String innerAuthCode; // 内部授权标识

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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
