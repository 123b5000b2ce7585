/*
 * Pairs an account with a device cardNo and a certificate sn, returned to callers as JSON. It is a
 * plain serializable bean.
 */
package com.ralvalor.atp.uis.basic.pojo;

import java.io.Serializable;

/**
 * 账号与设备(cardNo)、证书sn的对应关系, 以JSON返回给调用者
 */
public class AccountSnBean implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 4590918294016240934L;

	private String account; // 账号
	private String cardNo; // 设备的cardNo
	private String sn; // 证书sn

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
}
