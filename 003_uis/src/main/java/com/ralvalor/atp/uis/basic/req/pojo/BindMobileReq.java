/*
 * Holds a request to bind a mobile number to an account, with an authorization code and an inner
 * authorization marker. fromJSONStr maps JSON keys onto the fields through fastjson bean binding
 * without checking them, and isValid is the separate check that all four are present. A caller
 * therefore parses first, checks for a null result, then calls isValid.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.ralvalor.atp.uis.exception.BasicException;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BindMobileReq implements Serializable {
  private static Logger logger = LoggerFactory.getLogger(BindMobileReq.class);

  private static final long serialVersionUID = -607403022973765932L;

  // 帐号
  private String account;

  // 手机号
  private String mobile;

  // 授权码
  private String authCode;

  // 内部授权标识
  private String innerAuthCode;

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

  public String getAuthCode() {
    return authCode;
  }

  public void setAuthCode(String authCode) {
    this.authCode = authCode;
  }

  public String getInnerAuthCode() {
    return innerAuthCode;
  }

  public void setInnerAuthCode(String innerAuthCode) {
    this.innerAuthCode = innerAuthCode;
  }

  /**
   * True only when all four fields are non-blank; null, "" and whitespace-only each fail, and the
   * first blank field short-circuits the rest.
   */
  public boolean isValid() {
    return StringUtils.isNotBlank(account)
        && StringUtils.isNotBlank(mobile)
        && StringUtils.isNotBlank(innerAuthCode)
        && StringUtils.isNotBlank(authCode);
  }

  @Override
  public String toString() {
    return "BindMobileReq ["
        + "account="
        + account
        + ", mobile="
        + mobile
        + ", authCode="
        + authCode
        + ", innerAuthCode="
        + innerAuthCode
        + "]";
  }

  /**
   * 正向填充
   *
   * @param logIndex log index
   * @param jsonStr received json string
   * @return BindMobileReq, or null if parsing fails
   */
  public static BindMobileReq fromJSONStr(long logIndex, String jsonStr) {

    String logFlag = "BindMobileReq.fromJSONStr";

    try {
      // fastjson fills the object through its setters by matching keys to property names, so a key
      // missing from the JSON leaves its field null until isValid rejects it. A failure is logged
      // with its stack trace and turned into a null return, so callers must test for null before
      // calling isValid.
      return JSON.parseObject(jsonStr, BindMobileReq.class);
    } catch (Exception ex) {
      logger.error(
          "[lid:{}][{}] exeception happened! we cann't parse: {}  to BindMobileReq object! detail: {}",
          logIndex,
          logFlag,
          jsonStr,
          BasicException.getStackTrace(ex));
      return null;
    }
  }
}
