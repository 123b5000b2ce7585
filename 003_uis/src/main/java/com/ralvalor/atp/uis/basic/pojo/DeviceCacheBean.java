/*
 * Record of a device registration or login (card number, sn, time and an optional session id),
 * kept as a string map through toMap and fromMap or shown as JSON. equals and hashCode cover all
 * four fields.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于设备登录和设备注册使用
 */
public class DeviceCacheBean implements Serializable {
	private static final long serialVersionUID = 2093135775907639014L;

	// 会话标示ID
	private long id;
	private String cardNo;
	private String sn;
	// 设备注册/登陆时间
	private long   time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Leaves out id, giving the same text as toString.
	 */
	public String toJsonString(){
		JSONObject jo = new JSONObject();
		jo.put("cardNo", cardNo);
		jo.put("sn", sn);
		jo.put("time", time);
		return jo.toJSONString();
	}

	@Override
	public String toString() {
		JSONObject joInfo = new JSONObject();
		joInfo.put("cardNo",  cardNo);
		joInfo.put("sn",      sn);
		joInfo.put("time",    time);
		return joInfo.toJSONString();
	}

	public Map<String, String> toMap(long logIndex){
		Map<String, String> map = new HashMap<>(8);
		if(StringUtils.isNotBlank(cardNo))
			map.put("cardNo", cardNo);
		if(StringUtils.isNotBlank(sn))
			map.put("sn", sn);
		map.put("time", String.valueOf(time));
		// An id of 0 or below is treated as absent and not stored, which fromMap mirrors by
		// leaving id at 0 when the key is missing.
		if(id > 0)
			map.put("id",   String.valueOf(id));
		return map;
	}

	public static DeviceCacheBean fromMap(long logIndex, Map<String, String> deviceInfo){
		// cardNo and sn must both be non-blank or the result is null; time must then be numeric,
		// otherwise Long.parseLong throws NumberFormatException.
		if(deviceInfo == null || deviceInfo.isEmpty() || StringUtils.isBlank(deviceInfo.get("cardNo"))
				|| StringUtils.isBlank(deviceInfo.get("sn")))
			return null;

		DeviceCacheBean deviceCacheBean = new DeviceCacheBean();
		deviceCacheBean.cardNo  = deviceInfo.get("cardNo");
		deviceCacheBean.sn      = deviceInfo.get("sn");
		deviceCacheBean.time    = Long.parseLong(deviceInfo.get("time"));

		// 获取会话ID --> 可能不存在
		if(StringUtils.isNotBlank(deviceInfo.get("id"))){
			deviceCacheBean.id = Long.parseLong(deviceInfo.get("id"));
		}

		return deviceCacheBean;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;
		if(!(obj instanceof DeviceCacheBean))
			return false;

		DeviceCacheBean bean = (DeviceCacheBean)obj;
		// Expects cardNo and sn to be non-null, as fromMap ensures; a null in either throws
		// NullPointerException here and in hashCode.
		return ((bean.id == id) && (bean.cardNo.equals(cardNo)) && (bean.sn.equals(sn)) && (bean.time == time));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Folds each long into an int the way Long.hashCode does; for example, id 1 gives 1 and
		// the running value becomes 17*31+1 = 528.
		result = result * 31 + (int)(id ^ (id >>> 32));
		result = result * 31 + cardNo.hashCode();
		result = result * 31 + sn.hashCode();
		result = result * 31 + (int)(time ^ (time >>> 32));
		return result;
	}
}
