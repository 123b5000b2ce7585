/*
 * The force-offline message: the new device's id, its OS name and the login time. getJson turns it
 * into a fastjson object with the same three keys.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

/**
 * 强制下线消息: 新登录设备的标识、操作系统和登录时间
 */
public class ForceOfflineMsg {
	private String deviceId;
	private String osName;
	/**
	 * Kept as a long, so the JSON carries a number; PushMsgBean carries its time as a string.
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
	 * A new object is built on each call, so changes to the returned JSON do not reach the bean.
	 * Null fields are still put under their keys.
	 */
	public JSONObject getJson(){
		JSONObject joBean = new JSONObject();
		joBean.put("deviceId", deviceId);
		joBean.put("osName", osName);
		joBean.put("time", time);
		return joBean;
	}
}
