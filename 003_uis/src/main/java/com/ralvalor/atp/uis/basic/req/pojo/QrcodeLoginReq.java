/*
 * Models a QR-code login request: the account, chip ID (cardNo) and signing-certificate SN, on top
 * of the client fields inherited from LoginCommonReq. fromJSONStr is the entry point: it parses a
 * JSON string and copies fields one at a time into an instance the caller supplies, returning a
 * ResStr whose code tells the caller whether that instance is usable. Validation stops at the
 * first bad field, so after any non-success code the instance may already hold the fields checked
 * before it. toJSONString and toString go the other way, rendering the populated fields for
 * transport or logs.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.constants.RPCReturnValues;
import com.ralvalor.atp.uis.constants.UisConstants;
import com.ralvalor.atp.uis.utils.CommonUtils;
import com.ralvalor.thrift.datatype.ResStr;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扫码登录请求参数的POJO
 */
public class QrcodeLoginReq extends LoginCommonReq {
    private static final long serialVersionUID = -5468085210838019145L;
    private static Logger logger = LoggerFactory.getLogger(QrcodeLoginReq.class);

    /**
     * 登录账号
     */
    private String account;
    /**
     * 芯片ID
     */
    private String cardNo;
    /**
     * 签名证书SN
     */
    private String sn;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "QrcodeLoginReq [account=" + account + ", cardNo=" + cardNo
                + ", sn=" + sn + ", getClientType=" + getClientType()
                + ", getLoginType=" + getLoginType() + ", getClientModel="
                + getClientModel() + ", getOsName=" + getOsName()
                + ", getOsVersion=" + getOsVersion()
                + ", getClientVersion=" + getClientVersion()
                + ", getResource=" + getResource() + ", getPnToken="
                + getPnToken() + ", getImei=" + getImei() + "]";
    }

    /**
     * Keys use the same names fromJSONStr reads, so this output can be parsed back; imei is not
     * written here, unlike in toString, and with fastjson's default settings null fields are
     * dropped from the text rather than written as null.
     */
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        jo.put("account", this.account);
        jo.put("cardNo", this.cardNo);
        jo.put("sn",this.sn);
        jo.put("clientType", this.getClientType());
        jo.put("loginType", this.getLoginType());
        jo.put("clientModel", this.getClientModel());
        jo.put("osName", this.getOsName());
        jo.put("osVersion", this.getOsVersion());
        jo.put("clientVersion", this.getClientVersion());
        jo.put("resource", this.getResource());
        jo.put("pnToken", this.getPnToken());
        return jo.toJSONString();
    }

    /**
     * Fills alr in place and reports the outcome only through the returned ResStr, whose data is
     * null on every path. A null alr is detected only once a setter runs, and then surfaces as
     * INNER_ERROR because the exception is caught below. Checks run in a fixed order (cardNo, sn,
     * account, clientModel, osVersion, clientVersion, resource, pnToken, clientType, loginType,
     * osName, then imei), each with its own code, so a request missing both sn and account reports
     * only 40020.
     */
    public static ResStr fromJSONStr(long logIndex, String jsonStr,QrcodeLoginReq alr) {
        String logFlag = "QrcodeLoginReq.fromJSONStr";
        try {
            JSONObject jo = CommonUtils.str2Json(logIndex, jsonStr);
            // Only a null result from str2Json is treated as an empty request (40001); any
            // exception it raises on malformed text ends in the catch below instead.
            if (jo == null) {
                logger.error("[lid:{}][{}] Cann't get account from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(40001, "\u8bf7\u6c42\u53c2\u6570\u4e3a\u7a7a", null);
            }
            // validate cardNo
            String cardNo = jo.getString("cardNo");
            // isBlank rejects an absent key (null), an empty value and a whitespace-only value
            // alike; this check and the sn check return without logging, unlike the later ones.
            if (StringUtils.isBlank(cardNo)) {
                return new ResStr(40006, "\u82af\u7247ID\u4e3a\u7a7a", null);
            }
            alr.setCardNo(cardNo);

            String sn = jo.getString("sn");
            if(StringUtils.isBlank(sn)) {
            	return new ResStr(40020, "\u7b7e\u540d\u8bc1\u4e66SN\u4e3a\u7a7a", null);
            }
            alr.setSn(sn);
            
            // validate account
            String account = jo.getString("account");
            if (StringUtils.isBlank(account)) {
                logger.error("[lid:{}][{}] Cann't get account from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(40002, "\u5e10\u53f7\u4e3a\u7a7a", null);
            }
            alr.setAccount(account);

            // validate clientModel
            String clientModel = jo.getString("clientModel");
            if (StringUtils.isBlank(clientModel)) {
                logger.error("[lid:{}][{}] Cann't get clientModel from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(40036, "\u5ba2\u6237\u7aef\u578b\u53f7\u4e3a\u7a7a", null);
            }
            alr.setClientModel(clientModel);

            // validate osVersion
            String osVersion = jo.getString("osVersion");
            if (StringUtils.isBlank(osVersion)) {
                logger.error("[lid:{}][{}] Cann't get osVersion from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(40018, "\u5ba2\u6237\u7aef\u64cd\u4f5c\u7cfb\u7edf\u7248\u672c\u53f7\u4e3a\u7a7a", null);
            }
            alr.setOsVersion(osVersion);

            // validate clientVersion
            String clientVersion = jo.getString("clientVersion");
            if (StringUtils.isBlank(clientVersion)) {
                logger.error("[lid:{}][{}] Cann't get clientVersion from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(40017, "\u5b89\u901a+\u5ba2\u6237\u7aef\u7248\u672c\u53f7\u4e3a\u7a7a", null);
            }
            alr.setClientVersion(clientVersion);

            // validate resource
            String resource = jo.getString("resource");
            if (StringUtils.isBlank(resource)) {
                logger.error("[lid:{}][{}] Cann't get resource from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(40019, "\u5ba2\u6237\u7aef\u552f\u4e00\u6807\u8bc6\u4e3a\u7a7a", null);
            }
            alr.setResource(resource);

            // validate pnToken
            String pnToken = jo.getString("pnToken");
            if (StringUtils.isBlank(pnToken)) {
                logger.error("[lid:{}][{}] Cann't get pnToken from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(40015, "\u63a8\u9001\u6807\u8bc6\u4e3a\u7a7a", null);
            }
            alr.setPnToken(pnToken);
            // validate clientType
            int clientType = jo.getIntValue("clientType");
            if (!UisConstants.CLIENT_TYPES.containsKey(clientType)) {
                logger.error("[lid:{}][{}] Cann't get clientType from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(41009, "\u5ba2\u6237\u7aef\u7c7b\u578b\u4e0d\u5728\u679a\u4e3e\u8303\u56f4\u5185", null);
            }
            alr.setClientType(clientType);

            // validate loginType
            int loginType = jo.getIntValue("loginType");
            if (!UisConstants.LOGIN_TYPES.containsKey(loginType)) {
                logger.error("[lid:{}][{}] Cann't get loginType from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(41010, "\u767b\u5f55\u7c7b\u578b\u4e0d\u5728\u679a\u4e3e\u8303\u56f4\u5185", null);
            }
            alr.setLoginType(loginType);

            // validate osName
            int osName = jo.getIntValue("osName");
            // osName arrives as a numeric code checked against the keys of OS_NAMES, not as free
            // text.
            if (!UisConstants.OS_NAMES.containsKey(osName)) {
                logger.error("[lid:{}][{}] Cann't get osName from:{}",
                        logIndex, logFlag, jsonStr);
                return new ResStr(41011, "\u64cd\u4f5c\u7cfb\u7edf\u540d\u79f0\u4e0d\u5728\u679a\u4e3e\u8303\u56f4\u5185", null);
            }
            alr.setOsName(osName);

            // The IMEI is required only when the configured LOGIN_VERSION is exactly "2"; under
            // any other value an imei in the JSON is ignored and alr's imei is left as it was.
            if ("2".equals(UisConstants.LOGIN_VERSION)) {
                // validate IMEI
                String imei = jo.getString("imei");
                if (StringUtils.isBlank(imei)) {
                    logger.error("[lid:{}][{}] Cann't get imei from:{}",
                            logIndex, logFlag, jsonStr);
                    return new ResStr(40037, "IMEI\u4e3a\u7a7a", null);
                }
                alr.setImei(imei);
            }
        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to AccountLoginReq object",
                    logIndex, logFlag, jsonStr, ex);
            return new ResStr(RPCReturnValues.INNER_ERROR,
                    "\u670d\u52a1\u5668\u5185\u90e8\u9519\u8bef", null);
        }
        // Reached only after every check passes; message and data are null and the parsed values
        // live in alr.
        return new ResStr(RPCReturnValues.SUCCESS, null, null);
    }

}
