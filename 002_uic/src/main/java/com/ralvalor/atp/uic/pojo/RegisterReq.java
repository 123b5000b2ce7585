/*
 * Collects the registration fields through setters only and turns them into the JSON text sent as
 * regInfo. There are no getters, so toJSONString is the only way to read the values back.
 */
package com.ralvalor.atp.uic.pojo;

import com.alibaba.fastjson.JSONObject;

/**
 * The regInfo of registerAccount; passwd and deviceName are required by the server.
 */
public class RegisterReq {

    private String nickName;
    private String passwd;
    private String avatarId;
    private String thumbnailId;
    private String deviceName;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Builds a new fastjson JSONObject on each call under fixed key names. By default fastjson
     * leaves out null values, so a field never set is omitted from the text rather than written as
     * null.
     */
    public String toJSONString() {
        JSONObject jo = new JSONObject();

        jo.put("nickName", this.nickName);
        jo.put("passwd", this.passwd);
        jo.put("avatarId", this.avatarId);
        jo.put("thumbnailId", this.thumbnailId);
        jo.put("deviceName", this.deviceName);

        return jo.toJSONString();
    }
}
