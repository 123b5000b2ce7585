package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uic.pojo.Result;
import com.ralvalor.atp.uis.stub.UserInfoLoginStub;
import com.ralvalor.atp.uis.stub.UserInfoManagerStub;
import com.ralvalor.rc.start.AccountLoginInfo;
import com.ralvalor.rc.start.ReportClient;
import com.ralvalor.thrift.datatype.ResStr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/** The login service's jobs (LoginImpl) and the ticket jobs of the manager service, called as a caller would. */
public class LoginJobsTest {
    private static final int LOGIN = 2;
    private static final int RESET_PWD = 3;
    private final UserInfoLoginStub.Client login = new UserInfoLoginStub.Client(UisAccounts.service("loginService"));
    private final UserInfoManagerStub.Client manager = new UserInfoManagerStub.Client(UisAccounts.service("managerService"));

    @Test
    public void accountLoginGivesEachAccountItsTicket() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ta = UisAccounts.login(a);
        String tb = UisAccounts.login(b);
        assertNotEquals(ta, tb);
        assertTrue(ticketValid(ta, a));
        assertTrue(ticketValid(tb, b));
        assertTrue(!ticketValid(ta, b));
    }

    @Test
    public void mobileLoginWithTheSmsCode() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        ResBean res = mobileLogin(a, codeFor(a, LOGIN), UisAccounts.smsCode(a.mobile));
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        JSONObject info = (JSONObject) res.getInfo();
        assertEquals(a.account, info.getJSONObject("userInfo").getString("account"));
        assertTrue(ticketValid(info.getString("ticket"), a));
    }

    @Test
    public void getNewLoginOrResetPwdAuthCodeSendsOnTheChannelAsked() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        ResStr res = login.getNewLoginOrResetPwdAuthCode(-1, CALLER, a.cardNo, a.sn, a.mobile, LOGIN, "ChinaUnicom", null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getRes());
        assertEquals("UIS-Unicom", UisAccounts.lastSms(a.mobile).getString("signName"));
        String inner = JSON.parseObject(res.getValue()).getString("innerAuthCode");
        assertEquals(0, mobileLogin(a, inner, UisAccounts.smsCode(a.mobile)).getResultStatus());
    }

    /** The old centre login: a right password reaches the team check, and a fresh account manages no team. */
    @Test
    public void accountPwdLoginChecksThePasswordThenTheTeam() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        assertEquals(41018, accountPwdLogin(a, a.password).getRes());
    }

    @Test
    public void checkSmsResetPwdSetsTheNewPassword() {
        UisAccounts.Account a = UisAccounts.register();
        JSONObject checked = checkResetCode(a);
        assertEquals(a.account, checked.getString("account"));
        ResBean res = CLIENT.checkSmsResetPwd(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("mobile", a.mobile)
                .fluentPut("passwd", "new" + a.password).fluentPut("innerAuthCode", checked.getString("innerAuthCode")).toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertEquals(5, accountLogin(a, a.password).getResultStatus());
        a.password = "new" + a.password;
        UisAccounts.login(a);
    }

    @Test
    public void logoutEndsOnlyThatTicket() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ta = UisAccounts.login(a);
        String tb = UisAccounts.login(b);
        assertEquals(0, CLIENT.logout(-1, CALLER, ta, a.account, 1, UisAccounts.pnToken(a), a.cardNo).getResultStatus());
        assertTrue(!ticketValid(ta, a));
        assertTrue(ticketValid(tb, b));
    }

    @Test
    public void refreshTicketIssuesAValidTicket() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        Result<String> res = CLIENT.refreshTicket(-1, CALLER, ticket, a.account, new JSONObject().fluentPut("oldTicket", ticket)
                .fluentPut("pnToken", UisAccounts.pnToken(a)).fluentPut("clientType", 1).toJSONString());
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        String fresh = JSON.parseObject(res.getValue()).getString("newTicket");
        assertNotEquals(ticket, fresh);
        assertTrue(ticketValid(fresh, a));
    }

    /** The older refresh, for tickets of the enterprise console (client type 99). */
    @Test
    public void consoleTicketRefreshes() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        ResBean console = accountLogin(a, a.password, 99);
        assertEquals(String.valueOf(console), 0, console.getResultStatus());
        assertEquals(ReturnValues.SUCCESS, login.refreshTicket(-1, ((JSONObject) console.getInfo()).getString("ticket"), null).getRes());
    }

    @Test
    public void loginRecordsReachTheReportServer() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String byAccount = UisAccounts.login(a);
        String byMobile = ((JSONObject) mobileLogin(a, codeFor(a, LOGIN), UisAccounts.smsCode(a.mobile)).getInfo()).getString("ticket");
        ReportClient report = new ReportClient(UisTestServer.HOST, UisTestServer.standInPort("report.port"), 3000);
        assertTrue(report.init());
        List<AccountLoginInfo> records = report.queryLoginInfoByAccount(-1, CALLER, a.account, 0);
        assertEquals(2, records.size());
        assertEquals(byAccount, records.get(0).getTicket());
        assertEquals(a.account, records.get(0).getLoginAccount());
        assertEquals(byMobile, records.get(1).getTicket());
        assertEquals(a.cardNo, records.get(1).getCardNo());
    }

    @Test
    public void concurrentLoginsReportTheirOwnFlagType() throws Exception {
        List<UisAccounts.Account> accounts = new ArrayList<>();
        List<Future<ResBean>> logins = new ArrayList<>();
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (int i = 0; i < 8; i++) {
            accounts.add(UisAccounts.register());
        }
        for (int i = 0; i < 8; i++) {
            UisAccounts.Account a = accounts.get(i);
            String flag = i % 2 == 0 ? a.account : a.mobile;
            logins.add(pool.submit(() -> CLIENT.accountLogin(-1, CALLER, a.cardNo, a.sn,
                    UisAccounts.loginFields(a).fluentPut("account", flag).fluentPut("pwd", a.password).toJSONString())));
        }
        for (Future<ResBean> login : logins) {
            assertEquals(0, login.get().getResultStatus());
        }
        pool.shutdown();
        ReportClient report = new ReportClient(UisTestServer.HOST, UisTestServer.standInPort("report.port"), 3000);
        assertTrue(report.init());
        // each record carries the type of its own login's flag: 1 the account number, 2 the mobile
        for (int i = 0; i < 8; i++) {
            List<AccountLoginInfo> records = report.queryLoginInfoByAccount(-1, CALLER, accounts.get(i).account, 0);
            assertEquals(i % 2 == 0 ? 1 : 2, records.get(0).getAccountType());
        }
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        UisAccounts.Account b = UisAccounts.register();
        String ticket = UisAccounts.login(a);
        assertEquals(5, accountLogin(a, "wrong" + a.password).getResultStatus());
        assertEquals(40038, accountPwdLogin(a, "wrong" + a.password).getRes());
        assertEquals(1, CLIENT.getLoginOrResetPwdAuthCode(-1, CALLER, a.cardNo, a.sn, UisAccounts.newMobile(), LOGIN).getResultStatus());
        assertEquals(41050, login.getNewLoginOrResetPwdAuthCode(-1, CALLER, a.cardNo, a.sn, a.mobile, LOGIN, "", null).getRes());
        assertEquals(7, mobileLogin(a, codeFor(a, LOGIN), UisAccounts.wrongCode(UisAccounts.smsCode(a.mobile))).getResultStatus());
        ResBean code = CLIENT.getLoginOrResetPwdAuthCode(-1, CALLER, a.cardNo, a.sn, a.mobile, RESET_PWD);
        assertEquals(4, checkSmsAuthCode(a, ((JSONObject) code.getInfo()).getString("innerAuthCode"), UisAccounts.wrongCode(UisAccounts.smsCode(a.mobile))).getResultStatus());
        assertEquals(3, CLIENT.checkSmsResetPwd(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("mobile", a.mobile)
                .fluentPut("passwd", "pw").fluentPut("innerAuthCode", "not-issued").toJSONString()).getResultStatus());
        // another device than the one logged in
        assertEquals(1, CLIENT.logout(-1, CALLER, ticket, a.account, 1, UisAccounts.pnToken(b), b.cardNo).getResultStatus());
        assertEquals(40035, CLIENT.refreshTicket(-1, CALLER, "", a.account, "{}").getResultStatus());
        assertEquals(40035, login.refreshTicket(-1, ticket, null).getRes()); // not a console ticket
        assertEquals(ReturnValues.PARAMETER_ERROR, manager.checkTicket(-1, "", ticket, a.account, 1, null).getRes());
        assertTrue(ticketValid(ticket, a));
        a.imei = "490154203237518"; // well formed, but no test put its enterprise service in force
        assertEquals(12, accountLogin(a, a.password).getResultStatus());
    }

    /** login.fail.times (5) failures lock the account's login until a day ends; a login in between clears the count. */
    @Test
    public void failedLoginsLockTheAccount() {
        UisAccounts.Account a = UisAccounts.register();
        for (int i = 0; i < 4; i++) {
            assertEquals(5, accountLogin(a, "wrong").getResultStatus());
        }
        UisAccounts.login(a);
        for (int i = 0; i < 5; i++) {
            assertEquals(5, accountLogin(a, "wrong").getResultStatus());
        }
        ResBean locked = accountLogin(a, a.password);
        assertEquals(1, locked.getResultStatus());
        assertEquals(5, ((JSONObject) locked.getInfo()).getIntValue("count"));
    }

    /** SMS codes live auth.code.sms.valid.time (5) minutes, inner codes auth.code.inner.valid.time (10); each is used once. */
    @Test
    public void smsCodesExpireAndServeOnce() throws Exception {
        UisAccounts.Account a = UisAccounts.register();
        String inner = codeFor(a, LOGIN);
        String smsKey = "uis.sms_auth_code_+86-" + a.mobile + "_2_" + a.cardNo;
        try (Jedis redis = new Jedis(UisTestServer.HOST, 6379)) {
            long smsTtl = redis.ttl(smsKey);
            long innerTtl = redis.ttl("uis.inner_auth_code_" + inner);
            assertTrue(smsTtl + "", smsTtl > 290 && smsTtl <= 300);
            assertTrue(innerTtl + "", innerTtl > 590 && innerTtl <= 600);
            redis.pexpire(smsKey, 1L); // as if five minutes had passed
            Thread.sleep(50);
        }
        assertEquals(7, mobileLogin(a, inner, UisAccounts.smsCode(a.mobile)).getResultStatus());

        inner = codeFor(a, LOGIN);
        String code = UisAccounts.smsCode(a.mobile);
        assertEquals(0, mobileLogin(a, inner, code).getResultStatus());
        assertEquals(8, mobileLogin(a, inner, code).getResultStatus());
    }

    /** getLoginOrResetPwdAuthCode of the given type for the account's mobile: the inner code. */
    private static String codeFor(UisAccounts.Account a, int type) {
        ResBean res = CLIENT.getLoginOrResetPwdAuthCode(-1, CALLER, a.cardNo, a.sn, a.mobile, type);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        return ((JSONObject) res.getInfo()).getString("innerAuthCode");
    }

    private static ResBean mobileLogin(UisAccounts.Account a, String innerAuthCode, String authCode) {
        return CLIENT.mobileLogin(-1, CALLER, a.cardNo, a.sn, UisAccounts.loginFields(a).fluentPut("mobile", a.mobile)
                .fluentPut("innerAuthCode", innerAuthCode).fluentPut("authCode", authCode).toJSONString());
    }

    private static ResBean accountLogin(UisAccounts.Account a, String password) {
        return accountLogin(a, password, 1);
    }

    private static ResBean accountLogin(UisAccounts.Account a, String password, int clientType) {
        return CLIENT.accountLogin(-1, CALLER, a.cardNo, a.sn, UisAccounts.loginFields(a).fluentPut("clientType", clientType)
                .fluentPut("account", a.account).fluentPut("pwd", password).toJSONString());
    }

    private ResStr accountPwdLogin(UisAccounts.Account a, String password) throws Exception {
        return login.accountPwdLogin(-1, CALLER, new JSONObject().fluentPut("account", a.account).fluentPut("pwd", password).toJSONString(), null);
    }

    private static ResBean checkSmsAuthCode(UisAccounts.Account a, String innerAuthCode, String authCode) {
        return CLIENT.checkSmsAuthCode(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("mobile", a.mobile)
                .fluentPut("innerAuthCode", innerAuthCode).fluentPut("authCode", authCode).toJSONString());
    }

    /** A reset-password code checked by checkSmsAuthCode: its info (account, innerAuthCode for checkSmsResetPwd). */
    private static JSONObject checkResetCode(UisAccounts.Account a) {
        ResBean res = checkSmsAuthCode(a, codeFor(a, RESET_PWD), UisAccounts.smsCode(a.mobile));
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        return (JSONObject) res.getInfo();
    }

    private boolean ticketValid(String ticket, UisAccounts.Account a) throws Exception {
        ResStr res = manager.checkTicket(-1, CALLER, ticket, a.account, 1, null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getRes());
        return Boolean.parseBoolean(res.getValue());
    }
}
