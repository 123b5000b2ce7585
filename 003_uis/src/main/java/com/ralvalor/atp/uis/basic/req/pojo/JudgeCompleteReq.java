/*
 * Carries an account, password and device name, and converts between that object and JSON.
 * toJSONString writes the three fields under keys equal to the property names, and fromJSONStr
 * reads them back with fastjson, so an instance survives a round trip. Parse failures are logged
 * and turn into null.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.thrift.datatype.ResStr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Package com.ralvalor.atp.uis.basic.req.pojo
 */
public class JudgeCompleteReq {
    private static Logger logger = LoggerFactory.getLogger(JudgeCompleteReq.class);

    private String account;
    private String passwd;
    private String deviceName;

    public JudgeCompleteReq() {

    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        return "JudgeCompleteReq{" +
                "account='" + account + '\'' +
                ", passwd='" + passwd + '\'' +
                ", deviceName='" + deviceName + '\'' +
                '}';
    }

    /**
     * Builds the JSON by hand, so a field added to the class is not written unless it is also put
     * here; the keys must stay equal to the property names that fromJSONStr maps back onto.
     */
    public String toJSONString() {
        JSONObject jo = new JSONObject();
        jo.put("account", account);
        jo.put("passwd", passwd);
        jo.put("deviceName", deviceName);

        return jo.toJSONString();
    }

    /**
     * Returns null only when fastjson throws; otherwise the instance created first is replaced by
     * the parse result.
     */
    public static JudgeCompleteReq fromJSONStr(long logIndex, String jsonStr) {
        ResStr retValue = new ResStr(0, null, null);
        final String logFlag = "JudgeCompleteReq.fromJSONStr";

        JudgeCompleteReq value = new JudgeCompleteReq();

        try {
            value = JSON.parseObject(jsonStr,JudgeCompleteReq.class);
        } catch(Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {} "
                    + " to JudgeCompleteReq object! detail: {}" ,
                    logIndex, logFlag, jsonStr, BasicException.getStackTrace(ex));

            value = null;
        }

        return value;
    }

}
