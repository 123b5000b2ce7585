package com.ralvalor.identity.bean;

/**
 * Stands in for the maker's identity-status client (com.ralvalor.identity, not served by any
 * registry): a person's status in a tenant (1 valid, -1 unknown).
 */
public class UserValidBean {
    private long personId;
    private Integer status;

    public UserValidBean(long personId, Integer status) {
        this.personId = personId;
        this.status = status;
    }

    public long getPersonId() {
        return personId;
    }

    public Integer getStatus() {
        return status;
    }
}
