/*
 * Holds a request to attach a customized account name to an existing account, together with the
 * inner authorization marker. fromJSONStr binds JSON onto the fields with fastjson and returns
 * null if that throws. isValid separately requires all three fields to be non-blank, so callers
 * parse, check for null, then validate.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.ralvalor.atp.uis.exception.BasicException;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomizeAccountReq implements Serializable {
  private static Logger logger = LoggerFactory.getLogger(CustomizeAccountReq.class);

  private static final long serialVersionUID = 7815422164616373897L;

  // 帐号
  private String account;

    // 自定义帐号
    private String customizeAccount;

  // 内部授权标识
  private String innerAuthCode;

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getCustomizeAccount() {
    return customizeAccount;
  }

  public void setCustomizeAccount(String customizeAccount) {
    this.customizeAccount = customizeAccount;
  }

  public String getInnerAuthCode() {
    return innerAuthCode;
  }

  public void setInnerAuthCode(String innerAuthCode) {
    this.innerAuthCode = innerAuthCode;
  }

  /**
   * Fails when any of the three fields is null, empty or whitespace-only; evaluation stops at the
   * first blank one.
   */
  public boolean isValid() {
    return StringUtils.isNotBlank(account)
        && StringUtils.isNotBlank(customizeAccount)
        && StringUtils.isNotBlank(innerAuthCode);
  }

  @Override
  public String toString() {
    return "CustomizeAccountReq ["
        + "account="
        + account
        + ", customizeAccount="
        + customizeAccount
        + ", innerAuthCode="
        + innerAuthCode
        + "]";
  }

  /**
   * 正向填充，解析失败返回 null
   */
  public static CustomizeAccountReq fromJSONStr(long logIndex, String jsonStr) {
    String logFlag = "CustomizeAccountReq.fromJSONStr";

    try {
      // Binding goes through the setters, so a key absent from the JSON leaves its field null and
      // only isValid will catch it. The exception path logs the raw input with the stack trace and
      // returns null.
      return JSON.parseObject(jsonStr, CustomizeAccountReq.class);
    } catch (Exception ex) {
      logger.error(
          "[lid:{}][{}] exeception happened! we cann't parse: {}  to CustomizeAccountReq object! detail: {}",
          logIndex,
          logFlag,
          jsonStr,
          BasicException.getStackTrace(ex));
      return null;
    }
  }
}
