/*
 * Holds one trusted device record for an account (card number, device name, creation time, sn and
 * how it was entered) and moves it between forms: a string map through toMap and fromMap, JSON
 * text in through fromJsonStr, and JSON text out through toString. The map form stores every value
 * as a string, so the long and int fields are parsed back on the way in.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于保存信任(信任)设备的信息, 包含cardNo/sn等
 */
public class AccountCerts {
	private static final long serialVersionUID = -7951986283967337433L;

	// 账号
	private String account;
	// 设备的cardNo
	private String cardNo;
	// 带证登录时, 该cardNo对应的云盾名称
	private String deviceName;
	// 创建时间
	private long time;

	// 用于账号操作的所保存的sn码信息
	private String sn;
	// 信任设备/终端所录入的来源方式
	private int sourceType;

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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * Blank or null strings are left out of the map, while time and sourceType are always written
	 * as decimal text, so a default object yields just {time=0, sourceType=0}.
	 */
	public Map<String, String> toMap(long logIndex){
		Map<String, String> map = new HashMap<>(8);
		if(StringUtils.isNotBlank(account))
			map.put("account", account);

		if(StringUtils.isNotBlank(cardNo))
			map.put("cardNo", cardNo);

		if(StringUtils.isNotBlank(deviceName))
			map.put("deviceName", deviceName);

		if(StringUtils.isNotBlank(sn))
			map.put("sn", sn);

		map.put("time", String.valueOf(time));
		map.put("sourceType", String.valueOf(sourceType));
		return map;
	}

	public static AccountCerts fromMap(long logIndex, Map<String, String> mapCert){
		if(mapCert == null || mapCert.size() <= 0)
			return null;
		AccountCerts ac =  new AccountCerts();
		ac.setAccount(mapCert.get("account"));
		ac.setCardNo(mapCert.get("cardNo"));
		ac.setDeviceName(mapCert.get("deviceName"));
		// time and sourceType must be present and numeric; a map lacking either makes the parse
		// throw NumberFormatException, while absent string keys just leave those fields null.
		ac.setTime(Long.parseLong(mapCert.get("time")));
		ac.setSn(mapCert.get("sn"));
		ac.setSourceType(Integer.parseInt(mapCert.get("sourceType")));
		return ac;
	}

	public static AccountCerts fromJsonStr(long logIndex, String joInfo){
		if(StringUtils.isBlank(joInfo))
			return null;
		// Any parse failure is swallowed and reported as null, the same result as blank input.
		try{
			return JSONObject.parseObject(joInfo, AccountCerts.class);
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
		joInfo.put("sn", sn);
		joInfo.put("sourceType", sourceType);
		joInfo.put("time",    String.valueOf(time));
		return joInfo.toJSONString();
	}
}
