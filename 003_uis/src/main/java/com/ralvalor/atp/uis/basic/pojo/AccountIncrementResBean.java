/*
 * Carries the result of an incremental account fetch: the last update id reached and the accounts
 * changed, exposed as a JSONObject or as its text.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AccountIncrementResBean {
	private long lastUpdateId;
	private List<AccountCacheBean> accounts;

	public long getLastUpdateId() {
		return lastUpdateId;
	}

	public void setLastUpdateId(long lastUpdateId) {
		this.lastUpdateId = lastUpdateId;
	}

	public List<AccountCacheBean> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<AccountCacheBean> accounts) {
		this.accounts = accounts;
	}

	@Override
	public String toString() {
		return "AccountIncrementResBean{" +
				"lastUpdateId=" + lastUpdateId +
				", accounts=" + accounts +
				'}';
	}

	public String toJsonString(){
		return getJson().toJSONString();
	}

	public JSONObject getJson(){
		JSONObject joBean = new JSONObject();
		joBean.put("lastUpdateId", lastUpdateId);
		// The list goes in as is; fastjson turns each AccountCacheBean into JSON only when the
		// text is written.
		joBean.put("accounts", accounts);
		return joBean;
	}
}
