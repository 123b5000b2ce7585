/*
 * Serializable holder for a request to create an authorization ID: the account, its inner
 * authorization marker, push token, device name, client type and oldAuthorizeId. It does no
 * parsing or validation of its own, so whatever fills it decides which fields are required.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import java.io.Serializable;

public class CreateAuthorizeIdReq implements Serializable{
    private static final long serialVersionUID = -5717327621272688618L;

    // account
    private String account;

    // 内部授权标识
    private String innerAuthCode;

    //pnToken
    private String pnToken;

    // 设备名称
    private String deviceName;

    //客户端类型
    private String clientType;

    private String oldAuthorizeId;

    public String getOldAuthorizeId() {
        return oldAuthorizeId;
    }

    public void setOldAuthorizeId(String oldAuthorizeId) {
        this.oldAuthorizeId = oldAuthorizeId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getInnerAuthCode() {
        return innerAuthCode;
    }

    public void setInnerAuthCode(String innerAuthCode) {
        this.innerAuthCode = innerAuthCode;
    }

    public String getPnToken() {
        return pnToken;
    }

    public void setPnToken(String pnToken) {
        this.pnToken = pnToken;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * clientType is a String here, whereas LoginCommonReq stores client type as an int, so copying
     * a value between the two needs a conversion.
     */
    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    @Override
    public String toString() {
        // Prints all six fields including innerAuthCode; clientType is the only value not wrapped
        // in quotes, and a null field prints as the text null.
        return "CreateAuthorizeIdReq{" +
                "account='" + account + '\'' +
                ", innerAuthCode='" + innerAuthCode + '\'' +
                ", pnToken='" + pnToken + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", clientType=" + clientType +
                ", oldAuthorizeId='" + oldAuthorizeId + '\'' +
                '}';
    }
}
