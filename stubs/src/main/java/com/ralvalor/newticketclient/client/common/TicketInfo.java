package com.ralvalor.newticketclient.client.common;

/**
 * Stands in for the maker's ticket client (com.ralvalor.newticketclient, not served by any
 * registry): one ticket: its id, the app it was issued for, its data, when it was made (ms) and how
 * long it lives (s). getTicketInfo hands it out as JSON.
 */
public class TicketInfo {
    private String ticket;
    private String appId;
    private String data;
    private long createTime;
    private int period;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }
}
