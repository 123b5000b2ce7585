/*
 * One asset of an account: card number, certificate sn, device name and bind time. The query fills
 * it and it is only written out as JSON, with no logic of its own.
 */
package com.ralvalor.atp.uis.basic.pojo;

import java.io.Serializable;

/**
 * 账号的一项资产 (queryAccInf 应答中 AccountInf.assetInfs 的元素), 由MyBatis查询(queryAssetInf)填充, 只做JSON输出
 */
public class AssetInf implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8302193421795284035L;

	private String cardNo;// 卡号
	private String sn;// 证书序列号
	private String deviceName;// 设备名称
	/**
	 * A boxed Long, so a row without a bind time stays null instead of reading as 0 as Device's
	 * primitive bindTime does.
	 */
	private Long bindTime;// 绑定时间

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

	public Long getBindTime() {
		return bindTime;
	}

	public void setBindTime(Long bindTime) {
		this.bindTime = bindTime;
	}
}
