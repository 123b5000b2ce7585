/*
 * Record of one device unbinding: who did it, the target device id, its OS name and when it
 * happened. getJson copies the four fields into a fastjson object under their field names, and
 * toJsonString serializes that object, so both give the same keys.
 */
package com.ralvalor.atp.uic.pojo;

import com.alibaba.fastjson.JSONObject;

/**
 * 解绑设备信息
 */
public class UnBindDeviceBean {
    /**
     * 操作系统
     */
    private String osName;
    /**
     * 解绑用户
     */
    private String unBindUser;
    /**
     * 被解绑用户设备Id
     */
    private String deviceId;
    /**
     * 解绑时间
     */
    private long time;

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getUnBindUser() {
        return unBindUser;
    }

    public void setUnBindUser(String unBindUser) {
        this.unBindUser = unBindUser;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "UnBindDeviceBean{" +
                "osName='" + osName + '\'' +
                ", unBindUser='" + unBindUser + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", time=" + time +
                '}';
    }

    public String toJsonString() {
        JSONObject joBean = getJson();

        return joBean.toJSONString();
    }

    public JSONObject getJson() {
        JSONObject joBean = new JSONObject();

        joBean.put("osName", this.osName);
        joBean.put("unBindUser", this.unBindUser);
        joBean.put("deviceId", this.deviceId);
        // time is a long whose unit no shown code fixes. It is written as a JSON number and stays
        // 0 if setTime was never called.
        joBean.put("time", this.time);

        return joBean;
    }
}
