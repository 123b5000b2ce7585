/*
 * A serializable row that binds an account, a device cardNo and a terminal IMEI, with plain
 * accessors and no logic.
 */
package com.ralvalor.atp.uis.basic.pojo;

import java.io.Serializable;

/**
 * 账号、设备(cardNo)与IMEI的绑定关系 (t_account_device_imei 的一行)
 */
public class AccountDeviceImei implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 3283504794315334565L;

	private String account; // 账号
	private String cardNo; // 设备的cardNo
	private String imei; // 终端IMEI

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

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
