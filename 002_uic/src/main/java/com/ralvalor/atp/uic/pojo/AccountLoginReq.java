/*
 * Login request for account and password sign-in, built on the common client fields of
 * LoginCommonReq. fromJSONStr parses a JSON string into a caller-supplied instance field by field.
 * It stops at the first required field that is blank and reports the outcome in a ResStr instead
 * of throwing. Because fields are set as they pass their check, an early return leaves the target
 * partly filled, so callers must check the result before using it. toJSONString writes the same
 * keys back out.
 */
package com.ralvalor.atp.uic.pojo;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.thrift.datatype.ResStr;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.common.Utils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountLoginReq extends LoginCommonReq {
    private static final long serialVersionUID = -5468085210838019145L;

    private static Logger logger = LoggerFactory.getLogger(AccountLoginReq.class);

    private String account;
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
        return "AccountLoginReq [account=" + account + ", pwd=" + pwd + ", getClientType()=" + getClientType()
                + ", getLoginType()=" + getLoginType() + ", getClientModel()="
                + getClientModel() + ", getOsName()=" + getOsName() + ", getOsVersion()="
                + getOsVersion() + ", getClientVersion()=" + getClientVersion() + ", getResource()="
                + getResource() + ", getPnToken()=" + getPnToken() + "]";
    }

    /**
     * Uses the same ten keys that fromJSONStr reads and takes the common fields from the
     * superclass getters.
     */
    public String toJSONString() {
        JSONObject jo = new JSONObject();

        jo.put("account", this.account);
        jo.put("pwd", this.pwd);
        jo.put("clientType", super.getClientType());
        jo.put("loginType", super.getLoginType());
        jo.put("clientModel", super.getClientModel());
        jo.put("osName", super.getOsName());
        jo.put("osVersion", super.getOsVersion());
        jo.put("clientVersion", super.getClientVersion());
        jo.put("resource", super.getResource());
        jo.put("pnToken", super.getPnToken());

        return jo.toJSONString();
    }

    /**
     * A null parse result or any blank required field gives PARAMETER_ERROR (552) with one fixed
     * message, whichever field failed. An exception gives INNER_ERROR (553). The caller supplies
     * alr; this method never creates one.
     */
    public static ResStr fromJSONStr(long logIndex, String jsonStr, AccountLoginReq alr) {
        // Only failure branches overwrite res and value, so reaching the end untouched means every
        // required field was present.
        ResStr res = new ResStr(0, null, null);

        String logFlag = "AccountLoginReq.fromJSONStr";
        JSONObject jo;
        try {
            // A null result from str2Json is handled like a missing account and logged with the
            // raw input.
            jo = Utils.str2Json(logIndex, jsonStr);
            if (jo == null) {
                res.res = ReturnValues.PARAMETER_ERROR;
                res.value = "请求参数必填项为空";

                logger.error("[lid:{}][{}] Cann't get account from:{}", logIndex, logFlag, jsonStr);
                return res;
            }

            // Checks run in a fixed order: account, pwd, clientModel, osVersion, clientVersion,
            // resource, pnToken. The first blank one ends parsing. For example, input with account
            // and pwd but no clientModel returns 552, and alr already holds the account and
            // password.
            String account = jo.getString("account");
            if (StringUtils.isBlank(account)) {
                res.res = ReturnValues.PARAMETER_ERROR;
                res.value = "请求参数必填项为空";

                logger.error("[lid:{}][{}] Cann't get account from:{}", logIndex, logFlag, jsonStr);
                return res;
            }
            alr.setAccount(account);

            String pwd = jo.getString("pwd");
            if (StringUtils.isBlank(pwd)) {
                res.res = ReturnValues.PARAMETER_ERROR;
                res.value = "请求参数必填项为空";

                logger.error("[lid:{}][{}] Cann't get pwd from:{}", logIndex, logFlag, jsonStr);
                return res;
            }
            alr.setPwd(pwd);

            String clientModel = jo.getString("clientModel");
            if (StringUtils.isBlank(clientModel)) {
                res.res = ReturnValues.PARAMETER_ERROR;
                res.value = "请求参数必填项为空";

                logger.error("[lid:{}][{}] Cann't get clientModel for account:{}", logIndex, logFlag, account);
                return res;
            }
            alr.setClientModel(clientModel);

            String osVersion = jo.getString("osVersion");
            if (StringUtils.isBlank(osVersion)) {
                res.res = ReturnValues.PARAMETER_ERROR;
                res.value = "请求参数必填项为空";

                logger.error("[lid:{}][{}] Cann't get osVersion for account:{}", logIndex, logFlag, account);
                return res;
            }
            alr.setOsVersion(osVersion);

            String clientVersion = jo.getString("clientVersion");
            if (StringUtils.isBlank(clientVersion)) {
                res.res = ReturnValues.PARAMETER_ERROR;
                res.value = "请求参数必填项为空";

                logger.error("[lid:{}][{}] Cann't get clientVersion for account:{}", logIndex, logFlag, account);
                return res;
            }
            alr.setClientVersion(clientVersion);

            String resource = jo.getString("resource");
            if (StringUtils.isBlank(resource)) {
                res.res = ReturnValues.PARAMETER_ERROR;
                res.value = "请求参数必填项为空";

                logger.error("[lid:{}][{}] Cann't get resource for account:{}", logIndex, logFlag, account);
                return res;
            }
            alr.setResource(resource);

            String pnToken = jo.getString("pnToken");
            if (StringUtils.isBlank(pnToken)) {
                res.res = ReturnValues.PARAMETER_ERROR;
                res.value = "请求参数必填项为空";

                logger.error("[lid:{}][{}] Cann't get pnToken for account:{}", logIndex, logFlag, account);
                return res;
            }
            alr.setPnToken(pnToken);


            /**
             *以下三项属于可选项，如果缺失，将使用默认值
             */
            int clientType = INVALID_CLIENT_TYPE;
            // A value that is present but not numeric makes getIntValue throw, which lands in the
            // catch as INNER_ERROR rather than PARAMETER_ERROR.
            clientType = jo.getIntValue("clientType");
            alr.setClientType(clientType);

            int loginType = INVALID_LOGIN_TYPE;
            loginType = jo.getIntValue("loginType");
            alr.setLoginType(loginType);

            int osName = INVALID_OS_NAME;
            osName = jo.getIntValue("osName");
            alr.setOsName(osName);
        } catch (Exception ex) {
            // Any exception raised while reading the JSON maps here. By then alr may hold some
            // fields, and the log names whatever account had already been set, which may be null.
            res.res = ReturnValues.INNER_ERROR;
            res.value = "服务器内部错误";

            logger.error("[lid:{}][{}] exeception happened! we cann't parse request of account: {} " + " to AccountLoginReq object", logIndex, logFlag, alr.getAccount(), ex);
        }

        return res;
    }
}
