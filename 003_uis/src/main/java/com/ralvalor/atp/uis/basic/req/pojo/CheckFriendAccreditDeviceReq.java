/*
 * Serializable bean that holds an account, an inner auth code, a device name and a list of mobile
 * numbers. It only stores values, with no validation or defaults, so every field reads null until
 * it is set.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 通过好友手机号授权新设备的请求
 */
public class CheckFriendAccreditDeviceReq implements Serializable {
	private static final long serialVersionUID = -3692030070762553288L;

	private String account; // 帐号
	private String innerAuthCode; // 内部授权标识
	private String deviceName; // 设备名称
	private List<String> mobiles; // 好友手机号

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public List<String> getMobiles() {
		return mobiles;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
	 * through getMobiles.
	 */
	public void setMobiles(List<String> mobiles) {
		this.mobiles = mobiles;
	}
}
