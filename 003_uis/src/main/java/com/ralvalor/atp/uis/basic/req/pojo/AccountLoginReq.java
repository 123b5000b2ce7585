/*
 * Carries a username-and-password login request: the account and pwd held here plus the client
 * attributes inherited from LoginCommonReq. The static fromJSONStr parses a JSON string, checks
 * each field in a fixed order and writes it into an instance the caller supplies. It stops at the
 * first bad field and returns a ResStr holding that field's error code and message.
 * fromJSONStrButAccount runs the same checks without account and pwd. Every log line passes the
 * raw input through maskPwd so the pwd value is replaced before it is written, and toJSONString
 * rebuilds a JSON object from the current field values.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountLoginReq extends LoginCommonReq {
  private static final long serialVersionUID = -5468085210838019145L;
  private static Logger logger = LoggerFactory.getLogger(AccountLoginReq.class);

  // 帐号
  private String account;

  // 密码
  private String pwd;

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getPwd() {
    return pwd;
  }

  public void setPwd(String pwd) {
    this.pwd = pwd;
  }

  @Override
  public String toString() {
    return "AccountLoginReq [account="
        + account
        + ", pwd="
        + pwd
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

  /**
   * Builds the JSON by hand from the getters, so a field added here or in LoginCommonReq appears
   * only if a matching put is added; the keys used are the same ones fromJSONStr reads.
   */
  public String toJSONString() {
    JSONObject jo = new JSONObject();
    jo.put("account", account);
    jo.put("pwd", pwd);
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
  public static ResStr fromJSONStr(long logIndex, String jsonStr, AccountLoginReq alr) {
    // The result starts as code 0 with no message and comes back unchanged only when every check
    // passes. alr is filled field by field, so after a failure it already holds the values
    // accepted before the failing one, and it should be read only when res is 0.
    ResStr res = new ResStr(0, null, null);
    String logFlag = "AccountLoginReq.fromJSONStr";

    try {
      // A null from CommonUtils.str2Json is reported as code 40001 instead of reaching the field
      // checks.
      JSONObject jo = CommonUtils.str2Json(logIndex, jsonStr);
      if (null == jo) {
        logger.error("[lid:{}][{}] Cann't get account from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40001, "请求参数为空", null);
      }

      // Checks run in a fixed order: account, pwd, clientModel, osVersion, clientVersion,
      // resource, pnToken, then the three enumerated ints. The first failure decides the code, so
      // a body missing both pwd and resource gets 40003, not 40019. isBlank rejects null, empty
      // and whitespace-only values alike.
      String account = jo.getString("account");
      if (StringUtils.isBlank(account)) {
        logger.error("[lid:{}][{}] Cann't get account from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40002, "帐号为空", null);
      }
      alr.setAccount(account);

      String pwd = jo.getString("pwd");
      if (StringUtils.isBlank(pwd)) {
        logger.error("[lid:{}][{}] Cann't get pwd from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40003, "密码为空", null);
      }
      alr.setPwd(pwd);

      String clientModel = jo.getString("clientModel");
      if (StringUtils.isBlank(clientModel)) {
        logger.error("[lid:{}][{}] Cann't get clientModel from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40036, "客户端型号为空", null);
      }
      alr.setClientModel(clientModel);

      String osVersion = jo.getString("osVersion");
      if (StringUtils.isBlank(osVersion)) {
        logger.error("[lid:{}][{}] Cann't get osVersion from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40018, "客户端操作系统版本号为空", null);
      }
      alr.setOsVersion(osVersion);

      String clientVersion = jo.getString("clientVersion");
      if (StringUtils.isBlank(clientVersion)) {
        logger.error("[lid:{}][{}] Cann't get clientVersion from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40017, "安通+客户端版本号为空", null);
      }
      alr.setClientVersion(clientVersion);

      String resource = jo.getString("resource");
      if (StringUtils.isBlank(resource)) {
        logger.error("[lid:{}][{}] Cann't get resource from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40019, "客户端唯一标识为空", null);
      }
      alr.setResource(resource);

      String pnToken = jo.getString("pnToken");
      if (StringUtils.isBlank(pnToken)) {
        logger.error("[lid:{}][{}] Cann't get pnToken from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40015, "推送标识为空", null);
      }
      alr.setPnToken(pnToken);

      // getIntValue reads a missing or null key as 0, so the INVALID_CLIENT_TYPE default is
      // overwritten at once. An absent clientType passes only if 0 is a key of
      // UisConstants.CLIENT_TYPES, and a non-numeric value throws and ends in the catch below with
      // INNER_ERROR.
      int clientType = LoginCommonReq.INVALID_CLIENT_TYPE;
      clientType = jo.getIntValue("clientType");
      if (!UisConstants.CLIENT_TYPES.containsKey(clientType)) {
        logger.error("[lid:{}][{}] Cann't get clientType from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(41009, "客户端类型不在枚举范围内", null);
      }
      alr.setClientType(clientType);

      // Same pattern as clientType: the key set of UisConstants.LOGIN_TYPES defines which
      // loginType values are accepted.
      int loginType = LoginCommonReq.INVALID_LOGIN_TYPE;
      loginType = jo.getIntValue("loginType");
      if (!UisConstants.LOGIN_TYPES.containsKey(loginType)) {
        logger.error("[lid:{}][{}] Cann't get loginType from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(41010, "登录类型不在枚举范围内", null);
      }
      alr.setLoginType(loginType);

      // osName is read as an integer code, not text, and must be a key of UisConstants.OS_NAMES.
      int osName = LoginCommonReq.INVALID_OS_NAME;
      osName = jo.getIntValue("osName");
      if (!UisConstants.OS_NAMES.containsKey(osName)) {
        logger.error("[lid:{}][{}] Cann't get osName from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(41011, "操作系统名称不在枚举范围内", null);
      }
      alr.setOsName(osName);

      // imei is read and required only when LOGIN_VERSION equals "2"; under any other setting the
      // key is ignored and alr's imei is left as it was.
      if ("2".equals(UisConstants.LOGIN_VERSION)) { // 登录版本 2 要求上送 IMEI
        String imei = jo.getString("imei");
        if (!StringUtils.isBlank(imei)) {
          alr.setImei(imei);
        } else {
          logger.error("[lid:{}][{}] Cann't get imei from:{}", logIndex, logFlag, maskPwd(jsonStr));
          return new ResStr(40037, "IMEI为空", null);
        }
      }
    } catch (Exception ex) {
      // Any exception during parsing or setting is folded into INNER_ERROR on the result instead
      // of propagating, so the caller gets a ResStr back rather than an exception. Fields set
      // before the exception stay on alr.
      res.res = RPCReturnValues.INNER_ERROR;
      res.value = "服务器内部错误";
      logger.error(
          "[lid:{}][{}] exeception happened! we cann't parse: {}  to AccountLoginReq object",
          logIndex,
          logFlag,
          maskPwd(jsonStr),
          ex);
    }

    return res;
  }

  /**
   * Validates the same client fields with the same codes and order as fromJSONStr but reads
   * neither account nor pwd, leaving those two fields of alr untouched.
   */
  public static ResStr fromJSONStrButAccount(long logIndex, String jsonStr, AccountLoginReq alr) {
    ResStr res = new ResStr(0, null, null);
    String logFlag = "AccountLoginReq.fromJSONStr";

    try {
      // Handling of input that yields no JSON object matches fromJSONStr; the field checks then
      // begin at clientModel instead of account.
      JSONObject jo = CommonUtils.str2Json(logIndex, jsonStr);
      if (null == jo) {
        logger.error("[lid:{}][{}] Cann't get account from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40001, "请求参数为空", null);
      }

      String clientModel = jo.getString("clientModel");
      if (StringUtils.isBlank(clientModel)) {
        logger.error("[lid:{}][{}] Cann't get clientModel from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40036, "客户端型号为空", null);
      }
      alr.setClientModel(clientModel);

      String osVersion = jo.getString("osVersion");
      if (StringUtils.isBlank(osVersion)) {
        logger.error("[lid:{}][{}] Cann't get osVersion from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40018, "客户端操作系统版本号为空", null);
      }
      alr.setOsVersion(osVersion);

      String clientVersion = jo.getString("clientVersion");
      if (StringUtils.isBlank(clientVersion)) {
        logger.error("[lid:{}][{}] Cann't get clientVersion from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40017, "安通+客户端版本号为空", null);
      }
      alr.setClientVersion(clientVersion);

      String resource = jo.getString("resource");
      if (StringUtils.isBlank(resource)) {
        logger.error("[lid:{}][{}] Cann't get resource from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40019, "客户端唯一标识为空", null);
      }
      alr.setResource(resource);

      String pnToken = jo.getString("pnToken");
      if (StringUtils.isBlank(pnToken)) {
        logger.error("[lid:{}][{}] Cann't get pnToken from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(40015, "推送标识为空", null);
      }
      alr.setPnToken(pnToken);

      int clientType = LoginCommonReq.INVALID_CLIENT_TYPE;
      clientType = jo.getIntValue("clientType");
      if (!UisConstants.CLIENT_TYPES.containsKey(clientType)) {
        logger.error("[lid:{}][{}] Cann't get clientType from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(41009, "客户端类型不在枚举范围内", null);
      }
      alr.setClientType(clientType);

      int loginType = LoginCommonReq.INVALID_LOGIN_TYPE;
      loginType = jo.getIntValue("loginType");
      if (!UisConstants.LOGIN_TYPES.containsKey(loginType)) {
        logger.error("[lid:{}][{}] Cann't get loginType from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(41010, "登录类型不在枚举范围内", null);
      }
      alr.setLoginType(loginType);

      int osName = LoginCommonReq.INVALID_OS_NAME;
      osName = jo.getIntValue("osName");
      if (!UisConstants.OS_NAMES.containsKey(osName)) {
        logger.error("[lid:{}][{}] Cann't get osName from:{}", logIndex, logFlag, maskPwd(jsonStr));
        return new ResStr(41011, "操作系统名称不在枚举范围内", null);
      }
      alr.setOsName(osName);

      if ("2".equals(UisConstants.LOGIN_VERSION)) { // 登录版本 2 要求上送 IMEI
        String imei = jo.getString("imei");
        if (!StringUtils.isBlank(imei)) {
          alr.setImei(imei);
        } else {
          logger.error("[lid:{}][{}] Cann't get imei from:{}", logIndex, logFlag, maskPwd(jsonStr));
          return new ResStr(40037, "IMEI为空", null);
        }
      }
    } catch (Exception ex) {
      res.res = RPCReturnValues.INNER_ERROR;
      res.value = "服务器内部错误";
      logger.error(
          "[lid:{}][{}] exeception happened! we cann't parse: {}  to AccountLoginReq object",
          logIndex,
          logFlag,
          maskPwd(jsonStr),
          ex);
    }

    return res;
  }

  /**
   * Re-parses the input with JSON.parseObject and, if a pwd key exists, overwrites its value with
   * six asterisks before re-serializing. For example, {"account":"a","pwd":"x"} comes back with
   * pwd set to "******" and account unchanged. Input that parses to null is returned as given.
   * Input that fails to parse is replaced by a placeholder giving only its length (0 for null), so
   * the raw text is not logged when parsing throws.
   */
  private static String maskPwd(String jsonStr) {
    try {
      JSONObject jo = JSON.parseObject(jsonStr);
      if (null == jo) {
        return jsonStr;
      }
      if (jo.containsKey("pwd")) {
        jo.put("pwd", "******");
      }
      return jo.toJSONString();
    } catch (Exception ex) {
      return "[unparsable content, length=" + (jsonStr == null ? 0 : jsonStr.length()) + "]";
    }
  }
}
