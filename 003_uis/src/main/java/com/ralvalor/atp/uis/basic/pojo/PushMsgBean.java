/*
 * A push message body: the device id, the OS name and the time. getJson builds the JSON object and
 * toJsonString renders it as text.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

/**
 * 推送消息内容: 设备标识(cardNo)、操作系统和时间
 */
public class PushMsgBean {
	private String deviceId;
	private String osName;
	/**
	 * A String, unlike the long time in ForceOfflineMsg and OnLineNoticeBean, so the JSON carries
	 * it as text.
	 */
	private String time; // 时间戳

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Delegates to getJson, so the text form and the object form always have the same keys.
	 */
	public String toJsonString(){
		return getJson().toJSONString();
	}

	public JSONObject getJson(){
		JSONObject joBean = new JSONObject();
		joBean.put("deviceId", deviceId);
		joBean.put("osName", osName);
		joBean.put("time", time);
		return joBean;
	}
}
