/*
 * Bundles the client and device fields a login request sends, as a serializable bean of getters
 * and setters. The three INVALID_ constants give -1 under names for an invalid client type, login
 * type and OS name. This class never assigns them itself, so a new instance holds 0 in those int
 * fields until a setter runs.
 */
package com.ralvalor.atp.uic.pojo;

import java.io.Serializable;

/**
 * The device and client fields every login request carries.
 */
public class LoginCommonReq implements Serializable {
    /**
     * Keeping this fixed ties serialized forms to the current field layout; if a field's type
     * changes without changing it, reading older serialized forms can fail.
     */
    private static final long serialVersionUID = 1L;

    public static final int INVALID_CLIENT_TYPE = -1;
    public static final int INVALID_LOGIN_TYPE = -1;
    public static final int INVALID_OS_NAME = -1;

    /**
     * clientType, loginType and osName are int codes, so callers compare them with the INVALID_
     * constants, not with null.
     */
    private int clientType;
    private int loginType;
    private String clientModel;
    private int osName;
    /**
     * osVersion and clientVersion are free text, unlike osName, which is an int code.
     */
    private String osVersion;
    private String clientVersion;
    private String resource;
    private String pnToken;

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
}
