/*
 * Pairs a created account with the identify it was registered for, with getters, setters and a
 * toString that prints both for logs.
 */
package com.ralvalor.atp.uic.pojo;

/**
 * One account created by registerAccounts/registerAccountsBymobile, with the identify it was
 * registered for.
 */
public class RegisterResult {

    /**
     * Both fields stay null until set, and toString then prints "null" for them.
     */
    private String account;
    private String identify;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    @Override
    public String toString() {
        return "RegisterResult [account=" + account + ", identify=" + identify + "]";
    }
}
