/*
 * Extends a cached account record with an incrementing identifier; its toString prints only that
 * identifier and none of the inherited fields.
 */
package com.ralvalor.atp.uic.pojo;

/**
 * 增量用户信息
 */
public class AccountCacheExtendBean extends AccountCacheBean {
    /**
     * 递增ID
     */
    private long identify;

    public long getIdentify() {
        return identify;
    }

    public void setIdentify(long identify) {
        this.identify = identify;
    }


    @Override
    public String toString() {
        return "AccountCacheExtendBean{" +
                "identify=" + identify +
                '}';
    }
}
