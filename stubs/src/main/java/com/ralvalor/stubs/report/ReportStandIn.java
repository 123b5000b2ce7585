/*
 * Stands in for the report server (ReportServerStub) that 009_rc's ReportClient calls: sendMsg
 * stores the login record carried by the message UIS builds
 * ({"version","type","subtype","message":{account, loginAccount, ..., cardno, sn, logintime}}),
 * and the queries answer from the stored records. Success is res 1 (RS_SUCCESS), as ReportClient
 * checks; echo answers 200 like every other service.
 */
package com.ralvalor.stubs.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.rc.stub.ReportServerStub;
import com.ralvalor.thrift.datatype.AccountLoginInfo;
import com.ralvalor.thrift.datatype.ResInt;
import com.ralvalor.thrift.datatype.ResListAccountLoginInfo;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

public class ReportStandIn implements ReportServerStub.Iface {
    static final int RS_SUCCESS = 1;
    static final int RS_FAIL = -1;

    private final AtomicLong nextId = new AtomicLong();
    private final List<AccountLoginInfo> records = new CopyOnWriteArrayList<>();

    @Override
    public ResStr echo(long logIndex, String caller, String srcStr, String ext) {
        return new ResStr(200, srcStr, null);
    }

    /** Replies the id given to the stored record, or RS_FAIL when msg holds no login record. */
    @Override
    public ResInt sendMsg(long logIndex, String caller, String msg, String ext) {
        try {
            JSONObject message = JSON.parseObject(msg).getJSONObject("message");
            if (message == null || StringUtils.isBlank(message.getString("account"))) {
                return new ResInt(RS_FAIL, RS_FAIL, "no login record in msg");
            }
            AccountLoginInfo info = new AccountLoginInfo();
            info.setAccount(message.getString("account"));
            info.setLoginAccount(message.getString("loginAccount"));
            info.setAccountType(message.getIntValue("accountType"));
            info.setClientType(message.getIntValue("clientType"));
            info.setLoginType(message.getIntValue("loginType"));
            info.setClientModel(message.getString("clientModel"));
            info.setOsName(message.getIntValue("osName"));
            info.setOsVersion(message.getString("osVersion"));
            info.setClientVersion(message.getString("clientVersion"));
            info.setResource(message.getString("resource"));
            info.setPnToken(message.getString("pnToken"));
            info.setTicket(message.getString("ticket"));
            info.setCardNo(message.getString("cardno"));
            info.setSn(message.getString("sn"));
            info.setLoginTime(message.getLongValue("logintime"));
            info.setId(nextId.incrementAndGet());
            records.add(info);
            return new ResInt(RS_SUCCESS, (int) info.getId(), null);
        } catch (RuntimeException e) {
            return new ResInt(RS_FAIL, RS_FAIL, e.toString());
        }
    }

    /** The client version of the account's latest login. */
    @Override
    public ResStr queryVersionByAccount(long logIndex, String caller, String account, String ext) {
        List<AccountLoginInfo> logins = loginsOf(account, 0);
        if (logins.isEmpty()) {
            return new ResStr(RS_FAIL, null, "no login record");
        }
        return new ResStr(RS_SUCCESS, logins.get(logins.size() - 1).getClientVersion(), null);
    }

    /** The account's logins of the last `time` days (all of them when time <= 0), oldest first. */
    @Override
    public ResListAccountLoginInfo queryLoginInfoByAccount(long logIndex, String caller, String account, int time,
                                                           String ext) {
        return new ResListAccountLoginInfo(RS_SUCCESS, loginsOf(account, time), null);
    }

    private List<AccountLoginInfo> loginsOf(String account, int days) {
        long since = days <= 0 ? Long.MIN_VALUE : System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        List<AccountLoginInfo> logins = new ArrayList<>();
        for (AccountLoginInfo info : records) {
            if (info.getAccount().equals(account) && info.getLoginTime() >= since) {
                logins.add(info);
            }
        }
        return logins;
    }
}
