/*
 * Serializable bean for client, OS and device details: three numeric codes (client type, login
 * type and OS) plus strings for model, versions, client id, push token and IMEI. The setters store
 * values unchecked.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

/**
 * 各种登录请求共有的客户端和设备信息
 */
public class LoginCommonReq implements Serializable {
	private static final long serialVersionUID = 8261657684473197624L;

	/* 解析前的初始值, 不在任何枚举范围内 */
	public static final int INVALID_CLIENT_TYPE = -1;
	public static final int INVALID_LOGIN_TYPE = -1;
	public static final int INVALID_OS_NAME = -1;

	/**
	 * The int fields start at Java's default of 0, not at the INVALID constants, so an object that
	 * was never filled in reads 0 rather than -1.
	 */
	private int clientType; // 客户端类型 (UisConstants.CLIENT_TYPES)
	private int loginType; // 登录类型 (UisConstants.LOGIN_TYPES)
	private String clientModel; // 客户端型号
	private int osName; // 操作系统 (UisConstants.OS_NAMES)
	private String osVersion; // 操作系统版本号
	private String clientVersion; // 客户端版本号
	/**
	 * A free string; this class does not check it for uniqueness or emptiness.
	 */
	private String resource; // 客户端唯一标识
	private String pnToken; // 推送标识
	private String imei; // 终端IMEI

	public int getClientType() {
		return clientType;
	}

	/**
	 * Accepts any int; nothing here compares it with the INVALID constants or with any list of
	 * valid codes.
	 */
	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getClientModel() {
		return clientModel;
	}

	public void setClientModel(String clientModel) {
		this.clientModel = clientModel;
	}

	public int getOsName() {
		return osName;
	}

	public void setOsName(int osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getPnToken() {
		return pnToken;
	}

	public void setPnToken(String pnToken) {
		this.pnToken = pnToken;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
