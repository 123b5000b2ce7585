/*
 * A management request to authorize a device for an account: the device cardNo, certificate sn and
 * device name. It is a plain serializable bean.
 */
package com.ralvalor.atp.uis.basic.pojo;

import java.io.Serializable;

/**
 * 管理端为账号授权设备的请求
 */
public class AtompAccredDeviceReq implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -6921692654056874783L;

	private String cardNo; // 设备的cardNo
	private String sn; // 证书sn
	private String deviceName; // 设备名称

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

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
}
