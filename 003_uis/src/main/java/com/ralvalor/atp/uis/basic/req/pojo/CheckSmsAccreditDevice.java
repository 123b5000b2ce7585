/*
 * Serializable bean with five string fields: account, mobile, SMS code, inner auth code and device
 * name. It only stores values; none is trimmed, validated or defaulted, so unset fields read null.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

/**
 * 通过短信验证码授权新设备的请求
 */
public class CheckSmsAccreditDevice implements Serializable {
	/**
	 * Fixed serialization id. Changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -3196725921109904760L;

	private String account; // 帐号
	private String mobile; // 手机号
	private String authCode; // 短信验证码
	private String innerAuthCode; // 内部授权标识
	private String deviceName; // 设备名称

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

	public String getInnerAuthCode() {
		return innerAuthCode;
	}

	public void setInnerAuthCode(String innerAuthCode) {
		this.innerAuthCode = innerAuthCode;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
