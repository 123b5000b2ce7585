package com.ralvalor.atp.uic.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.cssp.acs.AssetService;
import com.ralvalor.pushmanagerclient.start.PMClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.layered.TFramedTransport;

/**
 * Shared steps of the job tests, called as a caller would through the UIS that UisTestServer runs:
 * fresh accounts on fresh cards with unique values, their login, and the SMS UIS sent to the HTTP
 * stand-in. Every step asserts its own success.
 */
final class UisAccounts {
    /**
     * The caller name every call sends; the refusal tests pass "" instead.
     */
    static final String CALLER = "UisTest";
    /** One client for all the job tests of the JVM. */
    static final UserInformationClient CLIENT = UisTestServer.client();
    /**
     * Opened on first use by service() and shared afterwards, under the class lock.
     */
    private static TProtocol protocol;
    /**
     * Created on first use by pushed(), under the class lock.
     */
    private static PMClient push;

    /** An account as its device knows it; mobile is null until one is bound, innerAuthCode once used. */
    static final class Account {
        String account;
        String mobile;
        String password;
        String cardNo;
        String sn;
        String imei;
        String innerAuthCode;
    }

    private UisAccounts() {}

    /** A unique mainland mobile number as callers send it: 11 digits starting with 1. */
    static String newMobile() {
        // "19" plus nine zero-padded random digits gives 11 digits; for example 42 becomes
        // "19000000042". Uniqueness holds only by chance, out of 10^9 values.
        return "19" + String.format("%09d", ThreadLocalRandom.current().nextLong(1000000000L));
    }

    /** A unique card number (32 hex digits). */
    static String newCardNo() {
        // The 36-character UUID form without its four hyphens leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A unique certificate sn (16 hex digits). */
    static String newSn() {
        // The first 16 hex digits of a fresh UUID.
        return newCardNo().substring(0, 16);
    }

    /** A unique IMEI (15 digits, the last the Luhn check digit) that this call puts in service at the ACS stand-in. */
    static String newImei() {
        // "86" plus 12 zero-padded random digits gives the 14-digit body.
        String body = "86" + String.format("%012d", ThreadLocalRandom.current().nextLong(1000000000000L));
        int sum = 0;
        // Luhn check: counting from the rightmost body digit, positions 0, 2, 4 and so on are
        // doubled, minus 9 when the result is over 9. These become the odd positions once the
        // check digit is appended.
        for (int i = 0; i < body.length(); i++) {
            int d = body.charAt(body.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        // The check digit brings the total to a multiple of 10. A sum of 47 gives 3, and a sum of
        // 50 gives 0 through the outer % 10.
        String imei = body + (10 - sum % 10) % 10;
        // Put in service before it is returned, so any login that sends it later finds it in
        // service.
        AssetService.putInService(imei);
        return imei;
    }

    /** The same account on another device: a copy with a new card, sn and IMEI. */
    static Account newDevice(Account a) {
        // innerAuthCode stays null: the new device has none until some call issues one.
        Account d = new Account();
        d.account = a.account;
        d.mobile = a.mobile;
        d.password = a.password;
        d.cardNo = newCardNo();
        d.sn = newSn();
        d.imei = newImei();
        return d;
    }

    /** A new enterprise row (t_ec_info) with a unique numeric code that fits an int, as UIS reads some codes; its code. */
    static String newEnterprise() {
        // The range [100000000, Integer.MAX_VALUE) gives 9 or 10 digits that always parse as an
        // int.
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000000, Integer.MAX_VALUE));
        sql("INSERT INTO t_ec_info (c_code, c_name, n_last_update_type, n_sync_status) VALUES (?, ?, 1, 1)", code, "ec" + code);
        return code;
    }

    /** A connection to UIS's database, as UIS's settings name it. */
    private static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/uis?useSSL=false", "uis", "uis");
    }

