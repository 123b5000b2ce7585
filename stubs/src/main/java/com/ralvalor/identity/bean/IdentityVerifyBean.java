package com.ralvalor.identity.bean;

/**
 * Stands in for the maker's identity-status client (com.ralvalor.identity, not served by any
 * registry): one identity (mobile number or person id) and its status: 1 valid, -1 unknown.
 */
public class IdentityVerifyBean {
    private String identity;
    private Integer status;

    public IdentityVerifyBean(String identity, Integer status) {
        this.identity = identity;
        this.status = status;
    }

    public String getIdentity() {
        return identity;
    }

    public Integer getStatus() {
        return status;
    }
}
