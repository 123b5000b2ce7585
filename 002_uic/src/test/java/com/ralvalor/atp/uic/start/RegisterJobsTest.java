/*
 * Drives the register service's jobs end to end against the running UIS, mostly through the shared
 * UisAccounts.CLIENT and, for replies that come back as raw ResStr strings, through a generated
 * Thrift client. Each test starts from fresh accounts on fresh cards made by UisAccounts, so tests
 * do not share server state beyond the daily and per-account counters they probe themselves. The
 * private helpers build the JSON bodies the jobs take and return the ResBean for the test to
 * check. Several tests carry an inner auth code from one reply into the next call, so the order of
 * calls matters.
 */
package com.ralvalor.atp.uic.start;

import static com.ralvalor.atp.uic.start.UisAccounts.CALLER;
import static com.ralvalor.atp.uic.start.UisAccounts.CLIENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.atp.uic.common.ReturnValues;
import com.ralvalor.atp.uic.pojo.ResBean;
import com.ralvalor.atp.uis.stub.UserInfoRegisterStub;
import com.ralvalor.thrift.datatype.ResStr;

import org.junit.Test;
import redis.clients.jedis.Jedis;

/** The register service's jobs (RegisterImpl), called through UserInformationClient or its Thrift client. */
public class RegisterJobsTest {
    /**
     * Built on UisAccounts.service, whose one framed socket every raw client shares, so calls
     * through it must go one at a time.
     */
    private final UserInfoRegisterStub.Client register = new UserInfoRegisterStub.Client(UisAccounts.service("registerService"));

    @Test
    public void registerAccountGivesEachCardItsOwnAccount() {
        // Two registrations on two new cards; each must get a distinct account number and inner
        // auth code, and both must then log in.
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        UisAccounts.Account b = UisAccounts.registerWithoutMobile();
        assertNotEquals(a.account, b.account);
        assertNotEquals(a.innerAuthCode, b.innerAuthCode);
        UisAccounts.login(a);
        UisAccounts.login(b);
    }

    @Test
    public void modifyAccountMovesTheDeviceToTheNewNumber() {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        // Expects status 0; the info holds the issued newAccount and the innerAuthCode that
        // modifyAccount must present.
        JSONObject got = newAccount(a, 0);
        String old = a.account;
        ResBean res = modifyAccount(a, got);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        // The local account is updated before login, because UisAccounts.login sends a.account and
        // asserts status 0.
        a.account = got.getString("newAccount");
        UisAccounts.login(a);
        // Logging in under the former number must now be refused with status 9.
        assertEquals(9, accountLogin(a, old).getResultStatus()); // the old number is gone
    }

    /** An account whose device and certificate hashes have left the cache is renamed all the same. */
    @Test
    public void modifyAccountOfDevicesNoMoreCached() {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        JSONObject got = newAccount(a, 0);
        // Connects to the Redis on the test host's default port and deletes both cached keys, so
        // the rename cannot rely on them.
        try (Jedis redis = new Jedis(UisTestServer.HOST, 6379)) {
            redis.del("uis.ad." + a.account, "uis.ac." + a.account);
        }
        ResBean res = modifyAccount(a, got);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
    }

    @Test
    public void customizeAccountSetsAnAliasToLogInWith() {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        String alias = newAlias();
        // The alias is set with the inner code from registration, and the alias then works in
        // place of the account number at login.
        assertEquals(0, customize(a, alias).getResultStatus());
        ResBean login = accountLogin(a, alias);
        assertEquals(String.valueOf(login), 0, login.getResultStatus());
        // The login info carries userInfo, whose account is the real number and whose alias is the
        // one just set.
        JSONObject user = ((JSONObject) login.getInfo()).getJSONObject("userInfo");
        assertEquals(a.account, user.getString("account"));
        assertEquals(alias, user.getString("alias"));
    }

    @Test
    public void queryOrRegisterRegistersNewMobilesAndFindsKnownOnes() throws Exception {
        UisAccounts.Account known = UisAccounts.register();
        String mobile = UisAccounts.newMobile();
        // Replies keep request order, so the unknown mobile ("fresh") is at index 0 and the mobile
        // already bound ("known") is at index 1.
        String req = new JSONArray().fluentAdd(new JSONObject().fluentPut("name", "fresh").fluentPut("mobile", mobile))
                .fluentAdd(new JSONObject().fluentPut("name", "known").fluentPut("mobile", known.mobile)).toJSONString();
        ResStr res = register.queryOrRegister(-1, CALLER, req, null);
        assertEquals(String.valueOf(res), ReturnValues.SUCCESS, res.getRes());
        JSONArray accounts = JSON.parseArray(res.getValue());
        JSONObject fresh = accounts.getJSONObject(0);
        // The reply writes the mobile with a "+86-" prefix and takes the request's name as
        // nickName.
        assertEquals("+86-" + mobile, fresh.getString("mobile"));
        assertEquals("fresh", fresh.getString("nickName"));
        assertNotEquals(known.account, fresh.getString("account"));
        assertEquals(known.account, accounts.getJSONObject(1).getString("account"));
        // asked again, the new mobile is found, not registered twice
        ResStr again = register.queryOrRegister(-1, CALLER, new JSONArray().fluentAdd(new JSONObject().fluentPut("mobile", mobile)).toJSONString(), null);
        // A second request for the same mobile returns the account created above instead of
        // registering a new one.
        assertEquals(fresh.getString("account"), JSON.parseArray(again.getValue()).getJSONObject(0).getString("account"));
    }

