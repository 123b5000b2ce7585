package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.stubs.StubServers;
import com.ralvalor.thrift.datatype.ResStr;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Logins another party grants (LoginImpl), called as a caller would: a device showing a QR code that a
 * logged-in phone scans, a device with an ECSS certificate, the UAS accredit code and the old
 * console's accredit code confirmed by a team manager's device.
 */
public class QrcodeLoginJobsTest {
    private static final int SUCCESS = ReturnValues.SUCCESS;
    private final UserInfoLoginStub.Client login = new UserInfoLoginStub.Client(UisAccounts.service("loginService"));
    private final UserInfoManagerStub.Client manager = new UserInfoManagerStub.Client(UisAccounts.service("managerService"));

    @Test
    public void getQrcodeAuthorizeIdStartsAQrLogin() throws Exception {
        String id = qrcode(UisAccounts.newDevice(UisAccounts.register()));
        // Authorize ids are six characters long; the tests use "000000" as an id of that length
        // that was never issued.
        assertEquals(6, id.length());
        // A fresh id that no phone has scanned reports NO_CONTENT.
        assertEquals(ReturnValues.NO_CONTENT, login.getAuthorizedStatus(-1, CALLER, id, null).getRes());
    }

    /** The phone scans the code of a device already bound to the account: the device is logged in. */
    @Test
    public void submitAuthAccountLogsInABoundDevice() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account d = UisAccounts.newDevice(a);
        // The device is accredited to the account first, so scanning logs it in at once, without
        // the wait for submitAuthorizeResult shown in the next test.
        DeviceJobsTest.atompAccreditDevice(d);
        String id = qrcode(d);
        assertEquals(SUCCESS, login.submitAuthAccount(-1, CALLER, ticket, id, null).getRes());
        assertLoggedIn(a, id);
    }

    /** The phone scans the code of a new device, which waits until the phone authorizes it: then it is bound and logged in. */
    @Test
    public void submitAuthorizeResultBindsAndLogsInTheNewDevice() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account d = UisAccounts.newDevice(a);
        String id = qrcode(d);
        assertEquals(SUCCESS, login.submitAuthAccount(-1, CALLER, UisAccounts.login(a), id, null).getRes());
        JSONObject waiting = result(id);
        // After the scan, isAuthorized stays 0 and names the scanning account until
        // submitAuthorizeResult is called.
        assertEquals(0, waiting.getIntValue("isAuthorized"));
        assertEquals(a.account, waiting.getString("account"));
        ResStr res = login.submitAuthorizeResult(-1, CALLER, id, null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        assertEquals(0, CLIENT.checkAccountDevice(-1, CALLER, d.cardNo, d.sn, d.account).getResultStatus());
        assertLoggedIn(a, id);
    }

    /** The new device hands a CKMS request id (isAuthorized 0), then the authorization (1), which binds and logs it in. */
    @Test
    public void submitCkmsReqIdLogsInOnceAuthorized() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String id = qrcode(UisAccounts.newDevice(a));
        login.submitAuthAccount(-1, CALLER, UisAccounts.login(a), id, null);
        // With isAuthorized 0, the request id is kept and the status turns to 2, carrying the
        // reqId; passing 1 with a null reqId then completes the login.
        assertEquals("{\"type\":2}", login.submitCkmsReqId(-1, CALLER, id, 0, "req-" + id, null).getValue());
        JSONObject asked = JSON.parseObject(login.getAuthorizedStatus(-1, CALLER, id, null).getValue());
        assertEquals(2, asked.getIntValue("status"));
        assertEquals("req-" + id, asked.getString("reqId"));
        ResStr res = login.submitCkmsReqId(-1, CALLER, id, 1, null, null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        assertEquals("{\"status\":1}", login.getAuthorizedStatus(-1, CALLER, id, null).getValue());
        JSONObject done = JSON.parseObject(res.getValue());
        assertEquals(1, done.getIntValue("type"));
        assertTrue(ticketValid(done.getJSONObject("loginInfo").getString("ticket"), a));
    }

    /** A device with a certificate ECSS gave the account finds the account and an authorize id, which the phone accredits. */
    @Test
    public void getAccountInfoAndAuthorizeFindsTheAccountOfAnEcssCertificate() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account d = ecssCertificate(UisAccounts.newDevice(a));
        // The 2 and "pc" match the clientType and deviceName that deviceInfo sends.
        ResStr res = login.getAccountInfoAndAuthorize(-1, CALLER, d.cardNo, d.sn, 2, "pc", null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        JSONObject info = JSON.parseObject(res.getValue());
        assertEquals(a.account, info.getString("account"));
        assertEquals(d.sn, info.getJSONArray("deviceInfo").getJSONObject(0).getString("sn"));
        assertEquals(0, DeviceJobsTest.accreditDevice(a, ticket, d, info.getString("authorizeId")).getResultStatus());
        assertEquals(0, CLIENT.checkAccountDevice(-1, CALLER, d.cardNo, d.sn, d.account).getResultStatus());
    }

    /** The UAS grants a code for an ECSS certificate's sn: the device logs in as the account ECSS gave it, once. */
    @Test
    public void accreditCodeLoginLogsInTheEcssAccount() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account d = ecssCertificate(UisAccounts.newDevice(a));
        String code = uasCode(d.sn);
        ResStr res = login.accreditCodeLogin(-1, CALLER, code, d.cardNo, d.sn, UisAccounts.loginFields(d).toJSONString(), null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        JSONObject info = JSON.parseObject(res.getValue()).getJSONObject("info");
        assertEquals(a.account, info.getJSONObject("userInfo").getString("account"));
        // This ticket is checked with client type 1; the QR logins are checked with 2, through the
        // two-argument ticketValid.
        assertTrue(ticketValid(info.getString("ticket"), a, 1));
        // A UAS code logs in only once; reusing it gives 41022.
        assertEquals(41022, login.accreditCodeLogin(-1, CALLER, code, d.cardNo, d.sn, UisAccounts.loginFields(d).toJSONString(), null).getRes());
    }

    /** The device confirms the code: the console then gets a ticket for it, not before. */
    @Test
    public void confirmAccreditGivesTheConsoleItsTicket() throws Exception {
        UisAccounts.Account a = teamManager();
        String ticket = UisAccounts.login(a);
        String req = accreditReq(a.account, consoleCode(a));
        // Before the device confirms, the console gets 40035 instead of a ticket.
        assertEquals(40035, login.getTicketByAccreditCode(-1, req, null).getRes());
        assertEquals(SUCCESS, login.confirmAccredit(-1, ticket, req, null).getRes());
        ResStr res = login.getTicketByAccreditCode(-1, req, null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        JSONObject console = JSON.parseObject(res.getValue());
        assertEquals(a.account, console.getString("account"));
        // The console gets a ticket of its own, distinct from the confirming device's.
        assertNotEquals(ticket, console.getString("ticket"));
        assertTrue(console.getString("ticket").length() > 0);
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        UisAccounts.Account a = teamManager();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account d = UisAccounts.newDevice(a);
        String id = qrcode(d);
        // An empty cardNo is refused with 40006.
        assertEquals(40006, login.getQrcodeAuthorizeId(-1, CALLER, deviceInfo(d).fluentPut("cardNo", "").toJSONString(), null).getRes());
        assertEquals(41014, login.submitAuthAccount(-1, CALLER, "no-such-ticket", id, null).getRes());
        assertEquals(861, login.submitAuthAccount(-1, CALLER, ticket, "000000", null).getRes());
        assertEquals(ReturnValues.PARAMETER_ERROR, login.submitAuthorizeResult(-1, CALLER, "", null).getRes());
        assertEquals(861, login.getAuthorizedResult(-1, CALLER, "000000", null).getRes());
        assertEquals(861, login.getAuthorizedStatus(-1, CALLER, "000000", null).getRes());
        // Only isAuthorized 0 and 1 are accepted; 2 is a parameter error.
        assertEquals(ReturnValues.PARAMETER_ERROR, login.submitCkmsReqId(-1, CALLER, id, 2, "req", null).getRes());
        // d has no ECSS certificate, so there is no account to find (41019), and a UAS code for
        // its sn is refused (41021).
        assertEquals(41019, login.getAccountInfoAndAuthorize(-1, CALLER, d.cardNo, d.sn, 2, "pc", null).getRes());
        assertEquals(41021, login.accreditCodeLogin(-1, CALLER, uasCode(d.sn), d.cardNo, d.sn, UisAccounts.loginFields(d).toJSONString(), null).getRes());
        String code = consoleCode(a);
        // Picking the constant the issued code is not equal to guarantees a code of the same
        // length that is wrong.
        String wrong = accreditReq(a.account, code.equals("00000000") ? "11111111" : "00000000");
        assertEquals(41016, login.checkAccreditCode(-1, ticket, wrong, null).getRes());
        assertEquals(41016, login.confirmAccredit(-1, ticket, wrong, null).getRes());
        // The accredit code is valid, but "a-b" as the account is refused as a parameter error.
        assertEquals(ReturnValues.PARAMETER_ERROR, login.getTicketByAccreditCode(-1, accreditReq("a-b", code), null).getRes());
        // the QR code still waits, and the team manager's logged-in device still accepts the console's code
        assertEquals(ReturnValues.NO_CONTENT, login.getAuthorizedStatus(-1, CALLER, id, null).getRes());
        assertEquals(SUCCESS, login.checkAccreditCode(-1, ticket, accreditReq(a.account, code), null).getRes());
    }

    /**
     * A QR code lives redis.expire.qrcode.login.info (180) seconds and a newer one for the card ends it;
     * one account scans it and it logs in once; an ECSS certificate's device shows none.
     */
    @Test
    public void qrCodesServeOneLoginOfOneAccount() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        UisAccounts.Account d = UisAccounts.newDevice(a);
        String old = qrcode(d);
        String id = qrcode(d);
        // Issuing a newer code for the same card ends the old one, which then reads as unknown
        // (861).
        assertEquals(861, login.getAuthorizedStatus(-1, CALLER, old, null).getRes());
        try (Jedis redis = new Jedis(UisTestServer.HOST, 6379)) {
            // The key is "uis.qrcode_aid_" plus the id; a TTL above 170 allows for the seconds
            // spent since the code was issued.
            long ttl = redis.ttl("uis.qrcode_aid_" + id);
            assertTrue(ttl + "", ttl > 170 && ttl <= 180);
        }
        UisAccounts.Account other = UisAccounts.register();
        assertEquals(SUCCESS, login.submitAuthAccount(-1, CALLER, ticket, id, null).getRes());
        // Once one account has scanned, another account's scan gets 41027.
        assertEquals(41027, login.submitAuthAccount(-1, CALLER, UisAccounts.login(other), id, null).getRes());
        assertEquals(SUCCESS, login.submitAuthorizeResult(-1, CALLER, id, null).getRes());
        // After the login completes, both a second authorize and a rescan get 41026.
        assertEquals(41026, login.submitAuthorizeResult(-1, CALLER, id, null).getRes());
        assertEquals(41026, login.submitAuthAccount(-1, CALLER, ticket, id, null).getRes());
        // A device with an ECSS certificate gets 41030 instead of a QR code.
        assertEquals(41030, login.getQrcodeAuthorizeId(-1, CALLER, deviceInfo(ecssCertificate(UisAccounts.newDevice(a))).toJSONString(), null).getRes());
    }

    /** Accredit codes hold for the account they were issued to and the sn the UAS granted them for. */
    @Test
    public void accreditCodesHoldForTheirAccountAndSn() throws Exception {
        UisAccounts.Account a = teamManager();
        UisAccounts.Account other = teamManager();
        // Another team manager's ticket cannot check a code issued to a, which gives 41018.
        assertEquals(41018, login.checkAccreditCode(-1, UisAccounts.login(other), accreditReq(a.account, consoleCode(a)), null).getRes());
        UisAccounts.Account d = ecssCertificate(UisAccounts.newDevice(a));
        // The code is granted for a fresh sn, not the certificate's, so the login is refused with
        // 41023.
        assertEquals(41023, login.accreditCodeLogin(-1, CALLER, uasCode(UisAccounts.newSn()), d.cardNo, d.sn,
                UisAccounts.loginFields(d).toJSONString(), null).getRes());
    }

    /** The device info a device sends for its QR code: its login fields as a PC client, card, sn and name. */
    private static JSONObject deviceInfo(UisAccounts.Account d) {
        return UisAccounts.loginFields(d).fluentPut("clientType", 2).fluentPut("cardNo", d.cardNo).fluentPut("sn", d.sn)
                .fluentPut("deviceName", "pc");
    }

    /** getQrcodeAuthorizeId for the device: the authorize id its QR code shows. */
    private String qrcode(UisAccounts.Account d) throws Exception {
        ResStr res = login.getQrcodeAuthorizeId(-1, CALLER, deviceInfo(d).toJSONString(), null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        return JSON.parseObject(res.getValue()).getString("authorizeId");
    }

    private JSONObject result(String id) throws Exception {
        ResStr res = login.getAuthorizedResult(-1, CALLER, id, null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        return JSON.parseObject(res.getValue());
    }

    /** The QR login is done: status 1, and the result holds a valid PC ticket of the account. */
    private void assertLoggedIn(UisAccounts.Account a, String id) throws Exception {
        assertEquals("{\"status\":1}", login.getAuthorizedStatus(-1, CALLER, id, null).getValue());
        JSONObject done = result(id);
        assertEquals(1, done.getIntValue("isAuthorized"));
        assertEquals(a.account, done.getJSONObject("loginInfo").getJSONObject("userInfo").getString("account"));
        assertTrue(ticketValid(done.getJSONObject("loginInfo").getString("ticket"), a));
    }

    private boolean ticketValid(String ticket, UisAccounts.Account a) throws Exception {
        return ticketValid(ticket, a, 2);
    }

    private boolean ticketValid(String ticket, UisAccounts.Account a, int clientType) throws Exception {
        ResStr res = manager.checkTicket(-1, CALLER, ticket, a.account, clientType, null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        return Boolean.parseBoolean(res.getValue());
    }

    /** The device's card and sn as a certificate ECSS gave the account, in a new enterprise with unified login. */
    private static UisAccounts.Account ecssCertificate(UisAccounts.Account d) {
        String ec = UisAccounts.newEnterprise();
        // The thirdparty id is random, in 2^40 to 2^50, so repeated runs are unlikely to collide.
        UisAccounts.sql("INSERT INTO t_person_ecss_thirdparty (c_thirdparty_id, c_account, c_type, ec_code) VALUES (?, ?, 'ecss', ?)",
                ThreadLocalRandom.current().nextLong(1L << 40, 1L << 50), d.account, ec);
        UisAccounts.sql("INSERT INTO t_account_cert_ecss_thirdparty (c_account, c_card_no, c_cert_sn) VALUES (?, ?, ?)", d.account, d.cardNo, d.sn);
        return d;
    }

    /** An accredit code the UAS stand-in issues for a payload with that sn. */
    private static String uasCode(String sn) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + UisTestServer.HOST + ":" + UisTestServer.httpPort() + "/_uas/code").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().fluentPut("sn", sn).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
        }
    }

    /** A registered account that manages a team (on the team stand-in). */
    private static UisAccounts.Account teamManager() {
        UisAccounts.Account a = UisAccounts.register();
        // The team is named after the account, so every call gives a distinct team.
        StubServers.team.addTeam("team-" + a.account, a.account, a.account);
        return a;
    }

    /** accountPwdLogin, the old console login, of a team manager: the accredit code. */
    private String consoleCode(UisAccounts.Account a) throws Exception {
        // For a team manager, this login's value carries the accreditCode that the device later
        // checks and confirms.
        ResStr res = login.accountPwdLogin(-1, CALLER, new JSONObject().fluentPut("account", a.account).fluentPut("pwd", a.password).toJSONString(), null);
        assertEquals(String.valueOf(res), SUCCESS, res.getRes());
        return JSON.parseObject(res.getValue()).getString("accreditCode");
    }

    private static String accreditReq(String account, String code) {
        return new JSONObject().fluentPut("account", account).fluentPut("accreditCode", code).toJSONString();
    }
}
