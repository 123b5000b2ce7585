/*
 * Holds the account, mobile number and inner auth code for a request that binds a user to a mobile
 * number. fromJSONStr builds an instance from a JSON string with fastjson, which fills the fields
 * through the setters by matching key names, and returns null when parsing throws; isValid then
 * reports whether all three fields carry text.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.ralvalor.atp.uis.exception.BasicException;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 强制绑定用户和手机号
 * @Package com.ralvalor.atp.uis.basic.req.pojo
 */
public class ForceBindMobileReq implements Serializable {
    private static Logger logger = LoggerFactory.getLogger(ForceBindMobileReq.class);

    private static final long serialVersionUID = -918039240739893194L;
    private String account;                             // 用户警号
    private String mobile;                              // 手机号
    private String innerAuthCode;                       // 内部受理码

    public ForceBindMobileReq() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInnerAuthCode() {
        return innerAuthCode;
    }

    public void setInnerAuthCode(String innerAuthCode) {
        this.innerAuthCode = innerAuthCode;
    }

    /**
     * Returns true only when none of the three fields is null, empty or whitespace-only, so a
     * request parsed from JSON that lacks any one key reports false.
     */
    public boolean isValid() {
        if (StringUtils.isNotBlank(this.account) &&
                StringUtils.isNotBlank(this.mobile) &&
                StringUtils.isNotBlank(this.innerAuthCode)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "ForceBindMobile [account=" + account + ", mobile=" + mobile + ", innerAuthCode="
                + innerAuthCode + "]";
    }

    /**
     * logIndex only tags the log line so a failure can be matched to its request. A null result
     * means the text could not be parsed, while a parsed object may still hold null fields, so
     * callers still need isValid.
     */
    public static ForceBindMobileReq fromJSONStr(long logIndex, String jsonStr) {
        final String logFlag = "ForceBindMobileReq.fromJSONStr";
        ForceBindMobileReq value = null;
        try {
            value = JSON.parseObject(jsonStr, ForceBindMobileReq.class);
        } catch(Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {} "
                    + " to ForceBindMobileReq object! detail: {}" ,
                    logIndex, logFlag, jsonStr, BasicException.getStackTrace(ex));
            value = null;
        }

        return value;
    }

}
