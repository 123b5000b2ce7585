/*
 * Extends AccountCacheBean with a numeric identify value and overrides outUsedInfo so the exported
 * JSON carries identify alongside the inherited account, name, contact, status, image and
 * first-login fields, all read through the parent's getters.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

public class AccountCacheExtendBean extends AccountCacheBean{
	private long identify;

	public long getIdentify() {
		return identify;
	}

	public void setIdentify(long identify) {
		this.identify = identify;
	}

	@Override
	public String toString() {
		// Prints only identify; none of the inherited fields appear here.
		return "AccountCacheExtendBean{" +
				"identify=" + identify +
				'}';
	}

	@Override
	public JSONObject outUsedInfo(){
		JSONObject joInfo = new JSONObject();
		joInfo.put("identify", identify);
		joInfo.put("account", getAccount());
		joInfo.put("alias",   getAlias());
		joInfo.put("nickName", getNickName());
		joInfo.put("nickNamePy", getNickNamePy());
		joInfo.put("nickNamePinyin", getNickNamePinyin());
		joInfo.put("mobile",   getMobile());
		joInfo.put("mail",     getMail());
		joInfo.put("status",   getStatus());
		joInfo.put("avatarId", getAvatarId());
		joInfo.put("thumbnailId", getThumbnailId());
		joInfo.put("firstLoginTime", getFirstLoginTime());
		return joInfo;
	}
}
