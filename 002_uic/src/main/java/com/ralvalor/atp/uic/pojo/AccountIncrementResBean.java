/*
 * Carries one batch of an incremental account sync: the changed accounts and the id the caller
 * keeps for its next query. getJson copies both fields into a fastjson object, and toJsonString
 * serializes that object.
 */
package com.ralvalor.atp.uic.pojo;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AccountIncrementResBean {
    /**
     * 本次更新id, 保存该id 已做增量查询准备
     */
    private long lastUpdateId;
    /**
     * 增量更新用户数据
     */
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

    public String toJsonString() {
        JSONObject joBean = getJson();

        return joBean.toJSONString();
    }

    public JSONObject getJson() {
        JSONObject joBean = new JSONObject();

        joBean.put("lastUpdateId", this.lastUpdateId);
        // The list is stored by reference, so it is serialized with whatever it holds when
        // toJSONString is called, not when getJson ran.
        joBean.put("accounts", this.accounts);

        return joBean;
    }
}
