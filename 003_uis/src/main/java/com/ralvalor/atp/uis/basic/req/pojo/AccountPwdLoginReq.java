/*
 * Carries a login request made with an account and an authorization code (accreditCode) instead of
 * a password, plus the client fields inherited from LoginCommonReq. fromJSONStr fills an instance
 * the caller supplies from JSON and returns a ResStr whose code is 0 on success. Only account and
 * accreditCode are mandatory; pnToken and clientType get defaults, and the other inherited fields
 * are not read. Logged input passes through maskAccreditCode so the code's value is hidden.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountPwdLoginReq extends LoginCommonReq {
  private static final long serialVersionUID = -5468081110838019145L;
  private static Logger logger = LoggerFactory.getLogger(AccountPwdLoginReq.class);

  // 帐号
  private String account;

  //授权码
  private String accreditCode;

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getAccreditCode() {
    return accreditCode;
  }

  public void setAccreditCode(String accreditCode) {
    this.accreditCode = accreditCode;
  }

  @Override
  public String toString() {
    return "AccountLoginReq ["
        + "account="
        + account
        + ", accreditCode="
        + accreditCode
        + ", getClientType="
        + getClientType()
        + ", getLoginType="
        + getLoginType()
        + ", getClientModel="
        + getClientModel()
        + ", getOsName="
        + getOsName()
        + ", getOsVersion="
        + getOsVersion()
        + ", getClientVersion="
        + getClientVersion()
        + ", getResource="
        + getResource()
        + ", getPnToken="
        + getPnToken()
        + ", getImei="
        + getImei()
        + "]";
  }

  public String toJSONString() {
    JSONObject jo = new JSONObject();
    jo.put("account", account);
    jo.put("accreditCode", accreditCode);
    jo.put("clientType", getClientType());
    jo.put("loginType", getLoginType());
    jo.put("clientModel", getClientModel());
    jo.put("osName", getOsName());
    jo.put("osVersion", getOsVersion());
    jo.put("clientVersion", getClientVersion());
    jo.put("resource", getResource());
    jo.put("pnToken", getPnToken());

    return jo.toJSONString();
  }

  /**
   * 从 JSON 串校验并填充属性，返回校验结果
   */
  public static ResStr fromJSONStr(long logIndex, String jsonStr, AccountPwdLoginReq alr) {
    // account is checked before accreditCode, so a body missing both gets 40002. Once both pass,
    // only an exception can still fail the call; it becomes INNER_ERROR, and alr may be left
    // partly filled.
    ResStr res = new ResStr(0, null, null);
    String logFlag = "AccountLoginReq.fromJSONStr";

    try {
      JSONObject jo = CommonUtils.str2Json(logIndex, jsonStr);
      if (null == jo) {
        logger.error("[lid:{}][{}] Cann't get account from:{}", logIndex, logFlag, maskAccreditCode(jsonStr));
        return new ResStr(40001, "请求参数为空", null);
      }

      String account = jo.getString("account");
      if (StringUtils.isBlank(account)) {
        logger.error("[lid:{}][{}] Cann't get account from:{}", logIndex, logFlag, maskAccreditCode(jsonStr));
        return new ResStr(40002, "帐号为空", null);
      }
      alr.setAccount(account);

      String accreditCode = jo.getString("accreditCode");
      if (StringUtils.isBlank(accreditCode)) {
        logger.error("[lid:{}][{}] Cann't get accreditCode from:{}", logIndex, logFlag, maskAccreditCode(jsonStr));
        return new ResStr(40003, "授权码为空", null);
      }
      alr.setAccreditCode(accreditCode);

      // 取推送标识,可为空
      String pnToken = jo.getString("pnToken");
      // A missing pnToken is stored as "" rather than null, so getPnToken does not return null
      // after this path; a blank value that was sent is kept as sent.
      alr.setPnToken(pnToken == null ? "" : pnToken);

      // 取客户端类型 99 为客户端不上送
      Integer clientType = jo.getInteger("clientType");
      // getInteger, unlike the getIntValue used in AccountLoginReq, returns null for a missing
      // key, which lets the default of 99 be told apart from a sent value. A non-numeric
      // clientType throws and is caught below.
      alr.setClientType(clientType == null ? 99 : clientType);

    } catch (Exception ex) {
      res.res = RPCReturnValues.INNER_ERROR;
      res.value = "服务器内部错误";
      logger.error(
          "[lid:{}][{}] exeception happened! we cann't parse: {}  to AccountLoginReq object",
          logIndex,
          logFlag,
          maskAccreditCode(jsonStr),
          ex);
    }
    return res;
  }

  /**
   * Masks the same way as AccountLoginReq.maskPwd: re-parse, replace an existing accreditCode
   * value with "******", re-serialize. A null parse result is returned unchanged, and a parse
   * failure becomes a placeholder giving only the length.
   */
  private static String maskAccreditCode(String jsonStr) {
    try {
      JSONObject jo = JSON.parseObject(jsonStr);
      if (null == jo) {
        return jsonStr;
      }
      if (jo.containsKey("accreditCode")) {
        jo.put("accreditCode", "******");
      }
      return jo.toJSONString();
    } catch (Exception ex) {
      return "[unparsable content, length=" + (jsonStr == null ? 0 : jsonStr.length()) + "]";
    }
  }
}
