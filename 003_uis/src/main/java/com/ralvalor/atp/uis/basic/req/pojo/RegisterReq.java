/*
 * Request bean that fastjson fills from JSON text through fromJSONStr, with six string fields
 * behind plain getters and setters. Unlike the other request beans, it does not implement
 * Serializable. fromJSONStr checks no field, so required values may still be null after a
 * successful parse.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.ralvalor.atp.uis.exception.BasicException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 注册账号的请求 (regInfo): 密码和设备名必填, 昵称和头像可选; 平台标识由批量注册填入
 */
public class RegisterReq {
	/**
	 * A single static logger shared by all instances and used only by fromJSONStr.
	 */
	private static Logger logger = LoggerFactory.getLogger(RegisterReq.class);

	private String passwd; // 密码
	private String deviceName; // 设备名称
	private String nickName; // 昵称
	private String avatarId; // 头像id
	private String thumbnailId; // 头像缩略图id
	private String platform; // 平台标识

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarId() {
		return avatarId;
	}

	public void setAvatarId(String avatarId) {
		this.avatarId = avatarId;
	}

	public String getThumbnailId() {
		return thumbnailId;
	}

	public void setThumbnailId(String thumbnailId) {
		this.thumbnailId = thumbnailId;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Parses the fields with no checks; a parse failure is logged and gives null.
	 */
	public static RegisterReq fromJSONStr(long logIndex, String jsonStr) {
		// Tag written into the log line next to the caller's logIndex, so that a failure can be
		// traced back to one request.
		final String logFlag = "RegisterReq.fromJSONStr";
		try {
			return JSON.parseObject(jsonStr, RegisterReq.class);
		} catch(Exception ex) {
			logger.error("[lid:{}][{}] exeception happened! we cann't parse: {} "
					+ " to RegisterReq object! detail: {}" ,
					logIndex, logFlag, jsonStr, BasicException.getStackTrace(ex));
			// Null signals a parse failure, so callers must check for it before reading any field.
			return null;
		}
	}
}
