package com.ralvalor.atp.uic.pojo;

import java.io.Serializable;

/**
 * One asset of an account in queryAccInf replies (AccountInf.assetInfs). fastjson fills it from the
 * reply: the bound device's card number, certificate sn, name and bind time.
 */
public class AssetInf implements Serializable {
    /**
     * Kept at 1. Changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String cardNo;
    private String sn;
    private String deviceName;
    /**
     * Boxed, so an absent bind time stays null here. In Devices it is a primitive and reads 0.
     */
    private Long bindTime;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Long getBindTime() {
        return bindTime;
    }

    public void setBindTime(Long bindTime) {
        this.bindTime = bindTime;
    }
}
