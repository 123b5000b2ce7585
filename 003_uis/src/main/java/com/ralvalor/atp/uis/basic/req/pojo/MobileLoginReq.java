/*
 * Validates a mobile login request given as JSON and copies each field into a caller-supplied
 * MobileLoginReq, which takes the client fields (model, OS, versions, resource, push token, client
 * and login type, IMEI) from LoginCommonReq. fromJsonStr checks the fields in a fixed order and
 * stops at the first missing or out-of-range one. It returns a ResStr whose res holds a code
 * distinct to that field, together with a message. A ResStr with res 0 means every required field
 * passed, and UisConstants.LOGIN_VERSION decides whether the IMEI is among them.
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
 * 正常的供应商A登陆时候的参数
 * @Package com.ralvalor.atp.uis.basic.req.pojo
 */
public class MobileLoginReq extends LoginCommonReq {
    private static final long serialVersionUID = 9120588104881448184L;
    private static Logger logger = LoggerFactory.getLogger(AccountLoginReq.class);
    /**
     * Stored in normalized form: during fromJsonStr an 11-character number starting with 1 gets
     * the "+86-" prefix.
     */
    private String mobile;                      // 手机号
    private String authCode;                    // 短信验证码
    private String innerAuthCode;               // 内部使用的授权码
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
     * mobileLoginReq is filled in place and must not be null. On any error it keeps the fields set
     * before the failing check, so callers should use it only when res is 0.
     */
    public static ResStr fromJsonStr(long logIndex, String strJson, MobileLoginReq mobileLoginReq) {
        final String logFlag = "MobileLoginReq.fromJsonStr";
        ResStr res = new ResStr(0, null, null);
        try {
            // A null from str2Json ends the call with code 40001 before any field is set.
            JSONObject jsonObj = CommonUtils.str2Json(logIndex, strJson);
            if (null == jsonObj) {
                logger.error("[lid:{}][{}] Cann't get account from:{}", logIndex, logFlag, strJson);
                return new ResStr(40001, "请求参数为空", null);
            }

            String mobile = jsonObj.getString("mobile");
            if (StringUtils.isBlank(mobile)) {
                logger.error("[lid:{}][{}] Cann't get mobile from:{}", logIndex, logFlag, strJson);
                return new ResStr(40004, "手机号为空", null);
            } else {
                /**
                 * 当手机号为11位数时，修改成标准的"+86-" + mobile
                 */
                if ((11 == mobile.length()) && mobile.startsWith("1")) {
                    mobile = "+86-" + mobile;
                }
                mobileLoginReq.setMobile(mobile);
            }

            // Each check reads one key and returns on its own code. For example, a request with a
            // mobile but no authCode stops here with 40008 while the mobile is already set.
            String authCode = jsonObj.getString("authCode");
            if (StringUtils.isBlank(authCode)) {
                logger.error("[lid:{}][{}] Cann't get authCode from:{}", logIndex, logFlag, strJson);
                return new ResStr(40008, "短信验证码为空", null);
            }
            mobileLoginReq.setAuthCode(authCode);

            String innerAuthCode = jsonObj.getString("innerAuthCode");
            if (StringUtils.isBlank(innerAuthCode)) {
                logger.error("[lid:{}][{}] Cann't get innerAuthCode from:{}", logIndex, logFlag, strJson);
                return new ResStr(40007, "内部验证码为空", null);
            }
            mobileLoginReq.setInnerAuthCode(innerAuthCode);

            String clientModel = jsonObj.getString("clientModel");
            if (StringUtils.isBlank(clientModel)) {
                logger.error("[lid:{}][{}] Cann't get clientModel from:{}", logIndex, logFlag, strJson);
                return new ResStr(40036, "客户端型号为空", null);
            }
            mobileLoginReq.setClientModel(clientModel);

            String osVersion = jsonObj.getString("osVersion");
            if (StringUtils.isBlank(osVersion)) {
                logger.error("[lid:{}][{}] Cann't get osVersion from:{}", logIndex, logFlag, strJson);
                return new ResStr(40018, "客户端操作系统版本号为空", null);
            }
            mobileLoginReq.setOsVersion(osVersion);

            String clientVersion = jsonObj.getString("clientVersion");
            if (StringUtils.isBlank(clientVersion)) {
                logger.error("[lid:{}][{}] Cann't get clientVersion from:{}", logIndex, logFlag, strJson);
                return new ResStr(40017, "安通+客户端版本号为空", null);
            }
            mobileLoginReq.setClientVersion(clientVersion);

            String resource = jsonObj.getString("resource");
            if (StringUtils.isBlank(resource)) {
                logger.error("[lid:{}][{}] Cann't get resource from:{}", logIndex, logFlag, strJson);
                return new ResStr(40019, "客户端唯一标识为空", null);
            }
            mobileLoginReq.setResource(resource);

            String pnToken = jsonObj.getString("pnToken");
            if (StringUtils.isBlank(pnToken)) {
                logger.error("[lid:{}][{}] Cann't get pnToken from:{}", logIndex, logFlag, strJson);
                return new ResStr(40015, "推送标识为空", null);
            }
            mobileLoginReq.setPnToken(pnToken);


            //用于进行枚举型的客户端类型进行关联判断，检验是否输入了枚举型中没有的参数
            int clientType = INVALID_CLIENT_TYPE;
            clientType = jsonObj.getIntValue("clientType");
            if (!UisConstants.CLIENT_TYPES.containsKey(clientType)) {
                logger.error("[lid:{}][{}] Cann't get clientType from:{}", logIndex, logFlag, strJson);
                return new ResStr(41009, "客户端类型不在枚举范围内", null);
            }
            mobileLoginReq.setClientType(clientType);

            int loginType = INVALID_LOGIN_TYPE;
            loginType = jsonObj.getIntValue("loginType");
            if (!UisConstants.LOGIN_TYPES.containsKey(loginType)) {
                logger.error("[lid:{}][{}] Cann't get loginType from:{}", logIndex, logFlag, strJson);
                return new ResStr(41010, "登录类型不在枚举范围内", null);
            }
            mobileLoginReq.setLoginType(loginType);

            int osName = INVALID_OS_NAME;
            osName = jsonObj.getIntValue("osName");
            if (!UisConstants.OS_NAMES.containsKey(osName)) {
                logger.error("[lid:{}][{}] Cann't get osName from:{}", logIndex, logFlag, strJson);
                return new ResStr(41011, "操作系统名称不在枚举范围内", null);
            }
            mobileLoginReq.setOsName(osName);

            // For any LOGIN_VERSION other than "2" the request succeeds here without reading imei;
            // only version "2" goes on to require it.
            if(!"2".equals(UisConstants.LOGIN_VERSION)){
                return res;
            }

            String imei = jsonObj.getString("imei");
            if (StringUtils.isBlank(imei)) {
                logger.error("[lid:{}][{}] Cann't get imei from:{}", logIndex, logFlag, strJson);
                return new ResStr(40037, "IMEI为空", null);
            }
            mobileLoginReq.setImei(imei);

        } catch (Exception ex) {
            res.res = RPCReturnValues.INNER_ERROR;
            res.value = "服务器内部错误";
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {} "
                            + " to MobileLoginReq object",
                    logIndex, logFlag, strJson, ex);
        }
        return res;
    }

    /**
     * Prints the fields taken from LoginCommonReq through their getters, so that state also
     * appears in log output.
     */
    @Override
    public String toString() {
        return "MobileLoginReq [mobile=" + mobile + ", authCode=" + authCode
                + ", innerAuthCode=" + innerAuthCode + ", getClientType="
                + getClientType() + ", getLoginType=" + getLoginType()
                + ", getClientModel=" + getClientModel() + ", getOsName="
                + getOsName() + ", getOsVersion=" + getOsVersion()
                + ", getClientVersion=" + getClientVersion() + ", getResource="
                + getResource() + ", getPnToken=" + getPnToken() + ", getImei="+getImei()+"]";
    }

}
