/*
 * Serializable bean carrying an authorization id and a card number as plain strings. The setters
 * store values without checks, and the getters return them as stored.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

/**
 * 授权设备请求: 授权标识和被授权设备的cardNo
 */
public class AccreditDeviceReq implements Serializable {
	private static final long serialVersionUID = 3889521338961411446L;

	private String authorizeId; // 授权标识
	private String cardNo; // 被授权设备的cardNo

	public String getAuthorizeId() {
		return authorizeId;
	}

	public void setAuthorizeId(String authorizeId) {
		this.authorizeId = authorizeId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
