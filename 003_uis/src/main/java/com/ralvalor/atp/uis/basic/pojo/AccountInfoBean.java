/*
 * Holds one account's full record and converts it to and from the string map kept as a Redis hash.
 * toMap writes the non-blank strings, the status's numeric value and every numeric field. fromMap
 * reads such a map back, so a blank string comes back null and a missing number comes back 0. The
 * two getFieldName methods return the hash keys that toMap uses, for callers that read or write
 * one field. outUsedInfo gives callers the subset without secrets or counters.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 账号的全部信息: 数据库中的账号行, 也以 Redis hash (uis.ai.&lt;account&gt;) 缓存
 */
public class AccountInfoBean implements Serializable {
	/**
	 * A fixed id, so serialized instances stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -3650719441861235190L;

	private long id; // t_account.n_id
	private String account;
	private String password; // SM3摘要
	private String alias;
	private String nickName;
	private String nickNamePy; // 昵称拼音首字母
	private String nickNamePinyin; // 昵称全拼
	private String mobile;
	private String mail;
	private String avatarId;
	private String thumbnailId;
	private String platform; // 平台标识 (注册时写入)
	/**
	 * Null when no status is known. toMap then leaves the status key out, and fromMap gives null
	 * back.
	 */
	private AccountStatus status;
	private long identify; // 信息版本号, 每次修改都变大
	/**
	 * This and the other login times are written to the hash on every toMap. If the key is missing
	 * when read, fromMap sets the field to 0.
	 */
	private long registerTime;
	private long firstLoginTime;
	private long lastLoginTime;
	private Integer loginFailTimes; // 连续登录失败次数, null 表示未设置
	private int accountGetTimes; // 获取新账号的次数

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public AccountStatus getStatus() {
		return status;
	}

	public void setStatus(AccountStatus status) {
		this.status = status;
	}

	public long getIdentify() {
		return identify;
	}