    @Test
    public void getMobileAuthCodeSendsTheCodeBindMobileTakes() {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        String mobile = UisAccounts.newMobile();
        ResBean res = CLIENT.getMobileAuthCode(-1, CALLER, a.cardNo, a.sn, a.account, mobile);
        assertEquals(String.valueOf(res), 0, res.getResultStatus());
        assertEquals("UIS", UisAccounts.lastSms(mobile).getString("signName"));
        String inner = ((JSONObject) res.getInfo()).getString("innerAuthCode");
        assertEquals(0, UisAccounts.bindMobile(a, mobile, inner, UisAccounts.smsCode(mobile)).getResultStatus());
    }

    @Test
    public void getNewMobileAuthCodeSendsOnTheUnicomChannel() throws Exception {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        String mobile = UisAccounts.newMobile();
        // The raw call returns a ResStr whose value is a JSON string, so the inner code is parsed
        // out of it rather than read from a ResBean.
        ResStr res = register.getNewMobileAuthCode(-1, CALLER, a.cardNo, a.sn, a.account, mobile, null);
        assertEquals(String.valueOf(res), 0, res.getRes());
        assertEquals("UIS-Unicom", UisAccounts.lastSms(mobile).getString("signName"));
        String inner = JSON.parseObject(res.getValue()).getString("innerAuthCode");
        assertEquals(0, UisAccounts.bindMobile(a, mobile, inner, UisAccounts.smsCode(mobile)).getResultStatus());
    }

    @Test
    public void mistakesAreRefused() throws Exception {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        String reg = new JSONObject().fluentPut("passwd", "pw").fluentPut("deviceName", "UisTest").toJSONString();
        // An empty sn on a new card is refused with 40020.
        assertEquals(40020, CLIENT.registerAccount(-1, CALLER, UisAccounts.newCardNo(), "", reg).getResultStatus());
        // An inner code the server never issued gives 5 from getNewAccount and 4 from
        // modifyAccount.
        assertEquals(5, CLIENT.getNewAccount(-1, CALLER, a.cardNo, a.sn, a.account, "not-issued").getResultStatus());
        assertEquals(4, CLIENT.modifyAccount(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("oldAccount", a.account)
                .fluentPut("newAccount", "9" + a.account).fluentPut("innerAuthCode", "not-issued").toJSONString()).getResultStatus());
        // An empty caller name is refused with 40001.
        assertEquals(40001, CLIENT.customizeAccount(-1, "", a.cardNo, a.sn, new JSONObject().fluentPut("account", a.account)
                .fluentPut("customizeAccount", newAlias()).fluentPut("innerAuthCode", a.innerAuthCode).toJSONString()).getResultStatus());
        // A mobile of five digits is refused with 41002.
        assertEquals(41002, register.getNewMobileAuthCode(-1, CALLER, a.cardNo, a.sn, a.account, "12345", null).getRes());
        // a card the account is not on
        assertEquals(2, CLIENT.getMobileAuthCode(-1, CALLER, UisAccounts.newCardNo(), a.sn, a.account, UisAccounts.newMobile()).getResultStatus());
        String mobile = UisAccounts.newMobile();
        ResBean code = CLIENT.getMobileAuthCode(-1, CALLER, a.cardNo, a.sn, a.account, mobile);
        // wrongCode adds one modulo 1000000, so a sent code of 999999 becomes 000000; either way
        // the bind is refused with 6.
        assertEquals(6, UisAccounts.bindMobile(a, mobile, ((JSONObject) code.getInfo()).getString("innerAuthCode"),
                UisAccounts.wrongCode(UisAccounts.smsCode(mobile))).getResultStatus());
        // queryOrRegister with an empty caller returns PARAMETER_ERROR.
        assertEquals(ReturnValues.PARAMETER_ERROR, register.queryOrRegister(-1, "", "[{\"mobile\":\"" + mobile + "\"}]", null).getRes());
    }

