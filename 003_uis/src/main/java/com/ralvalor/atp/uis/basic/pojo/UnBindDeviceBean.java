/*
 * Records one device unbinding: the OS name, the unbinding user, the device id and a timestamp. It
 * renders this as text via toString or as JSON via getJson and toJsonString. Here osName is a
 * String, unlike the int in LoginCacheBean, and no JSON parsing method is provided.
 */
package com.ralvalor.atp.uis.basic.pojo;

import com.alibaba.fastjson.JSONObject;

public class UnBindDeviceBean {
    private String  	osName;
    private String 		unBindUser;
    private String		deviceId;
    /**
     * Stored as given; this class does not fix the unit.
     */
    private long 		time;//时间戳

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

    /**
     * Wraps the String fields in single quotes, so an empty value shows as '' and a null shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return "UnBindDeviceBean{" +
                "osName='" + osName + '\'' +
                ", unBindUser='" + unBindUser + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", time=" + time +
                '}';
    }

    public String toJsonString(){
        return getJson().toJSONString();
    }

    /**
     * Keys equal the field names, and toJsonString serializes this same object, so both outputs
     * always agree.
     */
    public JSONObject getJson(){
        JSONObject joBean = new JSONObject();
        joBean.put("osName", 	osName);
        joBean.put("unBindUser", 		    unBindUser);
        joBean.put("deviceId", 	deviceId);
        joBean.put("time", 			    time);
        return joBean;
    }
}
