/*
 * Carries the old account, the new account and the inner auth code for an account-change request.
 * fromJSONStr parses it from JSON with fastjson, and the class is Serializable with a fixed
 * serialVersionUID.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.ralvalor.atp.uis.exception.BasicException;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 修改账号的bean
 * @Package com.ralvalor.atp.uis.basic.req.pojo
 */
public class ModifyAccountReq implements Serializable{
    private static Logger logger = LoggerFactory.getLogger(ModifyAccountReq.class);

    /**
     * A fixed ID keeps Java serialization from rejecting streams after compatible edits that would
     * otherwise change a computed ID.
     */
    private static final long serialVersionUID = -57972201641172330L;
    private String oldAccount; 	//老警号
    private String newAccount; 	//新警号
    private String innerAuthCode; //内部授权码

    public String getOldAccount() {
        return oldAccount;
    }

    public void setOldAccount(String oldAccount) {
        this.oldAccount = oldAccount;
    }

    public String getNewAccount() {
        return newAccount;
    }

    public void setNewAccount(String newAccount) {
        this.newAccount = newAccount;
    }

    public String getInnerAuthCode() {
        return innerAuthCode;
    }

    public void setInnerAuthCode(String innerAuthCode) {
        this.innerAuthCode = innerAuthCode;
    }

    @Override
    public String toString() {
        return "ModifyAccountReq [oldAccount=" + oldAccount + ", newAccount=" + newAccount
                + ", innerAuthCode=" + innerAuthCode + "]";
    }

    /**
     * Unlike ForceBindMobileReq there is no isValid, so callers must check each field themselves.
     * Null is returned only when fastjson throws, after the input and the stack trace are logged.
     */
    public static ModifyAccountReq fromJSONStr(long logIndex, String jsonStr) {
        final String logFlag = "ModifyAccountReq.fromJSONStr";
        ModifyAccountReq value = null;
        try {
            value = JSON.parseObject(jsonStr, ModifyAccountReq.class);
        } catch(Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {} "
                    + " to ModifyAccountReq object! detail: {}" ,
                    logIndex, logFlag, jsonStr, BasicException.getStackTrace(ex));
            value = null;
        }

        return value;
    }
}
