/*
 * One login record of an account, as the report client returns it from queryLoginInfoByAccount. It
 * is a plain mutable bean with no logic and no checks. ReportClientTest shows that several values
 * come in under lower-case JSON keys, such as cardno and logintime, and must arrive here in the
 * camel-case fields.
 */
package com.ralvalor.rc.start;

/**
 * One login record of an account, as queryLoginInfoByAccount returns it.
 */
public class AccountLoginInfo {
    private long id;
    /**
     * This is the key that queryLoginInfoByAccount and queryVersionByAccount look records up by.
     * In ReportClientTest it is distinct from loginAccount.
     */
    private String account;
    /**
     * This is kept separately from account, and ReportClientTest checks it by reading back the
     * value that was sent.
     */
    private String loginAccount;
    private int accountType;
    private int clientType;
    private int loginType;
    private String clientModel;
    /**
     * This is an integer code, unlike osVersion, which is free text.
     */
    private int osName;
    private String osVersion;
    /**
     * queryVersionByAccount returns this value for the account, as ReportClientTest checks with
     * 2.1.0.
     */
    private String clientVersion;
    private String resource;
    private String pnToken;
    private String ticket;
    /**
     * In the record that ReportClientTest sends, this value arrives under the key cardno.
     */
    private String cardNo;
    private String sn;
    /**
     * ReportClientTest sends System.currentTimeMillis() under logintime and expects the same long
     * back unchanged.
     */
    private long loginTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getClientModel() {
        return clientModel;
    }

    public void setClientModel(String clientModel) {
        this.clientModel = clientModel;
    }

    public int getOsName() {
        return osName;
    }

    public void setOsName(int osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getPnToken() {
        return pnToken;
    }

    public void setPnToken(String pnToken) {
        this.pnToken = pnToken;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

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

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