	public void setIdentify(long identify) {
		this.identify = identify;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

	public long getFirstLoginTime() {
		return firstLoginTime;
	}

	public void setFirstLoginTime(long firstLoginTime) {
		this.firstLoginTime = firstLoginTime;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Integer getLoginFailTimes() {
		return loginFailTimes;
	}

	public void setLoginFailTimes(Integer loginFailTimes) {
		this.loginFailTimes = loginFailTimes;
	}

	public int getAccountGetTimes() {
		return accountGetTimes;
	}

	public void setAccountGetTimes(int accountGetTimes) {
		this.accountGetTimes = accountGetTimes;
	}

	/* Redis hash 中信息版本号的字段名 */
	public static String getFieldNameIdentify(){
		// Must equal the key that toMap writes for identify, or a single-field read would find
		// nothing.
		return "identify";
	}

	/* Redis hash 中手机号的字段名 */
	public static String getFieldNameMobile(){
		// Must equal the key that toMap writes for mobile. Because toMap skips a blank mobile,
		// that field can be absent from the hash.
		return "mobile";
	}

	/**
	 * The Redis hash of the account: blank strings are left out, so a cached account without a
	 * mobile reads back with a null mobile; numbers are always written, the fail count when set.
	 */
	public Map<String, String> toMap(long logIndex){
		// At most 19 keys are written. With the default load factor of 0.75, a capacity of 32
		// holds up to 24 entries without resizing.
		Map<String, String> map = new HashMap<>(32);
		// A blank string is left out rather than written empty. For example, a mobile of "  " is
		// not stored, and fromMap reads the mobile back as null.
		if(StringUtils.isNotBlank(account))
			map.put("account", account);
		if(StringUtils.isNotBlank(password))
			map.put("password", password);
		if(StringUtils.isNotBlank(alias))
			map.put("alias", alias);
		if(StringUtils.isNotBlank(nickName))
			map.put("nickName", nickName);
		if(StringUtils.isNotBlank(nickNamePy))
			map.put("nickNamePy", nickNamePy);
		if(StringUtils.isNotBlank(nickNamePinyin))
			map.put("nickNamePinyin", nickNamePinyin);
		if(StringUtils.isNotBlank(mobile))
			map.put("mobile", mobile);
		if(StringUtils.isNotBlank(mail))
			map.put("mail", mail);
		if(StringUtils.isNotBlank(avatarId))
			map.put("avatarId", avatarId);
		if(StringUtils.isNotBlank(thumbnailId))
			map.put("thumbnailId", thumbnailId);
		if(StringUtils.isNotBlank(platform))
			map.put("platform", platform);
		// The enum is stored as its numeric value. fromMap turns that value back into the enum
		// through AccountStatus.fromString.
		if(status != null)
			map.put("status", String.valueOf(status.value));
		// Numbers are written even when they are 0, so they read back exactly.
		map.put("id", String.valueOf(id));
		map.put("identify", String.valueOf(identify));
		map.put("registerTime", String.valueOf(registerTime));
		map.put("firstLoginTime", String.valueOf(firstLoginTime));
		map.put("lastLoginTime", String.valueOf(lastLoginTime));
		map.put("accountGetTimes", String.valueOf(accountGetTimes));
		// A null fail count is left out, so fromMap can tell "not set" (null) apart from 0.
		if(loginFailTimes != null)
			map.put("loginFailTimes", String.valueOf(loginFailTimes));
		return map;
	}

	/**
	 * Null for a missing (empty) hash. Absent numbers read as 0, an absent status or fail count as null.
	 */
	public static AccountInfoBean fromMap(long logIndex, Map<String, String> info){
		// A missing key makes Redis return an empty hash, so empty and null are both treated as
		// "no cached account".
		if(info == null || info.isEmpty())
			return null;

		AccountInfoBean bean = new AccountInfoBean();
		bean.account = info.get("account");
		bean.password = info.get("password");
		bean.alias = info.get("alias");
		bean.nickName = info.get("nickName");
		bean.nickNamePy = info.get("nickNamePy");
		bean.nickNamePinyin = info.get("nickNamePinyin");
		bean.mobile = info.get("mobile");
		bean.mail = info.get("mail");
		bean.avatarId = info.get("avatarId");
		bean.thumbnailId = info.get("thumbnailId");
		bean.platform = info.get("platform");
		// The status is parsed only when a non-blank value is present. Otherwise it stays null,
		// matching a bean that toMap wrote without a status.
		if(StringUtils.isNotBlank(info.get("status")))
			bean.status = AccountStatus.fromString(logIndex, info.get("status"));
		// NumberUtils.toLong gives 0 for a missing or non-numeric value, so a hash with no "id"
		// key yields id 0 instead of an exception.
		bean.id = NumberUtils.toLong(info.get("id"));
		bean.identify = NumberUtils.toLong(info.get("identify"));
		bean.registerTime = NumberUtils.toLong(info.get("registerTime"));
		bean.firstLoginTime = NumberUtils.toLong(info.get("firstLoginTime"));
		bean.lastLoginTime = NumberUtils.toLong(info.get("lastLoginTime"));
		bean.accountGetTimes = NumberUtils.toInt(info.get("accountGetTimes"));
		// createInteger gives null for a missing key. A value that toMap wrote, such as "3", reads
		// back as 3. A non-numeric value throws NumberFormatException instead of defaulting.
		bean.loginFailTimes = NumberUtils.createInteger(info.get("loginFailTimes"));
		return bean;
	}

	/**
	 * The account information shown to callers: the AccountCacheExtendBean keys, without the
	 * password, id and login counters.
	 */
	public JSONObject outUsedInfo(){
		// A new object is built on each call. The password, id, platform, register and last-login
		// times, and both counters are not included.
		JSONObject joInfo = new JSONObject();
		joInfo.put("identify", identify);
		joInfo.put("account", account);
		joInfo.put("alias", alias);
		joInfo.put("nickName", nickName);
		joInfo.put("nickNamePy", nickNamePy);
		joInfo.put("nickNamePinyin", nickNamePinyin);
		joInfo.put("mobile", mobile);
		joInfo.put("mail", mail);
		// The numeric value when a status is set, and null when it is not.
		joInfo.put("status", status == null ? null : status.value);
		joInfo.put("avatarId", avatarId);
		joInfo.put("thumbnailId", thumbnailId);
		joInfo.put("firstLoginTime", firstLoginTime);
		return joInfo;
	}
}
