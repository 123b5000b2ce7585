/*
 * Holds a name and mobile number sent with a first registration request, and builds an instance
 * from JSON with fastjson by matching keys to the setters.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.ralvalor.atp.uis.exception.BasicException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 供应商A第一次注册时候使用的json格式
 * @Package com.ralvalor.atp.uis.basic.req.pojo
 */
public class MobileRegisterReq {
    private static Logger logger = LoggerFactory.getLogger(MobileRegisterReq.class);

    //用户名
    private String name;
    //用户手机号
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * No field is checked here. The result may be non-null with name or mobile null, and null is
     * returned only after a parse exception, which is logged with logIndex as a tag.
     */
    public static MobileRegisterReq fromJSONStr(long logIndex, String jsonStr) {
        final String logFlag = "MobileRegisterReq.fromJSONStr";
        MobileRegisterReq value = null;
        try {
            value = JSON.parseObject(jsonStr, MobileRegisterReq.class);
        } catch(Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {} "
                    + " to MobileRegisterReq object! detail: {}" ,
                    logIndex, logFlag, jsonStr, BasicException.getStackTrace(ex));
            value = null;
        }

        return value;
    }

}
