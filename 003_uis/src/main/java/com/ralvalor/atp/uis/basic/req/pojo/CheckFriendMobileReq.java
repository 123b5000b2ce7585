/*
 * Serializable bean pairing an account with a list of mobile numbers. No field is checked or
 * defaulted, and the list is kept by reference.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 通过好友手机号校验账号的请求
 */
public class CheckFriendMobileReq implements Serializable {
	private static final long serialVersionUID = 631200871636111610L;

	private String account; // 帐号
	private List<String> mobiles; // 好友手机号

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public List<String> getMobiles() {
		return mobiles;
	}

	public void setMobiles(List<String> mobiles) {
		this.mobiles = mobiles;
	}
}
