/*
 * The login-notice message: the new device's id, its OS name and the login time. toJsonString
 * renders the three fields straight to JSON text.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录提醒消息: 新登录设备的标识、操作系统和登录时间
 */
public class OnLineNoticeBean {
	private String deviceId;
	private String osName;
	/**
	 * A primitive long, so an unset time is written as 0.
	 */
	private long time; // 时间戳

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Returns text rather than a JSONObject, unlike ForceOfflineMsg.getJson; the keys and values
	 * are the same.
	 */
	public String toJsonString(){
		JSONObject joBean = new JSONObject();
		joBean.put("deviceId", deviceId);
		joBean.put("osName", osName);
		joBean.put("time", time);
		return joBean.toJSONString();
	}
}
