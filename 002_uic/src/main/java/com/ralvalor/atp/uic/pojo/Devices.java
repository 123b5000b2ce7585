/*
 * Carries one device bound to an account: its card number, online flag, name, bind time and
 * certificate sn. It has a getter and setter per field and a toString that prints every field for
 * log lines.
 */
package com.ralvalor.atp.uic.pojo;

/**
 * One device of an account as queryDevices returns it; status 1 means online, 0 offline.
 */
public class Devices {

    private String cardNo;
    /**
     * Being an int, an unset status reads 0, which the class comment's rule counts as offline.
     */
    private int status;
    private String deviceName;
    /**
     * Unlike AssetInf.bindTime, which is a Long, this is a primitive long, so a missing bind time
     * reads 0 rather than null.
     */
    private long bindTime;
    private String sn;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getBindTime() {
        return bindTime;
    }

    public void setBindTime(long bindTime) {
        this.bindTime = bindTime;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "Devices [cardNo=" + cardNo + ", status=" + status + ", deviceName=" + deviceName
                + ", bindTime=" + bindTime + ", sn=" + sn + "]";
    }
}