    /** Runs one statement with its parameters on UIS's database, for rows the tests make. */
    static void sql(String sql, Object... params) {
        // A new connection for each statement, closed together with the statement.
        try (Connection db = db();
                PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based.
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            // Rethrown unchecked with the SQL as its message, so a failing setup names the
            // statement.
            throw new IllegalStateException(sql, e);
        }
    }

    /** The first column of the first row the query with its one parameter gives on UIS's database, or null when there is none. */
    static String query(String sql, Object param) {
        try (Connection db = db();
                PreparedStatement ps = db.prepareStatement(sql)) {
            ps.setObject(1, param);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read; any further rows are ignored.
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(sql, e);
        }
    }

    /** registerAccount on a new card and sn: account, password, cardNo, sn, imei and innerAuthCode, no mobile. */
    static Account registerWithoutMobile() {
        Account a = new Account();
        a.cardNo = newCardNo();
        a.sn = newSn();
        a.imei = newImei();
        // Passwords only need to be known to the Account, not unique.
        a.password = "pw" + ThreadLocalRandom.current().nextInt(1000000);
        String req = new JSONObject().fluentPut("passwd", a.password).fluentPut("deviceName", "UisTest")
                .fluentPut("nickName", "n" + ThreadLocalRandom.current().nextInt(1000000)).toJSONString();
        ResBean res = CLIENT.registerAccount(-1, CALLER, a.cardNo, a.sn, req);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        a.account = ((JSONObject) res.getInfo()).getString("account");
        // getNewAccount and customizeAccount need this code next.
        a.innerAuthCode = ((JSONObject) res.getInfo()).getString("innerAuthCode");
        return a;
    }

    /** A fresh account with a unique mobile bound: registerWithoutMobile, then bindNewMobile. */
    static Account register() {
        Account a = registerWithoutMobile();
        bindNewMobile(a);
        return a;
    }

    /** Binds a unique mobile to the account (getMobileAuthCode, then bindMobile with the code sent) and sets a.mobile. */
    static void bindNewMobile(Account a) {
        String mobile = newMobile();
        ResBean code = CLIENT.getMobileAuthCode(-1, CALLER, a.cardNo, a.sn, a.account, mobile);
        assertEquals(String.valueOf(code), 0, code.getResultStatus());
        ResBean bound = bindMobile(a, mobile, ((JSONObject) code.getInfo()).getString("innerAuthCode"), smsCode(mobile));
        assertEquals(String.valueOf(bound), 0, bound.getResultStatus());
        // Set only after bindMobile returned 0.
        a.mobile = mobile;
    }

    /** bindMobile of the account on its card with the codes given; its reply. */
    static ResBean bindMobile(Account a, String mobile, String innerAuthCode, String authCode) {
        JSONObject req = new JSONObject().fluentPut("account", a.account).fluentPut("mobile", mobile)
                .fluentPut("innerAuthCode", innerAuthCode).fluentPut("authCode", authCode);
        return CLIENT.bindMobile(-1, CALLER, a.cardNo, a.sn, req.toJSONString());
    }

    /** The fields every login request carries (client, OS, resource, push token, IMEI) for the account's device. */
    static JSONObject loginFields(Account a) {
        return new JSONObject().fluentPut("clientType", 1).fluentPut("loginType", 1).fluentPut("osName", 1)
                .fluentPut("clientModel", "UisTest").fluentPut("osVersion", "10").fluentPut("clientVersion", "1.0.0")
                .fluentPut("resource", a.cardNo).fluentPut("pnToken", pnToken(a)).fluentPut("imei", a.imei);
    }

    /** The push token loginFields sends for the account's device. */
    static String pnToken(Account a) {
        // Derived from the card, so each device has its own token and tests can compute it without
        // asking.
        return "uis/" + a.cardNo;
    }

    /** accountLogin with the account's number and password on its card: the ticket. */
    static String login(Account a) {
        String req = loginFields(a).fluentPut("account", a.account).fluentPut("pwd", a.password).toJSONString();
        ResBean res = CLIENT.accountLogin(-1, CALLER, a.cardNo, a.sn, req);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        String ticket = ((JSONObject) res.getInfo()).getString("ticket");
        assertNotNull(String.valueOf(res), ticket);
        return ticket;
    }

