/*
 * Describes a push notice: a topic, a list of destination accounts and a message text.
 * toJSONString serializes the three fields under their own names, with the account list as a JSON
 * array. fromJSONStr parses such a string back with fastjson and yields null when parsing throws.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.Serializable;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Package com.ralvalor.atp.uis.basic.req.pojo
 */
public class PushNoticeReq implements Serializable {
    private static Logger logger = LoggerFactory.getLogger(PushNoticeReq.class);
    private String topic;
    /**
     * Is null after parsing when the JSON has no dstAccount key, and empty when it gives [];
     * nothing in this class checks it.
     */
    private List<String> dstAccount;
    private String msg;

    public PushNoticeReq() {

    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<String> getDstAccount() {
        return dstAccount;
    }

    public void setDstAccount(List<String> dstAccount) {
        this.dstAccount = dstAccount;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "PushNoticeReq{" +
                "topic='" + topic + '\'' +
                ", dstAccount=" + dstAccount +
                ", msg='" + msg + '\'' +
                '}';
    }

    public String toJSONString() {
        JSONObject jo = new JSONObject();
        jo.put("topic", topic);
        // The list is put as it stands, so the JSON holds the accounts it contains at call time,
        // in list order and with any duplicates.
        jo.put("dstAccount", dstAccount);
        jo.put("msg", msg);

        return jo.toJSONString();
    }

    /**
     * Returns the parsed object or null; dstAccount is filled from a JSON array of strings.
     */
    public static PushNoticeReq fromJSONStr(long logIndex, String jsonStr) {
        ResStr retValue = new ResStr(0, null, null);
        final String logFlag = "PushNoticeReq.fromJSONStr";

        PushNoticeReq value = null;

        try {
            value = JSON.parseObject(jsonStr, PushNoticeReq.class);
        } catch(Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {} "
                    + " to PushNoticeReq object! detail: {}" ,
                    logIndex, logFlag, jsonStr, BasicException.getStackTrace(ex));

            value = null;
        }

        return value;
    }

}
