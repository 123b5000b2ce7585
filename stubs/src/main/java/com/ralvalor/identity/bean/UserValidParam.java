package com.ralvalor.identity.bean;

/**
 * Stands in for the maker's identity-status client (com.ralvalor.identity, not served by any
 * registry): the question "is this person valid in this tenant".
 */
public class UserValidParam {
    private String appId;
    private String appSecret;
    private long personId;
    private String sourceCode;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }
}
