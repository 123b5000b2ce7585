/*
 * Carries a ticket-refresh request: the old ticket, the push token and the client type. getJson
 * and toJsonString write the three fields under their property names, and fromJSONStr reads the
 * same names back through fastjson's bean binding, which uses the default constructor and the
 * setters. Parsing checks nothing: absent keys leave null strings and a clientType of 0, so
 * callers must null-check the result and validate the fields themselves.
 */
package com.ralvalor.atp.uis.basic.req.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uis.exception.BasicException;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 刷新ticket请求参数的POJO
 *
 */
public class RefreshTicketReq implements Serializable {
    private static Logger logger = LoggerFactory.getLogger(RefreshTicketReq.class);

    /**
     * 原有Ticket
     */
    private String oldTicket;

    /**
     * 推送标识
     */
    private String pnToken;

    /**
     * 客户端类型
     */
    private int clientType;

    public String getOldTicket() {
        return oldTicket;
    }

    public void setOldTicket(String oldTicket) {
        this.oldTicket = oldTicket;
    }

    public String getPnToken() {
        return pnToken;
    }

    public void setPnToken(String pnToken) {
        this.pnToken = pnToken;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    @Override
    public String toString() {
        return "RefreshTicketReq{" +
                "oldTicket='" + oldTicket + '\'' +
                ", pnToken='" + pnToken + '\'' +
                ", clientType=" + clientType +
                '}';
    }

    /**
     * Delegates to getJson, so both forms always carry the same keys.
     */
    public String toJsonString() {
        return getJson().toJSONString();
    }

    public JSONObject getJson() {
        JSONObject joBean = new JSONObject();
        joBean.put("oldTicket", oldTicket);
        joBean.put("pnToken", pnToken);
        joBean.put("clientType", clientType);
        return joBean;
    }

    public static RefreshTicketReq fromJSONStr(long logIndex, String jsonStr) {
        new ResStr(0, null, null);
        String logFlag = "RefreshTicketReq.fromJSONStr";
        try {
            return JSON.parseObject(jsonStr, RefreshTicketReq.class);
        } catch (Exception ex) {
            logger.error("[lid:{}][{}] exeception happened! we cann't parse: {}  to RefreshTicketReq object! detail: {}",
                    logIndex, logFlag, jsonStr, BasicException.getStackTrace(ex));
            // Null is the only failure signal returned; the detail of the exception goes to the
            // log alongside the input text and logIndex.
            return null;
        }

    }
}