    /** The latest SMS UIS sent to the mobile (+86- or not) as the HTTP stand-in recorded it, or null. */
    static JSONObject lastSms(String mobile) {
        // Queried by the bare number: "+86-19000000042" becomes 19000000042.
        String phone = mobile.startsWith("+86-") ? mobile.substring(4) : mobile;
        try (InputStream in = new URL("http://" + UisTestServer.HOST + ":" + UisTestServer.httpPort()
                + "/_sms?phone=" + phone).openStream()) {
            JSONArray sent = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The last element is the latest; an empty list gives null, which smsCode turns into a
            // failed assertion.
            return sent.isEmpty() ? null : sent.getJSONObject(sent.size() - 1);
        } catch (Exception e) {
            throw new IllegalStateException("HTTP stand-in did not answer", e);
        }
    }

    /** The auth code in the latest SMS UIS sent to the mobile. */
    static String smsCode(String mobile) {
        JSONObject sms = lastSms(mobile);
        assertNotNull("no SMS to " + mobile, sms);
        // templateParam is itself a JSON string, so it is parsed a second time.
        return JSON.parseObject(sms.getString("templateParam")).getString("code");
    }

    /** Adds the record to the HTTP stand-in's data of that name ("person" and "ec": what its ECSS serves). */
    static synchronized void addData(String name, JSONObject record) {
        // Read, append, write back the whole list. The method is synchronized so two threads of
        // this JVM cannot drop each other's record.
        try {
            URL url = new URL("http://" + UisTestServer.HOST + ":" + UisTestServer.httpPort() + "/_data/" + name);
            JSONArray records;
            try (InputStream in = url.openStream()) {
                records = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The PUT replaces the stored list with the old list plus the record.
            HttpURLConnection put = (HttpURLConnection) url.openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                out.write(records.fluentAdd(record).toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, put.getResponseCode());
        } catch (IOException e) {
            throw new IllegalStateException("HTTP stand-in did not answer", e);
        }
    }

    /**
     * The contents of the messages the push-manager stand-in holds for a user (UIS sends device messages
     * to the push token plus pn.topic.frame, and by user to "atp/" + account + topic + "." + device type).
     */
    static synchronized List<String> pushed(String user) {
        // Created once; init has to succeed before getMsg is used.
        if (push == null) {
            push = new PMClient(UisTestServer.HOST, UisTestServer.standInPort("pushmanager.port"));
            assertTrue(push.init(-1));
        }
        List<String> contents = new ArrayList<>();
        // At most 100 messages; a null result counts as none.
        List<String> messages = push.getMsg(-1, CALLER, user, null, 100, null);
        for (String message : messages == null ? new ArrayList<String>() : messages) {
            contents.add(JSON.parseObject(message).getString("con"));
        }
        return contents;
    }

    /** A code of the same form (6 digits) that is not the one given. */
    static String wrongCode(String code) {
        // Adds 1 modulo 1,000,000 and pads to six digits: "123456" gives "123457", and "999999"
        // gives "000000". The code must be numeric.
        return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
    }

    /**
     * A protocol for a raw generated client of one UIS service ("registerService", "loginService",
     * "managerService", ...), for methods UserInformationClient lacks; one connection, so call in turn.
     */
    static synchronized TProtocol service(String name) {
        // One framed binary connection serves every service name, so calls from two threads at
        // once would interleave their frames.
        if (protocol == null) {
            try {
                TTransport transport = new TFramedTransport(new TSocket(UisTestServer.HOST, UisTestServer.port()));
                transport.open();
                protocol = new TBinaryProtocol(transport);
            } catch (Exception e) {
                throw new IllegalStateException("cannot connect to UIS", e);
            }
        }
        // A new multiplexed wrapper on each call, all sharing one transport.
        return new TMultiplexedProtocol(protocol, name);
    }
}