    /** A card registers at most device.register.rule.day (10) times a day; an account takes at most account.get.times (5) new numbers. */
    @Test
    public void registerAndNewNumberLimits() {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        String reg = new JSONObject().fluentPut("passwd", "pw").fluentPut("deviceName", "UisTest").toJSONString();
        // registerWithoutMobile already used the card once, so these nine calls bring it to 10
        // registrations for the day.
        for (int i = 1; i < 10; i++) {
            assertEquals(0, CLIENT.registerAccount(-1, CALLER, a.cardNo, a.sn, reg).getResultStatus());
        }
        // The eleventh attempt is refused with status 1, and its info reports dayCount 10.
        ResBean over = CLIENT.registerAccount(-1, CALLER, a.cardNo, a.sn, reg);
        assertEquals(1, over.getResultStatus());
        assertEquals(10, ((JSONObject) over.getInfo()).getIntValue("dayCount"));

        // with a mobile, so that UIS serves the count from its cache, not from the database the count reaches asynchronously
        UisAccounts.Account b = UisAccounts.register();
        // Five calls: surplusTimes counts down 4, 3, 2, 1, 0, and each new number differs from the
        // account's.
        for (int left = 4; left >= 0; left--) {
            JSONObject got = newAccount(b, 0);
            assertEquals(left, got.getIntValue("surplusTimes")); // account.get.times 5
            assertNotEquals(b.account, got.getString("newAccount"));
            assertNotEquals(b.innerAuthCode, got.getString("innerAuthCode"));
            // Each call issues a fresh inner code, and the next call must present it.
            b.innerAuthCode = got.getString("innerAuthCode");
        }
        // The sixth call fails with status 1 and reports times 5.
        assertEquals(5, newAccount(b, 1).getIntValue("times"));
    }

    /** An alias is set once per account and belongs to one account. */
    @Test
    public void aliasRules() {
        UisAccounts.Account a = UisAccounts.registerWithoutMobile();
        UisAccounts.Account b = UisAccounts.registerWithoutMobile();
        String alias = newAlias();
        assertEquals(0, customize(a, alias).getResultStatus());
        // An alias already held by account a is refused for b with status 6.
        assertEquals(6, customize(b, alias).getResultStatus());
        // a second alias, with the inner code getMobileAuthCode issues for the account
        ResBean code = CLIENT.getMobileAuthCode(-1, CALLER, a.cardNo, a.sn, a.account, UisAccounts.newMobile());
        // The first inner code was consumed by the first alias, so a new one is taken from
        // getMobileAuthCode; even with it a second alias gives 5.
        a.innerAuthCode = ((JSONObject) code.getInfo()).getString("innerAuthCode");
        assertEquals(5, customize(a, newAlias()).getResultStatus());
    }

    /** getNewAccount with the account's current inner code, expecting status; its info. */
    private static JSONObject newAccount(UisAccounts.Account a, int status) {
        // Always sends a.innerAuthCode, so callers must refresh that field after each issued code.
        ResBean res = CLIENT.getNewAccount(-1, CALLER, a.cardNo, a.sn, a.account, a.innerAuthCode);
        assertEquals(String.valueOf(res), status, res.getResultStatus());
        return (JSONObject) res.getInfo();
    }

    /** modifyAccount of the account's number to the one getNewAccount gave, with the inner auth code it gave. */
    private static ResBean modifyAccount(UisAccounts.Account a, JSONObject got) {
        // Renames from a.account, so a.account must still hold the current number when this is
        // called.
        return CLIENT.modifyAccount(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("oldAccount", a.account)
                .fluentPut("newAccount", got.getString("newAccount")).fluentPut("innerAuthCode", got.getString("innerAuthCode")).toJSONString());
    }

    private static ResBean customize(UisAccounts.Account a, String alias) {
        // The customizeAccount body names the account, the wanted alias and the account's current
        // inner code.
        return CLIENT.customizeAccount(-1, CALLER, a.cardNo, a.sn, new JSONObject().fluentPut("account", a.account)
                .fluentPut("customizeAccount", alias).fluentPut("innerAuthCode", a.innerAuthCode).toJSONString());
    }

    private static ResBean accountLogin(UisAccounts.Account a, String account) {
        // Login fields of the account's device, with the given string as the account, so an alias
        // or a former number can be tried.
        return CLIENT.accountLogin(-1, CALLER, a.cardNo, a.sn,
                UisAccounts.loginFields(a).fluentPut("account", account).fluentPut("pwd", a.password).toJSONString());
    }

    private static String newAlias() {
        // "u" plus 16 hex digits from newSn, unique per call, so aliases do not collide across
        // runs.
        return "u" + UisAccounts.newSn();
    }
}
