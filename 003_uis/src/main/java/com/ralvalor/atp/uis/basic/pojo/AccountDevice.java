/*
 * Serializable record linking an account to a device card number, its device name and a creation
 * time, with conversion to and from a string map and JSON text. It has the same shape as
 * AccountCerts without sn and sourceType.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccountDevice implements Serializable {
	private static final long serialVersionUID = -7951986283967337433L;

	// 账号
	private String account;
	// 设备的cardNo
	private String cardNo;
	// 带证登录时, 该cardNo对应的云盾名称
	private String deviceName;
	// 创建时间
	private long   time;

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

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Only non-blank strings go into the map; time is always written, as decimal text, so toMap on
	 * a default object gives {time=0}.
	 */
	public Map<String, String> toMap(long logIndex){
		Map<String, String> map = new HashMap<>(8);
		if(StringUtils.isNotBlank(account))
			map.put("account", account);

		if(StringUtils.isNotBlank(cardNo))
			map.put("cardNo", cardNo);

		if(StringUtils.isNotBlank(deviceName))
			map.put("deviceName", deviceName);

		map.put("time", String.valueOf(time));
		return map;
	}

	public static AccountDevice fromMap(long logIndex, Map<String, String> mapDevice){
		if(mapDevice == null || mapDevice.size() <= 0)
			return null;
		AccountDevice ad =  new AccountDevice();
		ad.setAccount(mapDevice.get("account"));
		ad.setCardNo(mapDevice.get("cardNo"));
		ad.setDeviceName(mapDevice.get("deviceName"));
		// time is the one required key: if it is missing or not a number, Long.parseLong throws
		// NumberFormatException instead of this method returning null.
		ad.setTime(Long.parseLong(mapDevice.get("time")));
		return ad;
	}

	public static AccountDevice fromJsonStr(long logIndex, String joInfo){
		// Blank text and any fastjson failure both come back as null, so callers cannot tell them
		// apart.
		if(StringUtils.isBlank(joInfo))
			return null;
		try{
			return JSONObject.parseObject(joInfo, AccountDevice.class);
		}catch (Exception ex){
			return null;
		}
	}

	@Override
	public String toString() {
		JSONObject joInfo = new JSONObject();
		joInfo.put("account", account);
		joInfo.put("cardNo",  cardNo);
		joInfo.put("deviceName", deviceName);
		joInfo.put("time",    String.valueOf(time));
		return joInfo.toJSONString();
	}
}
