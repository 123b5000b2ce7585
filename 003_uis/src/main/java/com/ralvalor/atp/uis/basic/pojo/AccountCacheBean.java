/*
 * Holds the account fields given to callers for an account lookup or an incremental sync.
 * outUsedInfo copies all eleven fields into a fastjson object whose keys equal the field names.
 * Unlike AccountInfoBean, it carries no password, identify or login counters. Its status is a
 * plain int rather than an AccountStatus.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

/**
 * 对外提供的账号信息 (账号查询、增量同步的应答)
 */
public class AccountCacheBean {
	private String account;
	private String alias;
	private String nickName;
	private String nickNamePy;
	private String nickNamePinyin;
	private String mobile;
	private String mail;
	/**
	 * A primitive, so an unset status is 0 rather than null, and outUsedInfo always writes a
	 * number.
	 */
	private int status; // AccountStatus 的值
	private String avatarId;
	private String thumbnailId;
	/**
	 * 0 when it was never set.
	 */
	private long firstLoginTime;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getNickNamePy() {
		return nickNamePy;
	}

	public void setNickNamePy(String nickNamePy) {
		this.nickNamePy = nickNamePy;
	}

	public String getNickNamePinyin() {
		return nickNamePinyin;
	}

	public void setNickNamePinyin(String nickNamePinyin) {
		this.nickNamePinyin = nickNamePinyin;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public long getFirstLoginTime() {
		return firstLoginTime;
	}

	public void setFirstLoginTime(long firstLoginTime) {
		this.firstLoginTime = firstLoginTime;
	}

	/**
	 * The account information shown to callers, under the same keys as the fields.
	 */
	public JSONObject outUsedInfo(){
		// A new object is built on each call, so changes made to the returned JSON never reach the
		// bean.
		JSONObject joInfo = new JSONObject();
		// Every key is put even when its value is null, so all eleven keys are present in the map.
		joInfo.put("account", account);
		joInfo.put("alias", alias);
		joInfo.put("nickName", nickName);
		joInfo.put("nickNamePy", nickNamePy);
		joInfo.put("nickNamePinyin", nickNamePinyin);
		joInfo.put("mobile", mobile);
		joInfo.put("mail", mail);
		// Written as the raw int, so an unset status appears as 0.
		joInfo.put("status", status);
		joInfo.put("avatarId", avatarId);
		joInfo.put("thumbnailId", thumbnailId);
		joInfo.put("firstLoginTime", firstLoginTime);
		return joInfo;
	}
}
