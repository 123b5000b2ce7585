/*
 * A device bound to an account, with its cardNo, certificate sn, name, bind time and online
 * status. It is a plain serializable bean without logic.
 */
package com.ralvalor.atp.uis.basic.pojo;

import java.io.Serializable;

/**
 * 账号绑定的设备: cardNo、证书sn、设备名、绑定时间和在线状态
 */
public class Device implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 6733131366023003391L;

	private String cardNo; // 设备的cardNo
	private String sn; // 证书sn
	private String deviceName; // 设备名称
	/**
	 * A primitive long, so an unset bind time reads as 0.
	 */
	private long bindTime; // 绑定时间
	/**
	 * The default is 0, so a device whose status was never set counts as offline.
	 */
	private int status; // 1 在线, 0 离线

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

	public long getBindTime() {
		return bindTime;
	}

	public void setBindTime(long bindTime) {
		this.bindTime = bindTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
